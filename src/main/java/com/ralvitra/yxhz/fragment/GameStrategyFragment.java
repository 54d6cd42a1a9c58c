package com.ralvitra.yxhz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.ArticleDetailActivity;
import com.ralvitra.yxhz.adapter.GameArticleListAdapter;
import com.ralvitra.yxhz.entity.ArticleItem;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.TextUtil;
import com.ralvitra.yxhz.util.Tools;
import com.ralvitra.yxhz.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏攻略
 */
public class GameStrategyFragment extends GameBaseBannerFragment {

	/**
	 * Same delay value is passed every time the footer goes back to Idle, after a response or an
	 * error.
	 */
	private final int LOAD_INTERVAL = 5000;
	private static final String TAG = "GameStrategy";

	private int mPage = 0;

	/**
	 * Static, so it is shared by every instance and outlives the view; onCreateView clears it so
	 * each new view starts empty.
	 */
	private static List<ArticleItem> mData = new ArrayList<ArticleItem>();
	private ListView mListView;
	private GameArticleListAdapter mAdapter;

	private LoadingFooter mLoadingFooter;

	private RequestQueue mQueue;

	private LinearLayout mEmptyView;
	private String type = "peruand";
	private TextView mEmptyTv;

	public GameStrategyFragment() {
		super();
		this.setTitle("攻略");
	}

	private void loadNextPage() {
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData(mPage + 1);
	}

	/**
	 * First %s is the page, second is the sign. type is concatenated when the field is
	 * initialised, so reassigning type later would not change this URL.
	 */
	private String getItem = "http://www.gamebox.example/api/articles.php?action=a&page=%s&type="
			+ type + "&sign=%s";

	/**
	 * Fetches one page and appends its articles to mData. mPage only moves forward when a
	 * non-empty page arrives.
	 */
	private void loadData(final int page) {
		mQueue = RequestManager.getRequestQueue();

		// The sign is built from the same action, page and type values that go into the query
		// string, so changing one needs the other changed too.
		String sign = Tools.getMD5String("a", page + "", type);

		String url = String.format(getItem, page + "", sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						int status = response.optInt("status");

						Log.i(TAG, status + "");
						if (status == 0) {
							String info = response.optString("info");

							Log.i(TAG, info);
							try {
								// The article array sits under a key equal to type.
								JSONArray newsArray = (JSONArray) response
										.get(type);
								Log.i(TAG, newsArray + "");
								// An empty page marks the end, so onScroll stops asking for more
								// and mPage is left unchanged.
								if (newsArray.length() == 0) {
									mLoadingFooter.setState(LoadingFooter.State.TheEnd);
									mListView.setEmptyView(mEmptyView);
								} else {
									// mPage is set before the items are parsed, so a JSONException
									// partway through still counts this page as loaded and keeps
									// the items already added.
									mPage = page;
									for (int i = 0; i < newsArray.length(); i++) {
										JSONObject object = (JSONObject) newsArray
												.get(i);
										String id = object.getString("id");
										String imgUrl = object
												.getString("imageUrl");
										String addtime = object
												.getString("addtime");
										addtime = TextUtil
												.formatYMD(Long
														.parseLong(addtime));

										String title = object
												.getString("title");
										ArticleItem articleItem = new ArticleItem(
												id, title, addtime, imgUrl);
										mData.add(articleItem);
									}
									mLoadingFooter.setState(
											LoadingFooter.State.Idle,
											LOAD_INTERVAL);
									// The empty view is attached only after a response, so it does
									// not show while the first page is loading.
									mListView.setEmptyView(mEmptyView);
								}
							} catch (JSONException e) {
								mLoadingFooter.setState(LoadingFooter.State.Idle,
										LOAD_INTERVAL);
								mListView.setEmptyView(mEmptyView);
								e.printStackTrace();
							}
						} else {
							mLoadingFooter.setState(LoadingFooter.State.Idle,
									LOAD_INTERVAL);
							mListView.setEmptyView(mEmptyView);
							Log.i(TAG, "status不为0");
						}

						mAdapter.notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingFooter.setState(LoadingFooter.State.Idle,
								LOAD_INTERVAL);
						// The failure text shows only while the list holds no articles.
						mEmptyTv.setText("加载失败");
						mListView.setEmptyView(mEmptyView);
					}
				});
		mQueue.add(mJsonObjectRequest);
	}

	/**
	 * Intentionally empty; loading runs through loadData(int) from onCreateView and the scroll
	 * listener.
	 */
	@Override
	protected void loadData() {
	}

	@Override
	protected boolean isDataSetEmpty() {
		return mData == null || mData.isEmpty();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout gameArticle = (LinearLayout) inflater.inflate(
				R.layout.fragment_game_article, null);
		mEmptyView = (LinearLayout) gameArticle
				.findViewById(R.id.framgment_game_article_emptyView);
		mEmptyTv = (TextView) mEmptyView.findViewById(R.id.emptyView_textView);
		mListView = (ListView) gameArticle.findViewById(R.id.game_article_list);
		mData.clear();
		mPage = 0;
		mAdapter = new GameArticleListAdapter(getActivity(), mData);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// 点击底部加载条时没有对应的数据
				if (position >= mData.size()) {
					return;
				}
				Intent newIntent = new Intent(getActivity(),
						ArticleDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("articleId", mData.get(position).getId());
				newIntent.putExtras(bundle);
				getActivity().startActivity(newIntent);
			}

		});

		mLoadingFooter = new LoadingFooter(getActivity());
		// The footer is added before setAdapter, which older Android versions require.
		mListView.addFooterView(mLoadingFooter.getView());

		mListView.setAdapter(mAdapter);

		// The list was just cleared, so page 1 is always requested here.
		if (mData.isEmpty()) {
			loadData(1);
		}

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}

				// Load when the last row is visible and the list holds more than header and footer
				// views. With no data, one footer and no header, totalItemCount is 1 = 0 + 1, so
				// nothing loads; page 1 comes from onCreateView.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mListView.getHeaderViewsCount()
						+ mListView.getFooterViewsCount()
						&& mListView.getCount() > 0) {
					loadNextPage();
				}
			}
		});

		return gameArticle;
	}
}
