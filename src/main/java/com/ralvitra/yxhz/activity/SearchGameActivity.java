/*
 * Lets the user search a game catalogue by a status tag, a type tag and a typed keyword, then
 * shows the matching games in a list. onCreate loads both tag sets from the server and builds one
 * selectable TextView per tag. The search button hides the tag panels and, once a status and a
 * type are both chosen, calls initData, which fetches a page of results into the shared datas list
 * behind HotGameAdapter. Touching the keyword field brings the tag panels back and hides the
 * results. While the activity is started, a "downloadType" broadcast only redraws the list rows.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.HotGameAdapter;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.TextUtil;
import com.ralvitra.yxhz.util.Tools;
import com.ralvitra.yxhz.view.AutoChangeLineLinearlayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGameActivity extends Activity {

	private static final String TAG = "SearchGameActivity";

	private EditText searchEditText;
	private ImageButton searchImageButton;
	private ListView resultList;

	private AutoChangeLineLinearlayout statusLayout, typeLayout;

	private LinearLayout statusLinearLayout, typeLinearLayout;

	private HotGameAdapter gameListAdapter;

	private Context mContext;
	private RequestQueue mQueue;

	/**
	 * Backing list owned by gameListAdapter; initData clears it for page 1 and appends to it for
	 * later pages, so the adapter must be notified after each change.
	 */
	private List<GameApp> datas = new ArrayList<GameApp>();

	/**
	 * Both templates are filled by String.format; the sign argument comes from Tools.getMD5String
	 * over the action letter and the unencoded parameter values.
	 */
	private String getTagUrl = "http://www.gamesite.example/api/gamesearch.php?action=a&sign=%s";
	private String gameSearchUrl = "http://www.gamesite.example/api/gamesearch.php?action=b&page=%s&gamestatus=%s&gametype=%s&key=%s&sign=%s";

	/**
	 * Each row is {id, display name} from the server, and its index matches the tag view's index
	 * in statusList; gameTypes and typeList pair up the same way, which is how a click handler
	 * maps a view back to its id.
	 */
	private String[][] gameStatus;
	/**
	 * Indices of the currently selected status and type tags, used to deselect the previous tag
	 * when another one is clicked.
	 */
	private int statusPosition = 0, typePosition = 0;
	private String[][] gameTypes;
	private String[] gid;
	/**
	 * Updated only when a page response comes back with status 0.
	 */
	private int currentPage = 1;

	private List<TextView> statusList = new ArrayList<TextView>();
	private List<TextView> typeList = new ArrayList<TextView>();

	/**
	 * Empty until the tag request succeeds with at least one entry; the search button refuses to
	 * search while either is empty, so no search is sent before the tags have loaded.
	 */
	private String gameStatusChoosed = "", gameTypeChoosed = "";
	
	private View backImageButton;

	private TextView noResultTextView;

	/**
	 * Registered here and unregistered in onStop, so the receiver is attached only while the
	 * activity is started; the two calls must stay paired or unregisterReceiver throws
	 * IllegalArgumentException.
	 */
	@Override
	protected void onStart() {
		// 进入该界面，重新注册广播
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("downloadType");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		super.onStart();
	}

	/**
	 * The intent's contents are not read; any matching broadcast just redraws the rows from datas.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (gameListAdapter != null) {
				gameListAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onStop() {
		// 停止Activity取消注册
		unregisterReceiver(mBroadcastReceiver);

		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_game);

		this.mContext = getApplicationContext();

		// RequestManager is initialised before its queue is fetched; the tag request and every
		// search request go through this queue.
		RequestManager.init(mContext);
		this.mQueue = RequestManager.getRequestQueue();

		// Order matters: views must be found before initTag adds tags to statusLayout and
		// typeLayout, and before initList attaches the adapter to resultList.
		findViews();
		initTag();
		initList();
		setClicks();
	}

	private void findViews() {
		this.searchEditText = (EditText) findViewById(R.id.acti_search_et);
		this.searchImageButton = (ImageButton) findViewById(R.id.acti_search_btn);
		this.statusLayout = (AutoChangeLineLinearlayout) findViewById(R.id.acti_search_status_layout);
		this.typeLayout = (AutoChangeLineLinearlayout) findViewById(R.id.acti_search_type_list);
		this.resultList = (ListView) findViewById(R.id.acti_search_list1);

		this.backImageButton = findViewById(R.id.acti_search_back_btn);
		this.noResultTextView = (TextView) findViewById(R.id.acti_search_noresult_tv1);
		
		this.statusLinearLayout = (LinearLayout) findViewById(R.id.acti_search_status_linearlayout);
		this.typeLinearLayout = (LinearLayout) findViewById(R.id.acti_search_type_linearlayout);
	}

	/**
	 * One request, signed over only the action letter "a", fetches both tag lists; on success each
	 * list becomes TextViews added to its wrapping layout.
	 */
	private void initTag() {
		String sign = Tools.getMD5String("a");
		String url = String.format(getTagUrl, sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						int status = response.optInt("status");
						// A single LayoutParams instance, with 30 px left and right margins, is
						// shared by every status and type tag.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(30, 0, 30, 0);

						if (status == 0) {
							JSONArray jsonStatusArray = response
									.optJSONArray("gamestatus");
							gameStatus = new String[jsonStatusArray.length()][2];
							for (int i = 0; i < jsonStatusArray.length(); i++) {
								JSONObject mObject = jsonStatusArray
										.optJSONObject(i);
								gameStatus[i][0] = mObject.optString("id");
								gameStatus[i][1] = mObject
										.optString("statusname");

								TextView tagTextView = (TextView) LayoutInflater
										.from(mContext).inflate(
												R.layout.tag_search_status,
												null);
								tagTextView.setText(gameStatus[i][1]);
								tagTextView.setPadding(10, 5, 10, 5);
								tagTextView.setLayoutParams(layoutParams);

								statusList.add(tagTextView);

								statusLayout.addView(tagTextView);

								// 默认选中第一个
								gameStatusChoosed = gameStatus[0][0];
								// This runs on every pass, so after the loop entry 0 is the chosen
								// status and its view is selected; with an empty array nothing is
								// chosen and searching stays blocked.
								statusList.get(0).setSelected(true);
							}

							// Listeners are attached once all views exist; position is captured
							// per iteration so each handler maps back to its own row in
							// gameStatus.
							for (int i = 0; i < statusList.size(); i++) {
								final int position = i;
								statusList.get(i).setOnClickListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												TextView textView = (TextView) v;
												gameStatusChoosed = gameStatus[position][0];
												// Deselect the previous tag, then toggle the clicked
												// one. With tag 0 selected, clicking tag 2 deselects
												// 0, selects 2 and sets statusPosition to 2.
												// Clicking the already selected tag deselects and
												// then reselects it, so one tag stays selected.
												statusList.get(statusPosition)
														.setSelected(false);
												textView.setSelected(!textView
														.isSelected());
												statusPosition = position;
												Log
														.e(TAG,
																"gameStatusChoosed-->"
																		+ gameStatusChoosed);
											}
										});
							}

							JSONArray jsonTypesArray = response
									.optJSONArray("gametype");
							gameTypes = new String[jsonTypesArray.length()][2];
							for (int i = 0; i < jsonTypesArray.length(); i++) {
								JSONObject mObject = jsonTypesArray
										.optJSONObject(i);
								gameTypes[i][0] = mObject.optString("id");
								gameTypes[i][1] = mObject.optString("typename");

								TextView tagTextView = (TextView) LayoutInflater
										.from(mContext).inflate(
												R.layout.tag_search_type, null);
								tagTextView.setText(gameTypes[i][1]);
								tagTextView.setPadding(10, 5, 10, 5);

								typeList.add(tagTextView);

								tagTextView.setLayoutParams(layoutParams);

								typeLayout.addView(tagTextView);

								// Same default as for statuses: entry 0 becomes the chosen type.
								gameTypeChoosed = gameTypes[0][0];
								typeList.get(0).setSelected(true);
							}

							for (int i = 0; i < typeList.size(); i++) {
								final int position = i;
								typeList.get(i).setOnClickListener(
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												TextView textView = (TextView) v;
												gameTypeChoosed = gameTypes[position][0];
												// Same deselect-then-toggle scheme as the status
												// tags, tracked by typePosition.
												typeList.get(typePosition)
														.setSelected(false);
												textView.setSelected(!textView
														.isSelected());
												typePosition = position;
												Log
														.e(TAG,
																"gameTypeChoosed-->"
																		+ gameTypeChoosed);
											}
										});
							}
						} else {
							// A non-zero status shows the server's "info" text and leaves both
							// chosen ids empty.
							Tools.showToast(mContext, response.optString("info"));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// initTag runs only from onCreate, so after a failure here the tags stay
						// unloaded and search stays blocked until the activity is created again.
						Tools.showToast(mContext, "加载失败");
					}
				});
		mQueue.add(mJsonObjectRequest);
	}

	private void initList() {
		this.gameListAdapter = new HotGameAdapter(datas, mContext);
		this.resultList.setAdapter(gameListAdapter);
	}

	private void setClicks() {
		this.backImageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Returning false passes the event on, so the EditText still takes focus; ACTION_DOWN only
		// switches back to filter mode.
		this.searchEditText.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent mMotionEvent) {
				if (mMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					typeLinearLayout.setVisibility(View.VISIBLE);
					statusLinearLayout.setVisibility(View.VISIBLE);
					
					noResultTextView.setVisibility(View.GONE);
					resultList.setVisibility(View.GONE);
				}
				return false;
			}
		});
		this.searchImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The panels are hidden even when the search is refused; in that case only a log
				// line is written and the user sees no message.
				typeLinearLayout.setVisibility(View.GONE);
				statusLinearLayout.setVisibility(View.GONE);
				
				if (gameStatusChoosed.equals("")) {
					Log.e(TAG, "请选择游戏状态");
				} else if (gameTypeChoosed.equals("")) {
					Log.e(TAG, "请选择游戏分类");
				} else {
					// A new search always starts at page 1, which replaces the previous results.
					initData(1);
				}
			}
		});
	}

	private void initData(final int page) {
		// The chosen ids are copied up front so this request and its signature use one consistent
		// pair.
		final String gameStatusId = gameStatusChoosed;
		final String gameTypeId = gameTypeChoosed;
		String searchKey = searchEditText.getText().toString();
		// The sign covers the raw keyword and the page as text, in the order action, status, type,
		// key, page; the keyword is URL-encoded only afterwards, for the query string.
		String sign = Tools.getMD5String("b", gameStatusId, gameTypeId,
				searchKey, page + "");
		try {
			searchKey = URLEncoder.encode(searchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = String.format(gameSearchUrl, page, gameStatusId,
				gameTypeId, searchKey, sign);
		Log.e(TAG, "url-->" + url);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						int status = response.optInt("status");
						Log.e(TAG, "status-->" + status);
						if (status == 0) {
							// 成功获取数据
							currentPage = page;
							JSONArray jsonArray = response
									.optJSONArray("gamelist");
							// Page 1 replaces the list; later pages append to it.
							if (page == 1) {
								datas.clear();
							}
							gid = new String[jsonArray.length()];
							Log
									.e(TAG, "length-->" + jsonArray.length());
							// An empty first page shows the no-result text and refreshes the
							// now-cleared list before returning; an empty later page just adds
							// nothing.
							if (jsonArray.length() == 0 && page == 1) {
								// 没有搜索到数据
								noResultTextView.setVisibility(View.VISIBLE);
								gameListAdapter.notifyDataSetChanged();
								return;
							} else {
								resultList.setVisibility(View.VISIBLE);
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject mObject = jsonArray
										.optJSONObject(i);
								String id = mObject.optString("id");
								gid[i] = id;
								String imageUrl = mObject
										.optString("imageurl");
								String gameName = mObject
										.optString("gamename");
								String packageName = mObject
										.optString("packagename");
								String downUrl = mObject
										.optString("downurl");
								String version = mObject
										.optString("version");
								String size = mObject.optString("size");
								String updateTime = mObject
										.optString("updatetime");
								String downCount = mObject
										.optString("downcount");
								String rates = mObject.optString("rates");

								Log.i(TAG, "id-->" + id);
								Log.i(TAG, imageUrl);
								Log.i(TAG, gameName);
								Log.i(TAG, packageName);
								Log.i(TAG, downUrl);
								Log.i(TAG, version);
								Log.i(TAG, size);
								Log.i(TAG, updateTime);
								Log.i(TAG, downCount);
								Log.i(TAG, rates);

								// updatetime is expected to be a numeric string for formatYMD;
								// Long.parseLong throws NumberFormatException on anything else.
								if (!TextUtil.isEmpty(updateTime))
									updateTime = TextUtil.formatYMD(Long
											.parseLong(updateTime));

								// Each JSON entry is copied field by field onto a GameApp; a
								// missing field arrives from optString as an empty string.
								GameApp mData = new GameApp();

								mData.setGameDownloadTimes(downCount);
								mData.setGameName(gameName);
								mData.setGamePhoto(imageUrl);
								mData.setDownLoadUrl(downUrl);
								mData.setPackageName(packageName);
								mData.setGameRate(rates);
								mData.setGameSize(size);
								mData.setGameUpdateTime(updateTime);
								mData.setGameVersion(version);
								mData.setGameId(id);

								datas.add(mData);
							}
						}

						// This also runs for a non-zero status, which leaves datas unchanged and
						// shows no message.
						gameListAdapter.notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a failed request datas and currentPage stay as they were.
						Tools.showToast(mContext, "加载失败");
					}
				});
		mQueue.add(mJsonObjectRequest);
	}
}
