/*
 * Shows the logged-in user's games as a list that grows page by page from a remote endpoint, with
 * results appended to mGames, the list the adapter reads from. onCreateView gets the request queue
 * and creates the footer. Only when the user is logged in does it request page 1 and wire up the
 * list view. A scroll to the bottom while the footer is neither Loading nor TheEnd requests page
 * pageNum + 1. Each response either appends rows and resets the footer, or marks the end. Tapping
 * a game row opens GameContentActivity with that game's fields as extras.
 */
package com.ralvitra.yxhz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.GameContentActivity;
import com.ralvitra.yxhz.adapter.MyGameListViewAdapter;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.data.User;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.Tools;
import com.ralvitra.yxhz.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 我的游戏Fragment
 */
public class MyGameFragment extends DelayLoadFragment {
    private View view;
    private List<GameApp> mGames = new ArrayList<GameApp>();
    private LoadingFooter mLoadingFooter;
    /**
     * Last page whose response had status 0; stays 0 until the first page succeeds, so the next
     * request is always pageNum + 1.
     */
    private int pageNum = 0;
    private User user = User.getInstance();
    private ListView mListView;
    private View emptyView;
    /**
     * Filled in order with page, user id and sign by loadPage.
     */
    private String myGameUrl = "http://www.games.example/api/downgamelist.php?action=b&page=%s&userid=%s&sign=%s";
    private MyGameListViewAdapter myGameListViewAdapter;
    private RequestQueue mQueue;

    /**
     * Always reports data as present; this fragment starts its own loading from onCreateView, and
     * loadData below does nothing.
     */
    @Override
    protected boolean isDataSetEmpty() {
        return false;
    }

    @Override
    protected void loadData() {
    }

    public MyGameFragment() {
        setTitle("我的游戏");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mygame_mygame, container, false);
        initVolley();
        mLoadingFooter = new LoadingFooter(getActivity());
        // When the user is not logged in, the inflated view is returned with no list setup and no
        // request.
        if(user.isLogin()){
            // The response handlers use emptyView and the adapter, which initListView assigns
            // right after this call returns.
            initData();
            initListView();
        }
        return view;
    }

    private void loadPage(final int page) {
        // The sign covers the same action code "b" that is in the URL, the page as text and the
        // user id.
        final String sign = Tools.getMD5String("b", "" + page, user.getUserId());
        String url = String.format(myGameUrl, page, user.getUserId(), sign);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status");
                if (status == 0) {
                    // Set before the emptiness check, so an empty page still advances it. For
                    // example, pages 1 and 2 loaded, then page 3 returns an empty list: pageNum
                    // becomes 3 and the footer goes to TheEnd.
                    MyGameFragment.this.pageNum = page;
                    JSONArray jsonArray = response.optJSONArray("downlist");
                    // An empty page ends paging: TheEnd makes onScroll ignore later bottom hits.
                    // The early return skips the adapter refresh because nothing was added.
                    if (jsonArray.length() == 0) {
                        if (page == 1) {
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                        return;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        GameApp myGame = new GameApp();
                        JSONObject object = jsonArray.optJSONObject(i);
                        myGame.setGameId(object.optString("id"));
                        myGame.setGamePhotoUrl(object.optString("imageUrl"));
                        // The same imageUrl value feeds both photo fields.
                        myGame.setGamePhoto(object.optString("imageUrl"));
                        myGame.setGameName(object.optString("gamename"));
                        myGame.setPackageName(object.optString("packagename"));
                        myGame.setDownLoadUrl(object.optString("downurl"));
                        myGame.setPayUrl(object.optString("payUrl"));
                        mGames.add(myGame);
                    }
                }
                // Reached for a filled page and for any non-zero status. A non-zero status leaves
                // pageNum unchanged, so the next bottom scroll asks for the same page again.
                mLoadingFooter.setState(LoadingFooter.State.Idle, 3000L);
                myGameListViewAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first page counts as an empty list and stops paging. A failed later
                // page returns to Idle without advancing pageNum, so scrolling retries it.
                if (page == 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.Idle, 3000L);
                }
            }
        });
        mQueue.add(request);
    }

    private void initVolley() {
        mQueue = RequestManager.getRequestQueue();
    }

    private void initData() {
        mGames.clear();
        loadPage(1);
    }

    private void initListView() {
        mListView = (ListView) view.findViewById(R.id.all_game);
        mListView.addFooterView(mLoadingFooter.getView());
        // Starting in Loading keeps onScroll from firing another load while page 1 is still in
        // flight.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        myGameListViewAdapter = new MyGameListViewAdapter(getActivity(), mGames);
        mListView.setAdapter(myGameListViewAdapter);
        emptyView = view.findViewById(R.id.textView_empty);
        mListView.setEmptyView(emptyView);
        // Hidden until a response decides the list is really empty, so it does not appear while
        // the first page loads.
        emptyView.setVisibility(View.GONE);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // 判断是否滚动到底部
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView
                        .getHeaderViewsCount() + mListView.getFooterViewsCount() && mListView.getCount() > 0) {// 第一次加载时不需要加载下一页
                    // With 10 games plus the footer, totalItemCount is 11; first visible 5 and 6
                    // visible gives 11 >= 11, so the next page loads. With no games yet, the total
                    // of 1 equals the footer count, so nothing loads.
                    loadNextPage();
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击底部加载栏时不跳转
                if (position >= mGames.size()) {
                    return;
                }
                Intent i = new Intent(getActivity(), GameContentActivity.class);
                GameApp game = mGames.get(position);
                i.putExtra("gameId", game.getGameId());
                i.putExtra("isMine", true);
                i.putExtra("payurl", game.getPayUrl());
                i.putExtra("packageName", game.getPackageName());
                i.putExtra("status", game.getStatus());
                i.putExtra("downloadUrl", game.getDownLoadUrl());
                i.putExtra("filePath", game.getFilePath());
                i.putExtra("downloadTimes", "0");
                startActivity(i);
            }
        });
    }

    /**
     * Loading is set before the request so further bottom hits are ignored until the response or
     * error resets the footer.
     */
    protected void loadNextPage() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        loadPage(pageNum + 1);
    }

}
