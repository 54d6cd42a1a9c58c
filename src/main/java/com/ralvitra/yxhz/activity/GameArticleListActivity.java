package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.GameArticleListAdapter;
import com.ralvitra.yxhz.entity.ArticleItem;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.TextUtil;
import com.ralvitra.yxhz.util.Tools;
import com.ralvitra.yxhz.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a paged list of articles for one game, named by the "gameId" and "gameName" extras. It
 * loads page 1 on create and the next page whenever the list is scrolled to its end. Each page is
 * a signed GET whose success listener is empty, so the error listener does all the parsing: it
 * pulls the array out of the error message, appends items and advances mPage. A LoadingFooter's
 * state gates paging: Loading and TheEnd block new requests, and Idle allows them.
 */
public class GameArticleListActivity extends Activity {
	private RequestQueue mQueue;
	private GameArticleListAdapter mGameArticleListAdapter;
	private ListView mListView;
	private String mGameArticleListUrl = "http://www.gamesite.example/api/articles.php?action=b&page=%s&gameid=%s&sign=%s";
	private final String TAG = "GameArticleListActivity";
	private List<ArticleItem> mArticleItems = new ArrayList<ArticleItem>();
	/**
	 * The last page that parsed. It starts at 0, so the first request asks for page 1.
	 */
	private int mPage = 0;
	private TextView mTvBack;//返回
	private LinearLayout mEmptyLayout;
	private TextView	mEmptyTextView;//显示列表为空or加载失败
	private String mGameId;
	private LoadingFooter mLoadingFooter;
	private TextView title;//标题

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_list);
		/* 文章适配器 */
		mQueue = RequestManager.getRequestQueue();
		mListView = (ListView) findViewById(R.id.activity_game_article_listView);
		mGameArticleListAdapter = new GameArticleListAdapter(this, mArticleItems);

		mTvBack = (TextView) findViewById(R.id.game_articleList_textView_back);
		mEmptyLayout = (LinearLayout) findViewById(R.id.activity_game_list_emptyView);
		mEmptyTextView = (TextView) findViewById(R.id.emptyView_textView);
		title = (TextView) findViewById(R.id.game_articleList_textView_title);
		
		// getExtras() returns null when the launching intent has no extras, and this line then
		// throws.
		mGameId = getIntent().getExtras().getString("gameId");
		title.setText(getIntent().getExtras().getString("gameName")+"的文章");
		
		mLoadingFooter = new LoadingFooter(this);
		// The footer is added before setAdapter, which older ListView versions require.
		mListView.addFooterView(mLoadingFooter.getView());
		
		//加载更多
		loadNextPage();
		
		mListView.setAdapter(mGameArticleListAdapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i("gameActicle", position+"");
				// 点击的是底部加载视图
				if (position >= mArticleItems.size()) {
					return;
				}
				Intent newIntent = new Intent(GameArticleListActivity.this, ArticleDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("articleId", mArticleItems.get(position).getId());
				newIntent.putExtras(bundle);
				startActivity(newIntent);
			}
		});
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	            // 滚动到底部时加载下一页
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}
				// With 10 items plus the footer, totalItemCount is 11, and a load starts once
				// first+visible reaches 11. A list holding only the footer (total 1 = 0 headers +
				// 1 footer) does not trigger.
				if ((firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount!=0)
						&& totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
						&& mListView.getCount()>0) {
					loadNextPage();
				}
			}
		});
		mTvBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 加载下一页 */
	private void loadNextPage() {
		// Loading is set before the request so that scroll callbacks during the wait return early.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(mPage + 1);
	}

	/** 加载数据 */
	private void loadData(final int page) {
		Log.i(TAG, "loadData");
		// The signature covers action, game id and page, while the URL lists page before game id.
		String sign = Tools.getMD5String("b",mGameId,""+page);
		Log.i(TAG, sign);
		String url = String.format(mGameArticleListUrl,
				"" + page, mGameId, sign);
		Log.i(TAG, url);
		JsonObjectRequest request = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i(TAG, "ERROR");
						// 接口返回的是JSON数组,会以解析错误的形式到达这里
						String msg = error.getMessage();
						// The greedy match runs from the first '[' to the last ']'. group(0) keeps
						// the brackets so that the text parses as an array.
						Pattern p = Pattern.compile("\\[(.*)\\]");
						// A null message is treated as empty, which falls to the no-match branch.
						Matcher m = p.matcher(msg == null ? "" : msg);
						if (m.find()) {
							JSONArray response;
							try {
								response = new JSONArray(m.group(0));
								// mPage advances only after the matched text parses, so the next
								// scroll asks for page+1.
								mPage = page;
								// An empty array means there are no more pages. TheEnd stops all
								// further loads.
								if (response.length() == 0) {
									mLoadingFooter.setState(LoadingFooter.State.TheEnd);
								}else{
									for (int i = 0; i < response.length(); i++) {
										JSONObject obj = response.optJSONObject(i);
										String id = obj.optString("id");
										String imgUrl = obj.optString("imageUrl");
										String addtime = obj.optString("addtime");
										// A non-empty addtime is parsed as a long and formatted by
										// formatYMD, and an empty one is kept as is.
										if (!TextUtil.isEmpty(addtime))
											addtime = TextUtil.formatYMD(Long.parseLong(addtime));
										String title = obj.optString("title");
										mArticleItems.add(new ArticleItem(id, title, addtime, imgUrl));
									}
									mListView.setEmptyView(mEmptyLayout);
									mLoadingFooter.setState(LoadingFooter.State.Idle,2000);
									
									mGameArticleListAdapter.notifyDataSetChanged();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							// With no array in the message, paging stops. Only when page 1 fails
							// is the list hidden and the failure text shown in the empty layout.
							mLoadingFooter.setState(LoadingFooter.State.TheEnd);
							
							if (page == 1) {
								mListView.setVisibility(View.GONE);
								mEmptyTextView.setText("加载失败");
								mEmptyLayout.setVisibility(View.VISIBLE);
							}
							
						}

					}
				});
		mQueue.add(request);
	}

}
