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
 * 公告
 * 
 */
public class AnnouncementFragment extends GameBaseBannerFragment {

    /**
     * Log日志TAG
     */
    private final String TAG = "AnnouncementFragment";

    /**
     * 公告列表
     */
    private ListView mListView;

    /**
     * 公告列表数据
     */
    private List<ArticleItem> mData = new ArrayList<ArticleItem>();

    /**
     * 公告列表适配器
     */
    private GameArticleListAdapter mAdapter;

    /**
     * 空视图
     */
    private LinearLayout mEmptyView;

    private LoadingFooter mLoadingFooter;

    private int mPage = 1;

    private TextView mEmptyTv;

    private String type = "notes";

    /**
     * 公告列表接口地址
     */
    private String getItem = "http://www.site.example/api/articles.php?action=a&page=%s&type="
            + type + "&sign=%s";

    /**
     * 加载更多条目的间隔时间
     */
    private final int LOAD_INTERVAL = 5 * 1000;

    public AnnouncementFragment() {
        super();
        setTitle("公告");
    }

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
        mEmptyTv = (TextView) mEmptyView
                .findViewById(R.id.emptyView_textView);
        mListView = (ListView) gameArticle.findViewById(R.id.game_article_list);

        mData.clear();
        // mPage holds the last page that returned items. It starts at 0, the first request asks
        // for page 1, and loadNextPage asks for mPage + 1.
        mPage = 0;
        mAdapter = new GameArticleListAdapter(getActivity(), mData);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3) {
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
        // The footer is added before setAdapter, which older Android versions require. It also
        // makes positions at or past mData.size() possible in the click handler.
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
                // onScroll fires repeatedly. Loading is set synchronously in loadNextPage, so this
                // check stops duplicate requests. TheEnd stops paging for good, and lists holding
                // only header and footer rows never trigger a load.
                if ((mLoadingFooter.getState() != LoadingFooter.State.Loading)
                        && (mLoadingFooter.getState() != LoadingFooter.State.TheEnd)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount)
                        && totalItemCount != 0
                        && (totalItemCount != (mListView.getHeaderViewsCount() + mListView
                                .getFooterViewsCount()))
                        && (mListView.getCount() > 0)) {
                    loadNextPage();
                }
            }
        });
        return gameArticle;
    }


    private void loadNextPage() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        loadData(mPage + 1);
    }

    private void loadData(final int page) {
        RequestQueue mQueue = RequestManager.getRequestQueue();

        String action = "a";
        // The sign covers the same action, page and type that go into the URL. Change them
        // together or the two will disagree.
        String sign = Tools.getMD5String(action, "" + page, type);
        // For example, page 2 gives "...page=2&type=notes&sign=" followed by the MD5 string.
        String url = String.format(getItem, "" + page, sign);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt returns 0 when "status" is missing, so a reply without it is
                        // treated as success.
                        int status = response.optInt("status");
                        Log.i(TAG, "" + status);
                        if (status == 0) {
                            String info = response.optString("info");
                            Log.i(TAG, info);
                            try {
                                // Throws JSONException when the "notes" key is absent, and that is
                                // handled by the catch below.
                                JSONArray newsArray = (JSONArray) response
                                        .get(type);
                                Log.i(TAG, "" + newsArray);
                                // An empty page marks the end. mPage stays unchanged.
                                if (newsArray.length() == 0) {
                                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                    mListView.setEmptyView(mEmptyView);
                                } else {
                                    // mPage advances before the items are parsed, so a page that
                                    // fails partway still counts as loaded and keeps the items
                                    // added before the failure.
                                    mPage = page;
                                    for (int i = 0; i < newsArray.length(); i++) {
                                        JSONObject object = (JSONObject) newsArray
                                                .get(i);
                                        String id = object.getString("id");
                                        String imgUrl = object
                                                .getString("imageUrl");
                                        String addtime = object
                                                .getString("addtime");
                                        // addtime arrives as a numeric string and is parsed as a
                                        // long before formatting.
                                        addtime = TextUtil.formatYMD(Long
                                                .parseLong(addtime));
                                        String title = object.getString("title");
                                        ArticleItem articleItem = new ArticleItem(
                                                id, title, addtime, imgUrl);
                                        mData.add(articleItem);
                                    }
                                    mLoadingFooter.setState(LoadingFooter.State.Idle,
                                            LOAD_INTERVAL);
                                    // The empty view is attached only after a response arrives, so
                                    // the empty hint does not appear before the first load
                                    // finishes.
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
                        // After a network error mPage is unchanged, so the next qualifying scroll
                        // requests the same page again once the footer returns to Idle.
                        mEmptyTv.setText("加载失败");
                        mListView.setEmptyView(mEmptyView);
                    }
                });

        mQueue.add(mJsonObjectRequest);
    }

}
