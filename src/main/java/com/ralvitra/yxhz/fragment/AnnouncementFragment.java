/*
 * Shows a paged list of announcements fetched with Volley, appends each page to mData and opens
 * ArticleDetailActivity when a row is tapped. onCreateView resets the list and requests page 1.
 * After that the scroll listener asks for mPage + 1 once the last row is visible. The
 * LoadingFooter state gates paging: Loading while a request is in flight, TheEnd after an empty
 * page, and Idle after any other response. The empty view is attached only after a response, so it
 * never shows during the first request.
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

    /**
     * Its state decides whether scrolling may start another request, and it also fills the last
     * row of the list.
     */
    private LoadingFooter mLoadingFooter;

    /**
     * The initial 1 is overwritten with 0 in onCreateView before any request.
     */
    private int mPage = 1;

    private TextView mEmptyTv;

    /**
     * Serves as the type parameter in the URL, as an input to the signature and as the JSON key of
     * the returned array.
     */
    private String type = "notes";

    /**
     * 公告列表接口地址
     */
    private String getItemUrl = "http://www.site.example/api/articles.php?action=a&page=%s&type="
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
        // Stays true until the first page with items has been appended.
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

        // Clearing here stops a recreated view from appending page 1 again on top of old rows.
        mData.clear();
        // mPage is the last page that returned items, so 0 means none yet.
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
                // The detail screen receives the server-side id stored in the ArticleItem.
                bundle.putString("articleId", mData.get(position).getId());
                newIntent.putExtras(bundle);
                getActivity().startActivity(newIntent);
            }
        });

        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        mListView.addFooterView(mLoadingFooter.getView());

        mListView.setAdapter(mAdapter);
        // mData was just cleared, so the first page is requested every time the view is created.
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
                // Loads only when idle, not at the end and the last row is visible, and only when
                // the list holds data rows besides the footer. With 20 items plus the footer,
                // totalItemCount is 21, so first 15 plus 6 visible reaches 21 and triggers. With
                // no items, 1 equals the footer count, so nothing is requested.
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
        // Setting Loading first stops further onScroll calls from sending duplicate requests while
        // this one is pending.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        loadData(mPage + 1);
    }

    private void loadData(final int page) {
        RequestQueue mQueue = RequestManager.getRequestQueue();

        String action = "a";
        // The signature is built by Tools.getMD5String from the action, the page number and type,
        // the same values that go into the URL.
        String sign = Tools.getMD5String(action, "" + page, type);
        // The first %s takes the page and the second the signature, so page 2 gives
        // "...page=2&type=notes&sign=<signature>".
        String url = String.format(getItemUrl, "" + page, sign);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // optInt returns 0 when "status" is absent, so a reply without it takes
                        // the success branch.
                        int status = response.optInt("status");
                        Log.i(TAG, "" + status);
                        if (status == 0) {
                            String info = response.optString("info");
                            Log.i(TAG, info);
                            try {
                                // If the reply has no "notes" key, get throws JSONException and
                                // control goes to the catch below.
                                JSONArray newsArray = (JSONArray) response
                                        .get(type);
                                Log.i(TAG, "" + newsArray);
                                // An empty page ends paging for this view: TheEnd blocks the
                                // scroll listener until onCreateView runs again.
                                if (newsArray.length() == 0) {
                                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                    mListView.setEmptyView(mEmptyView);
                                } else {
                                    // mPage moves forward only on a page with items, so an empty
                                    // or failed page is not counted. It is set before parsing,
                                    // though, so a row that fails to parse midway still counts the
                                    // page as loaded.
                                    mPage = page;
                                    for (int i = 0; i < newsArray.length(); i++) {
                                        JSONObject object = (JSONObject) newsArray
                                                .get(i);
                                        // A missing field throws JSONException into the catch
                                        // below; rows already added from this page stay in mData.
                                        String id = object.getString("id");
                                        String imgUrl = object
                                                .getString("imageUrl");
                                        String addtime = object
                                                .getString("addtime");
                                        // addtime arrives as a numeric string and is shown as the
                                        // date TextUtil.formatYMD produces from it.
                                        addtime = TextUtil.formatYMD(Long
                                                .parseLong(addtime));
                                        String title = object.getString("title");
                                        ArticleItem articleItem = new ArticleItem(
                                                id, title, addtime, imgUrl);
                                        mData.add(articleItem);
                                    }
                                    // The footer goes back to Idle, with LOAD_INTERVAL (5 seconds)
                                    // passed to LoadingFooter, so scrolling can request the next
                                    // page.
                                    mLoadingFooter.setState(LoadingFooter.State.Idle,
                                            LOAD_INTERVAL);
                                    // The empty view is set only once a response arrives, so the
                                    // hint does not show during the first load.
                                    mListView.setEmptyView(mEmptyView);
                                }
                            } catch (JSONException e) {
                                // A parse failure is handled like a finished load: the footer
                                // returns to Idle, so the next scroll to the bottom retries from
                                // mPage + 1.
                                mLoadingFooter.setState(LoadingFooter.State.Idle,
                                        LOAD_INTERVAL);
                                mListView.setEmptyView(mEmptyView);
                                e.printStackTrace();
                            }
                        } else {
                            // A non-zero status leaves mPage unchanged, so a later scroll asks for
                            // the same page again.
                            mLoadingFooter.setState(LoadingFooter.State.Idle,
                                    LOAD_INTERVAL);
                            mListView.setEmptyView(mEmptyView);
                            Log.i(TAG, "status不为0");
                        }
                        // Runs after every branch, so rows appended before a parse error are shown
                        // too.
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mLoadingFooter.setState(LoadingFooter.State.Idle,
                                LOAD_INTERVAL);
                        // Only a network or HTTP error changes the empty text, and nothing sets it
                        // back after a later success.
                        mEmptyTv.setText("加载失败");
                        mListView.setEmptyView(mEmptyView);
                    }
                });

        // The request runs asynchronously, and Volley delivers both listeners on the main thread,
        // where they update the views.
        mQueue.add(mJsonObjectRequest);
    }

}
