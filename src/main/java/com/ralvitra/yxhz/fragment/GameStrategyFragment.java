/*
 * Shows a paged list of strategy articles of one fixed type, fetched as JSON with Volley and
 * appended to a list that feeds GameArticleListAdapter. onCreateView clears that list, wires the
 * footer, adapter and listeners, then requests page 1. From then on onScroll calls loadNextPage
 * whenever the last row is visible and the LoadingFooter is neither Loading nor TheEnd.
 * loadData(int) parses each reply, appends ArticleItem rows, advances mPage and sets the footer
 * state, and that state is what stops or re-enables further loads. The article list is static, so
 * all instances of this fragment share it.
 */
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
	 * Passed as the second argument of every setState(Idle, ...) call on the footer in this class.
	 */
	private final int LOAD_INTERVAL = 5000;
	private static final String TAG = "GameStrategy";

	/**
	 * Last page that returned rows; it stays 0 until page 1 succeeds, so loadNextPage asks for
	 * page 1 again until then.
	 */
	private int mPage = 0;

	/**
	 * Static, so it is shared by every instance, though onCreateView clears it each time a view is
	 * built.
	 */
	private static List<ArticleItem> mData = new ArrayList<ArticleItem>();
	private ListView mListView;
	private GameArticleListAdapter mAdapter;

	private LoadingFooter mLoadingFooter;

	private RequestQueue mQueue;

	private LinearLayout mEmptyView;
	/**
	 * Sent as the type parameter, fed into the signature and used as the JSON key that holds the
	 * article array.
	 */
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
	 * type is concatenated in during field initialization, which works only because type is
	 * declared above; the two %s slots take the page number and the signature.
	 */
	private String getItemUrl = "http://www.gamebox.example/api/articles.php?action=a&page=%s&type="
			+ type + "&sign=%s";

	private void loadData(final int page) {
		mQueue = RequestManager.getRequestQueue();

		// The signature is built from the same action, page text and type that appear in the URL.
		String sign = Tools.getMD5String("a", page + "", type);

		String url = String.format(getItemUrl, page + "", sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// optInt yields 0 when status is absent, so a reply without it is handled
						// as success.
						int status = response.optInt("status");

						Log.i(TAG, status + "");
						if (status == 0) {
							String info = response.optString("info");

							Log.i(TAG, info);
							try {
								// get throws JSONException when the type key is missing, which
								// lands in the catch below with the footer set back to Idle.
								JSONArray newsArray = (JSONArray) response
										.get(type);
								Log.i(TAG, newsArray + "");
								// An empty page marks the end: the footer goes to TheEnd, so
								// onScroll stops requesting, and mPage is not advanced.
								if (newsArray.length() == 0) {
									mLoadingFooter.setState(LoadingFooter.State.TheEnd);
									mListView.setEmptyView(mEmptyView);
								} else {
									// mPage moves only on a non-empty page; for example, after
									// page 3 returns rows, the next scroll requests page 4.
									mPage = page;
									for (int i = 0; i < newsArray.length(); i++) {
										JSONObject object = (JSONObject) newsArray
												.get(i);
										String id = object.getString("id");
										String imgUrl = object
												.getString("imageUrl");
										String addtime = object
												.getString("addtime");
										// addtime arrives as a number string and is turned into
										// date text by TextUtil.formatYMD before it is stored.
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

						// Runs on every reply branch, so rows appended before a JSONException
						// partway through the array still appear.
						mAdapter.notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingFooter.setState(LoadingFooter.State.Idle,
								LOAD_INTERVAL);
						// Only Volley failures change the empty-view text; a status other than 0
						// keeps the layout's own text.
						mEmptyTv.setText("加载失败");
						mListView.setEmptyView(mEmptyView);
					}
				});
		mQueue.add(mJsonObjectRequest);
	}

	/**
	 * The base-class hook has an empty body; requests here go through loadData(int).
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
		// Resetting the shared list and page makes each new view start again from page 1 instead
		// of showing rows left by an earlier view.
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
				// Opens the article screen with the tapped row's id under the key articleId.
				Intent newIntent = new Intent(getActivity(),
						ArticleDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("articleId", mData.get(position).getId());
				newIntent.putExtras(bundle);
				getActivity().startActivity(newIntent);
			}

		});

		mLoadingFooter = new LoadingFooter(getActivity());
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear; it also counts toward totalItemCount in onScroll.
		mListView.addFooterView(mLoadingFooter.getView());

		mListView.setAdapter(mAdapter);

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
				// Loading blocks duplicate requests while one is in flight, and TheEnd blocks all
				// further requests.
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading
						|| mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}

				// Loads when the last row is on screen, but not when the footer is the only row.
				// With 10 articles and one footer, totalItemCount is 11; firstVisibleItem 4 plus
				// visibleItemCount 7 reaches 11, so the next page is requested.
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
