/*
 * Shows one of four game-list tabs, chosen by a type index 0 to 3, as a paged ListView with an ad
 * banner header and a loading footer. onCreateView builds the views, and initList fetches the
 * first page when that type's list is empty. The scroll listener then fetches the next page once
 * the bottom is reached. readPage requests a page through Volley, turns each JSON entry into a
 * GameApp, appends it to the static list for the type and refreshes the adapter. Lists and page
 * counters are static, so every instance of the same type shares them and they outlive the view.
 */
package com.ralvitra.yxhz.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.GameContentActivity;
import com.ralvitra.yxhz.adapter.HotGameAdapter;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.entity.AdvertiseImage;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.TextUtil;
import com.ralvitra.yxhz.util.Tools;
import com.ralvitra.yxhz.view.LoadingFooter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class BaseGameFragment extends GameBaseBannerFragment {
    /**
     * Banner images shared by all instances; setViewPager hides the banner while this is empty and
     * otherwise builds a BannerAdapter over its contents.
     */
    public static List<AdvertiseImage> mImages = new ArrayList<AdvertiseImage>();
    private static final String TAG = "BaseGameFragment";

    /**
     * One list per type index, reached through getDatas; being static, data already loaded
     * survives view recreation, so initList skips the first fetch.
     */
    private static List<List<GameApp>> mGameLists = new ArrayList<List<GameApp>>(4);
    
    /**
     * Last page successfully read for each type; 0 means none, so the next request is page 1.
     */
    private static int[] mPages = new int[4];

    static {
        // Fills all four slots up front so getDatas can call get(mTypeIndex) for any index 0 to 3
        // without a null check.
        for (int i = 0; i < 4; i++) {
            mGameLists.add(new ArrayList<GameApp>());
            mPages[i] = 0;
        }
    }

    protected View rootView;
    protected ListView mListView;
    private Context context;

    /**
     * Filled by readPage with the page number, the type name and the sign, in that order.
     */
    private String getHotGameListUrl = "https://www.gamesite.example/api/gamelist.php?action=b&page=%s&type=%s&sign=%s";
    private RequestQueue mQueue;
    
    private LoadingFooter mLoadingFooter;

    /**
     * Expected to be 0 to 3; any other value leaves mTypeName null and has no matching slot in
     * mGameLists.
     */
    private int mTypeIndex;
    private String mTypeName;

    private HotGameAdapter mHotGameAdapter;

    /**
     * Refreshes the list when a "downloadType" broadcast arrives; the null check covers a
     * broadcast that comes before initList has made the adapter.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mHotGameAdapter != null)
                mHotGameAdapter.notifyDataSetChanged();
        }
    };

    protected GameBaseBannerFragment.BannerAdapter mImageAdapter;
    
    /**
     * Used when the fragment is re-made after recreation: onAttach takes the type back from the
     * arguments. It sets no title.
     */
    public BaseGameFragment() {
    }

    /**
     * Stores the type in the arguments as well as the field, so onAttach can restore it when the
     * no-argument constructor is used on recreation; the switch sets the tab title for types 0 to
     * 3.
     */
    @SuppressLint("ValidFragment")
    public BaseGameFragment(int type) {
        mTypeIndex = type;
        setArguments(new Bundle());
        getArguments().putInt("type", type);
        switch (mTypeIndex) {
        case 0:
            setTitle("最热门");
            break;
        case 1:
            setTitle("高评分");
            break;
        case 2:
            setTitle("新发布");
            break;
        case 3:
            setTitle("新更新");
            break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        // Arguments win over the field, so a recreated instance gets the same type index it was
        // built with.
        if (getArguments() != null)
            mTypeIndex = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_game_sub, container, false);
        // Replaces the activity set in onAttach with the application context; onStart registers
        // the receiver on this object and onStop unregisters on it, so it must stay unchanged
        // between them.
        context = getActivity().getApplicationContext();
        RequestManager.init(context);
        mQueue = RequestManager.getRequestQueue();
        // Must run before initList, because initList may call readPage, which puts mTypeName into
        // the URL and the sign.
        initType();
        findViews();
        // 广告轮播的 ViewPager，作为列表头部
        View adverviseView = inflater.inflate(R.layout.viewpager_ad, null);
        mViewPager = (ViewPager) adverviseView.findViewById(R.id.viewPager_game_adverise);
        
        mLoadingFooter = new LoadingFooter(getActivity());
        
        // The header makes list position 0 the banner and shifts every game to its index plus one.
        mListView.addHeaderView(adverviseView);
        mListView.addFooterView(mLoadingFooter.getView());
        // initList creates mHotGameAdapter, which setViewPager then notifies, so this order must
        // hold.
        initList();
        addListeners();
        setViewPager();
        return rootView;
    }

    /**
     * Maps the type index to the name used both as the URL type parameter and as the key of the
     * game array in the reply.
     */
    private void initType() {
        Log.i(TAG, "" + mTypeIndex);
        switch (mTypeIndex) {
        case 0:
            mTypeName = "hot";
            break;
        case 1:
            mTypeName = "high";
            break;
        case 2:
            mTypeName = "news";
            break;
        case 3:
            mTypeName = "newup";
            break;
        }
        Log.i(TAG, "" + mTypeName);
    }

    private void findViews() {
        mListView = (ListView) rootView.findViewById(R.id.listView_game);
    }

    private void addListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                Intent i = new Intent();
                i.setClass(getActivity(), GameContentActivity.class);
                // Position 0 is the banner header and position size+1 is the footer; both fall
                // outside 1..size and are ignored. For example, position 1 opens the game at index
                // 0.
                if (pos < 1 || pos > getDatas().size())
                    return;
                GameApp game = getDatas().get(pos - 1);
                i.putExtra("gameId", game.getGameId());
                i.putExtra("packageName", game.getPackageName());
                i.putExtra("status", game.getStatus());
                i.putExtra("progressCount", game.getProgressCount());
                i.putExtra("currntProgress", game.getCurrentProgress());
                i.putExtra("downloadUrl", game.getDownLoadUrl());
                i.putExtra("filePath", game.getFilePath());
                i.putExtra("downloadTimes", game.getGameDownloadTimes());
                getActivity().startActivity(i);
            }
        });
    }

    private void initList() {
        // Fetches only when the shared list for this type is empty, so returning to a tab shows
        // earlier pages without a new request.
        if (getDatas().isEmpty()) {
            loadNextPage();
        }
        mHotGameAdapter = new HotGameAdapter(getDatas(), context);
        mListView.setAdapter(mHotGameAdapter);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // No new request while one is in flight or after the server returned an empty
                // page.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                        || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // Loads once the last visible row reaches the end. With one header and one footer,
                // 20 games give totalItemCount 22, so a first visible row of 15 plus 7 visible
                // rows triggers it. A total equal to header plus footer means no games yet and is
                // skipped, so the first page comes only from initList.
                if (firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                        && mListView.getCount() > 0) {
                    loadNextPage();
                }
            }
        });
    }

    private void loadNextPage() {
        // Marks the footer Loading before the request so the scroll listener cannot start a second
        // one.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        // Asks for the page after the last one stored for this type, e.g. page 3 when mPages holds
        // 2.
        readPage(getPage() + 1);
    }

    private void readPage(final int page) {
        // The sign is computed from the action letter "b", the page and the type name, the same
        // values placed in the URL.
        String sign = Tools.getMD5String("b", "" + page, mTypeName);
        String url = String.format(getHotGameListUrl, page, mTypeName, sign);

        Log.i(TAG, url);

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                int status = response.optInt("status");
                if (status == 0) {
                    // The counter advances on any status 0 reply, even an empty one, so the next
                    // scroll asks for the page after it.
                    setPage(page);
                    JSONArray jsonArray = response.optJSONArray(mTypeName);
                    if (jsonArray.length() == 0) {
                        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject mObject = jsonArray.optJSONObject(i);
                        String id = mObject.optString("id");
                        String imageUrl = mObject.optString("imageurl");
                        String gameName = mObject.optString("gamename");
                        String packageName = mObject.optString("packagename");
                        String downUrl = mObject.optString("downurl");
                        String version = mObject.optString("version");
                        String size = mObject.optString("size");
                        String updateTime = mObject.optString("updatetime");
                        double count = mObject.optDouble("downcount");
                        String downloadTimes;
                        // Example: 123456 becomes "12.35万". Below 10000 the whole number is
                        // shown, e.g. "850".
                        if (count >= 10000)
                            downloadTimes = String.format("%.2f万", count / 10000);
                        else
                            downloadTimes = String.valueOf((long) count);
                        String rates = mObject.optString("rates");

                        // updatetime arrives as numeric text and is passed as a long to
                        // TextUtil.formatMD; an empty value is kept as it is.
                        if (!TextUtil.isEmpty(updateTime))
                            updateTime = TextUtil.formatMD(Long.parseLong(updateTime));

                        GameApp mData = new GameApp();

                        mData.setGameDownloadTimes(downloadTimes);
                        mData.setGameName(gameName);
                        mData.setGamePhoto(imageUrl);
                        mData.setDownLoadUrl(downUrl);
                        mData.setPackageName(packageName);
                        mData.setGameRate(rates);
                        mData.setGameSize(size);
                        mData.setGameUpdateTime(updateTime);
                        mData.setGameVersion(version);
                        mData.setGameId(id);

                        // Appends to the static list the adapter was built over, so
                        // notifyDataSetChanged below shows the new rows.
                        BaseGameFragment.this.getDatas().add(mData);
                    }
                }

                // Runs on every parsed reply, whatever its status, so the footer always leaves
                // Loading.
                mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
                mHotGameAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the page counter stays unchanged, so the next scroll retries the same
                // page.
                mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
            }
        });
        mQueue.add(mJsonObjectRequest);
    }

    /**
     * Called from onCreateView, onResume and notifyAdUpdate; until the view exists mViewPager is
     * null and nothing happens.
     */
    private void setViewPager() {
        if (mViewPager != null) {
            if (mImages.size() == 0) {
                mViewPager.setVisibility(View.GONE);
            } else {
                mImageAdapter = new BannerAdapter(getChildFragmentManager(), mImages);
                mViewPager.setVisibility(View.VISIBLE);
                mViewPager.setAdapter(mImageAdapter);
                mViewPager.setOnPageChangeListener(new PageChangeListenerImpl());
                // Starts in the middle of the virtual pages, 50000 of 100000, so the user can
                // swipe both ways.
                mViewPager.setCurrentItem(BANNER_COUNT / 2);
            }
            // mHotGameAdapter is set by initList, which onCreateView runs before this method.
            mHotGameAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isDataSetEmpty() {
        return getDatas() == null || getDatas().isEmpty();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the banner on each resume, so images added to mImages while the fragment was
        // away are shown.
        resetADViewPager();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws the rows before the receiver is registered again, since broadcasts sent while
        // stopped were not received.
        if (mHotGameAdapter != null)
            mHotGameAdapter.notifyDataSetChanged();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("downloadType");
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onStop() {
        // Pairs with the register call in onStart on the same context object.
        context.unregisterReceiver(mBroadcastReceiver);
        super.onStop();
    }

    /**
     * Returns the shared list itself; readPage appends to it and the adapter reads from it.
     */
    List<GameApp> getDatas() {
        return mGameLists.get(mTypeIndex);
    }
    
    int getPage() {
        return mPages[mTypeIndex];
    }
    
    void setPage(int page) {
        mPages[mTypeIndex] = page;
    }

    // viewpager 轮播部分
    private void resetADViewPager() {
        setViewPager();
    }
    
    @Override
    public void notifyAdUpdate() {
        // Rebuilds the banner from mImages after the parent has handled the update.
        super.notifyAdUpdate();
        resetADViewPager();
    }
}
