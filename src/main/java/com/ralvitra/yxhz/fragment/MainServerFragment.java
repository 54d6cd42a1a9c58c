/*
 * Shows a paged list of newly opened game servers, fetched as JSON with Volley. onCreateView
 * creates the footer and wires the list, then requests page 1 only when the stored list is empty.
 * From then on onScroll calls loadNextPage, which marks the footer Loading and asks for mPage + 1.
 * Each reply becomes OpenServeData rows that are appended to the list, with the opening time
 * reformatted as month, day, hour and minute, and the adapter is told to refresh. The page counter
 * and row list are static, so a recreated view shows the stored rows without reloading.
 */
package com.ralvitra.yxhz.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.MainServerAdapter;
import com.ralvitra.yxhz.data.OpenServeData;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.Tools;
import com.ralvitra.yxhz.view.LoadingFooter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 开服Fragment
 * 
 */
public class MainServerFragment extends BaseFragment {

	protected View rootView;
	private static final String TAG = "MainServerFragment";
	private Context context;
	private RequestQueue mQueue;

	/**
	 * Static; it is advanced on every status 0 reply, even an empty one.
	 */
	private static int mPage = 0;
	/**
	 * The two slots take the page number and the signature.
	 */
	private String getOpenServerListUrl = "http://www.gamebox.example/api/opennewserver.php?action=a&page=%s&sign=%s";
	private LoadingFooter mLoadingFooter;
	private MainServerAdapter mMainServerAdapter;
	private static List<OpenServeData> mOpenServeData = new ArrayList<OpenServeData>();// 本地数据
	protected ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_server, container,
				false);
		context = getActivity().getApplicationContext();
		mQueue = RequestManager.getRequestQueue();
		findViews();
		// Must exist before initList, which adds its view as the list footer.
		mLoadingFooter = new LoadingFooter(getActivity());

		initList();
		if (mOpenServeData.isEmpty()) {
			initListData(1);
		}
		return rootView;
	}

	private void initListData(final int page) {
		// The signature is built from the action "a" and the page text only; unlike the strategy
		// list, no type goes into it.
		String sign = Tools.getMD5String("a", "" + page);

		String url = String.format(getOpenServerListUrl, page, sign);
		Log.e(TAG, url);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						int status = response.optInt("status");
						if (status == 0) {

							// The page advances before the array is checked, so an empty page
							// still moves the counter.
							mPage = page;
							
							OpenServeData mData = null;
							JSONArray jsonArray = response
									.optJSONArray("gamelist");

							// An empty array sets TheEnd, and the loop below then adds nothing.
							if (jsonArray.length() == 0) {
								mLoadingFooter.setState(LoadingFooter.State.TheEnd);
							}

							for (int i = 0; i < jsonArray.length(); i++) {

								JSONObject mObject = jsonArray
										.optJSONObject(i);

								String id = mObject.optString("id");// id
								String imageurl = mObject.optString("imageUrl");// 图片地址
								String gamename = mObject.optString("gamename");// 游戏名称
								String opentime = mObject.optString("opentime");// 开服时间
								String inforation = mObject
										.optString("inforation");// 服务器信息
								String servername = mObject
										.optString("servername");// 服务器名称
								Log.i(TAG, id);
								Log.i(TAG, imageurl);
								Log.i(TAG, gamename);
								Log.i(TAG, opentime);
								Log.i(TAG, inforation);
								Log.i(TAG, servername);

								/**
								 * 日期转换
								 */
								long mtime = Long.parseLong(opentime);

								// opentime is read as epoch milliseconds and split into fields in
								// the device's default time zone.
								Calendar calendar = Calendar.getInstance();
								calendar.setTimeInMillis(mtime);
								// This localized date is only printed, not stored.
								String date = DateFormat.getDateInstance()
										.format(calendar.getTime());

								System.out.println(date);

								String year = String.valueOf(calendar
										.get(Calendar.YEAR));
								String month = String.valueOf(calendar
										.get(Calendar.MONTH) + 1);
								String day = String.valueOf(calendar
										.get(Calendar.DATE));
								String hour = String.valueOf(calendar
										.get(Calendar.HOUR_OF_DAY));
								// Calendar months are 0-based, hence the +1 above. Minutes are
								// padded: 5 March at 9:05 becomes "3月5日  9:05".
								String time = month + "月" + day + "日" + "  "
										+ hour + ":" + String.format("%02d", calendar.get(Calendar.MINUTE));
								System.out.println(time);

								mData = new OpenServeData();// 创建对象
								mData.setImageurl(imageurl);// 图片地址
								mData.setGamename(gamename);// 游戏名
								// The opentime field receives the fixed label and the formatted
								// time goes into inforation, so the server's own inforation value
								// is only logged and id is not stored.
								mData.setOpentime("开服时间");// 开服时间
								mData.setInforation(time);
								mData.setServername(servername);// 服务器名

								mOpenServeData.add(mData);
							}
						}
						// The adapter refresh and the footer update follow every reply, whatever
						// its status.
						mMainServerAdapter.notifyDataSetChanged();
						mLoadingFooter.setState(LoadingFooter.State.Idle,
								3 * 1000);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mLoadingFooter
								.setState(LoadingFooter.State.Idle, 3 * 1000);
					}
				});
		mQueue.add(mJsonObjectRequest);
	}

	/**
	 * 下拉列表,加载试图
	 */
	private void initList() {
		mMainServerAdapter = new MainServerAdapter(mOpenServeData, context);
		// The footer is added before setAdapter so older ListView versions show it; this same
		// footer is later switched between Loading, Idle and TheEnd.
		mListView.addFooterView(mLoadingFooter.getView());
		mListView.setAdapter(mMainServerAdapter);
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

				// With 20 servers and one footer, totalItemCount is 21, and the next page loads
				// once firstVisibleItem plus visibleItemCount reaches 21; a list holding only the
				// footer never triggers a load.
				if (firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != mListView.getHeaderViewsCount()
								+ mListView.getFooterViewsCount()
						&& mListView.getCount() > 0) {
					loadNextPage();
				}
			}
		});

	}

	/**
	 * 加载下页数据
	 */
	protected void loadNextPage() {
		// Setting Loading first makes onScroll ignore further scrolling until a reply resets the
		// footer.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		initListData(mPage + 1);
	}

	private void findViews() {
		mListView = (ListView) rootView.findViewById(R.id.lv_gameServe);

	}

}
