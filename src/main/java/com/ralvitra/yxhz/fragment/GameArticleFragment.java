/*
 * Shows a paged list of news articles fetched through Volley, with a loading footer and an empty
 * view. onCreateView clears the static list, resets the page counter and requests page 1. The
 * scroll listener then requests the next page when the bottom is reached. Each reply appends
 * ArticleItem entries and refreshes the adapter, and tapping a row opens the detail screen with
 * that article's id. The footer states Loading and TheEnd block further requests.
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

public class GameArticleFragment extends DelayLoadFragment {
    private static final String TAG = "GameArticle";

    /**
     * Static, so it is shared by all instances; onCreateView clears it so each new view starts
     * again from page 1.
     */
    private static List<ArticleItem> mData = new ArrayList<ArticleItem>();

    private GameArticleListAdapter mAdapter;

    private RequestQueue mQueue;

    /**
     * Last page that returned articles; it advances only on a non-empty reply.
     */
    private int mPage = 0;
    
    private String type = "news";

    /**
     * Built during field setup, so type must be declared above it to already hold "news"; the two
     * remaining placeholders take the page and the sign.
     */
    private String getItemUrl = "https://www.gamesite.example/api/articles.php?action=a&page=%s&type=" + type + "&sign=%s";

    private ListView mListView;

    private TextView mEmptyTv;

    private LinearLayout mEmptyView;

    private LoadingFooter mLoadingFooter;

    public GameArticleFragment() {
        setTitle("文章");
    }

    /**
     * Sets Loading first so the scroll listener does not start a second request for the same page.
     */
    private void loadNextPage() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        loadData(mPage + 1);
    }

    private void loadData(final int page) {
        // Takes the shared queue from RequestManager on each call rather than keeping one from
        // setup.
        mQueue = RequestManager.getRequestQueue();

        // The sign covers the action letter "a", the page and the type, the same values put into
        // the URL.
        String sign = Tools.getMD5String("a", "" + page, type);
        String url = String.format(getItemUrl, page + "", sign);

        Log.i("gameArt", url);

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status");
                Log.i(TAG, "" + status);

                if (status == 0) {
                    String info = response.optString("info");
                    Log.i(TAG, info);

                    try {
                        // The article array is keyed by the type name; a missing key throws
                        // JSONException and lands in the catch.
                        JSONArray newsArray = (JSONArray) response.get(type);
                        Log.i(TAG, "" + newsArray);

                        // An empty page marks the end, which stops the scroll listener from
                        // loading more on this view.
                        if (newsArray.length() == 0) {
                            mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                            mListView.setEmptyView(mEmptyView);
                        } else {
                            mPage = page;
                            for (int i = 0; i < newsArray.length(); i++) {
                                JSONObject object = (JSONObject) newsArray.get(i);
                                // getString throws when a field is missing; articles added before
                                // that one stay in the list, and mPage has already moved on.
                                String id = object.getString("id");
                                String imgUrl = object.getString("imageUrl");
                                String addtime = object.getString("addtime");
                                // addtime arrives as numeric text and is passed as a long to
                                // TextUtil.formatYMD.
                                addtime = TextUtil.formatYMD(Long.parseLong(addtime));

                                String title = object.getString("title");

                                ArticleItem articleItem = new ArticleItem(id, title, addtime, imgUrl);

                                mData.add(articleItem);
                            }
                            mLoadingFooter.setState(LoadingFooter.State.Idle, LOAD_INTERVAL);
                            // The empty view is attached only after the first reply, so it does
                            // not show while page 1 is still loading.
                            mListView.setEmptyView(mEmptyView);
                        }

                    } catch (JSONException e) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle, LOAD_INTERVAL);
                        mListView.setEmptyView(mEmptyView);
                        e.printStackTrace();
                    }
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.Idle, LOAD_INTERVAL);
                    mListView.setEmptyView(mEmptyView);
                    Log.i(TAG, "status不为0");
                }
                // Runs on every reply that reaches this listener, including the status and parse
                // failure branches.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure leaves mPage unchanged, so the next scroll retries the same
                // page, and the empty view shows the failure text.
                mLoadingFooter.setState(LoadingFooter.State.Idle, LOAD_INTERVAL);
                mEmptyTv.setText("加载失败");
                mListView.setEmptyView(mEmptyView);
            }
        });
        mQueue.add(mJsonObjectRequest);
    }

    @Override
    protected void loadData() {
    }

    /**
     * Passed to LoadingFooter.setState together with Idle after each reply.
     */
    private final int LOAD_INTERVAL = 5000;

    @Override
    protected boolean isDataSetEmpty() {
        return mData == null || mData.isEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout gameArticle = (LinearLayout) inflater.inflate(R.layout.fragment_game_article, null);
        mEmptyView = (LinearLayout) gameArticle.findViewById(R.id.framgment_game_article_emptyView);
        mEmptyTv = (TextView) mEmptyView.findViewById(R.id.emptyView_textView);

        mListView = (ListView) gameArticle.findViewById(R.id.game_article_list);

        // Clears the articles kept from an earlier view, so the list and mPage always restart
        // together.
        mData.clear();
        mPage = 0;

        mAdapter = new GameArticleListAdapter(getActivity(), mData);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 点击底部加载条时没有对应的数据
                if (position >= mData.size()) {
                    return;
                }
                Intent newIntent = new Intent(getActivity(), ArticleDetailActivity.class);
                Bundle bundle = new Bundle();

                // No header is added, so the list position is the data index directly.
                bundle.putString("articleId", mData.get(position).getId());

                newIntent.putExtras(bundle);

                getActivity().startActivity(newIntent);
            }
        });

        mLoadingFooter = new LoadingFooter(getActivity());
        // Added before setAdapter, which older Android versions require for footer views.
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.setAdapter(mAdapter);
        // Always true here because mData was just cleared, so every new view requests page 1.
        if (mData.isEmpty()) {
            loadData(mPage + 1);
        }

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                        || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // With no header, an empty list has a total of just the footer, 1, which the check
                // skips; with 10 articles the total is 11, and reaching the footer requests the
                // next page.
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                        && mListView.getCount() > 0) {
                    loadNextPage();
                }
            }

        });

        return gameArticle;
    }

}
