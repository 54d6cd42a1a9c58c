/*
 * Shows one game's detail screen. It builds a GameApp from the launching Intent's extras and
 * merges in any download state DownloadManager already holds for it. It then sends two Volley JSON
 * requests: one for the game's info and one for the first page of comments. The info response
 * fills the header, the screenshot strip and the intro page, and sets loaded, which
 * setDownloadButton requires before it touches the download button. That button's label, progress
 * bar and click action follow gameApp's AppStatus, and they are redrawn on resume, after the info
 * arrives and on each "downloadType" broadcast received while the screen is started.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.GameCommentsAdapter;
import com.ralvitra.yxhz.adapter.GameContentPagerAdapter;
import com.ralvitra.yxhz.data.AppStatus;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.data.GameContentCommentsData;
import com.ralvitra.yxhz.db.DownloadManager;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.network.image.ImageCacheManager;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.TextUtil;
import com.ralvitra.yxhz.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameContentActivity extends Activity {

	private static final String TAG = "GameContentActivity";
	/**
	 * Holds the game's id and package from the extras plus its download state; the receiver, the
	 * info callback and every button handler read or update this one object.
	 */
	private GameApp gameApp;
	private String gameId;
	/**
	 * Taken from the "isMine" extra, defaulting to false; when true, findView makes the recharge
	 * button visible.
	 */
	private boolean isMine;
	/**
	 * Taken from the "payurl" extra and opened with an ACTION_VIEW intent when the recharge button
	 * is pressed.
	 */
	private String chargeUrl;

	/**
	 * UI
	 */
	private NetworkImageView gamePhotoImageView;
	private TextView gameNameTextView;
	private TextView gameLanguageTextView;
	private TextView gameRatesTextView;
	private TextView gameStandbyromTextView;
	private TextView gameUpdateTimeTextView;
	private TextView gameVersionTextView;
	private TextView downloadTimes;

	private Button articleButton;
	private Button takeCardButton;
	private Button reChargeButton;
	private Button downloadButton;
	private LinearLayout introLayout, picLayout, commitsLayout;
	private ViewPager mViewPager;
	private TextView returnTextView;
	private View introView, photosView, commitsView;
	private LinearLayout photoLayout;
	private TextView introTextView;
	private ListView mConmentsListView;
	private List<View> viewList;
	private ImageView introCursor, picCursor, commitsCursor;
	private TextView tabIntroTextView, tabPicTextView, tabCommitsTextView;
	private ProgressBar mProgressBar;

	private GameCommentsAdapter mCommentsAdapter;

	/**
	 * Owned by the activity and handed to mCommentsAdapter; the comments callback appends to it
	 * and then notifies the adapter, so the list and adapter must stay the same instance.
	 */
	private List<GameContentCommentsData> mCommentsDatas = new ArrayList<GameContentCommentsData>();

	private RequestQueue mRequestQueue;

	/**
	 * 获取游戏信息地址
	 */
	private String gameInfoUrl = "http://www.gamesite.example/api/showgame.php?action=a&id=%s&sign=%s";
	/**
	 * 获取游戏评论地址
	 */
	private String gameCommentsUrl = "http://www.gamesite.example/api/gamecomments.php?action=a&page=1&gameid=%s&sign=%s";

	/**
	 * Stays false until an info response with status 0 arrives; until then setDownloadButton does
	 * nothing, so the label never shows a size that is still unknown.
	 */
	private boolean loaded = false;

	/**
	 * Registered in onStart and unregistered in onStop, so download updates reach this screen only
	 * while it is started.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (gameApp != null) {
				List<GameApp> appslist = DownloadManager.getInstance()
						.getApps();
				for (GameApp game : appslist) {
					// The loop does not stop at the first match, so every entry equal to gameApp
					// is copied in list order.
					if (game.equals(gameApp))
						gameApp.copyDownloadMsg(game);
				}
				setDownloadButton();
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up download state that changed while the screen was hidden; before the info has
		// loaded this call has no effect.
		setDownloadButton();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_content);
		// The launching Intent must carry extras; getExtras returns null otherwise and the next
		// lines would fail.
		Bundle extra = getIntent().getExtras();
		gameApp = new GameApp();
		gameApp.setGameId(extra.getString("gameId"));
		gameApp.setPackageName(extra.getString("packageName"));
		// 从我的游戏进入时没有 status，按 READY 处理
		AppStatus status = (AppStatus) extra.getSerializable("status");
		gameApp.setStatus(status == null ? AppStatus.READY : status);
		// The key is read exactly as spelled here, so the sender must use the same spelling;
		// getLong gives 0 when the key is absent.
		gameApp.setCurrentProgress(extra.getLong("currntProgress"));
		gameApp.setProgressCount(extra.getLong("progressCount"));
		gameApp.setDownLoadUrl(extra.getString("downloadUrl"));
		gameApp.setFilePath(extra.getString("filePath"));
		gameApp.setGameDownloadTimes(extra.getString("downloadTimes"));
		gameId = gameApp.getGameId();

		isMine = extra.getBoolean("isMine", false);
		chargeUrl = extra.getString("payurl");

		boolean isNewGame = true;

		// If DownloadManager already tracks this game, its stored download state replaces the
		// values from the extras, so a game already queued shows its real progress.
		List<GameApp> appslist = DownloadManager.getInstance().getApps();

		for (GameApp game : appslist) {
			if (game.equals(gameApp)) {
				isNewGame = false;
				gameApp.copyDownloadMsg(game);
			}
		}

		// Order matters: views must be found before tabs and pagers are wired, and initPagers must
		// run before initData, because initData attaches the adapter to the list view created
		// there and the info callback writes into the pager pages.
		mRequestQueue = RequestManager.getRequestQueue();
		RequestManager.init(this);
		findView();
		initTabs();
		initPagers();
		initData();
		setListener();
	}

	private void findView() {
		gamePhotoImageView = (NetworkImageView) findViewById(R.id.game_content_game_photo);
		gameNameTextView = (TextView) findViewById(R.id.game_content_game_name);
		gameLanguageTextView = (TextView) findViewById(R.id.game_content_language_tv);
		gameRatesTextView = (TextView) findViewById(R.id.game_content_rates);
		gameStandbyromTextView = (TextView) findViewById(R.id.game_content_rom_tv);
		gameUpdateTimeTextView = (TextView) findViewById(R.id.game_content_update_time_tv);
		gameVersionTextView = (TextView) findViewById(R.id.game_content_version_tv);
		downloadTimes = (TextView) findViewById(R.id.game_content_download_time_tv);

		articleButton = (Button) findViewById(R.id.game_content_artical_button);
		takeCardButton = (Button) findViewById(R.id.game_content_take_card_button);
		reChargeButton = (Button) findViewById(R.id.game_content_recharge_button);
		downloadButton = (Button) findViewById(R.id.game_content_download_button);
		introLayout = (LinearLayout) findViewById(R.id.game_content_intro_tab);
		picLayout = (LinearLayout) findViewById(R.id.game_content_pic_tab);
		commitsLayout = (LinearLayout) findViewById(R.id.game_content_command_tab);
		mViewPager = (ViewPager) findViewById(R.id.game_content_viewpager);
		returnTextView = (TextView) findViewById(R.id.game_content_textView_back);
		introCursor = (ImageView) findViewById(R.id.game_content_intro_cursor);
		picCursor = (ImageView) findViewById(R.id.game_content_pic_cursor);
		commitsCursor = (ImageView) findViewById(R.id.game_content_commits_cursor);
		tabIntroTextView = (TextView) findViewById(R.id.game_content_intro_text);
		tabPicTextView = (TextView) findViewById(R.id.game_content_pic_text);
		tabCommitsTextView = (TextView) findViewById(R.id.game_content_commits_text);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar_download_game);
		// Only ever shows the recharge button; when isMine is false its visibility stays as the
		// layout defines it.
		if (isMine)
			reChargeButton.setVisibility(View.VISIBLE);
	}

	private void initTabs() {
		introLayout.setOnClickListener(new OnTabClickListener(0));
		picLayout.setOnClickListener(new OnTabClickListener(1));
		commitsLayout.setOnClickListener(new OnTabClickListener(2));
		// Marks the intro tab as pressed at start; the tab text colours and cursors change only
		// through the click and page listeners.
		introLayout.setPressed(true);
	}

	/**
	 * The order of viewList sets the page indices: 0 intro, 1 photos, 2 comments. These must match
	 * the OnTabClickListener indices and the onPageSelected cases.
	 */
	private void initPagers() {
		viewList = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		introView = mInflater.inflate(
				R.layout.item_viewpager_game_content_intro, null);
		photosView = mInflater.inflate(
				R.layout.item_viewpager_game_content_photos, null);
		commitsView = mInflater.inflate(
				R.layout.item_viewpager_game_content_commits, null);

		photoLayout = (LinearLayout) photosView.findViewById(R.id.game_photo);
		introTextView = (TextView) introView
				.findViewById(R.id.game_content_viewpager_intro);
		mConmentsListView = (ListView) commitsView
				.findViewById(R.id.game_content_viewpager_commits);

		viewList.add(introView);
		viewList.add(photosView);
		viewList.add(commitsView);
		mViewPager.setAdapter(new GameContentPagerAdapter(viewList));
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void setListener() {
		reChargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(chargeUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW,
						uri);
				startActivity(intent);
			}
		});
		takeCardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The name and photo URL are read from gameApp at click time, so they carry the
				// info response's values only once that response has arrived.
				Intent i = new Intent(GameContentActivity.this,
						TakeCardActivity.class);
				i.putExtra("gameId", gameApp.getGameId());
				i.putExtra("gameName", gameApp.getGameName());
				i.putExtra("gamePhoto", gameApp.getGamePhotoUrl());
				startActivity(i);
			}
		});
		returnTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		articleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(GameContentActivity.this,
						GameArticleListActivity.class);
				// gameId travels in a Bundle and gameName through putExtra; putExtras merges the
				// Bundle into the same extras, so the target sees both under one set of extras.
				Bundle bundle = new Bundle();
				bundle.putString("gameId", gameApp.getGameId());
				i.putExtra("gameName", gameApp.getGameName());
				i.putExtras(bundle);
				startActivity(i);

			}
		});
	}

	/**
	 * The adapter is attached before the requests are queued so the comments callback always has
	 * an adapter to notify.
	 */
	private void initData() {
		mCommentsAdapter = new GameCommentsAdapter(mCommentsDatas,
				GameContentActivity.this);
		mConmentsListView.setAdapter(mCommentsAdapter);
		initGameInfo();
		initComments();
	}

	private void initGameInfo() {
		// The sign is built from "a" and gameId, the same action value the URL carries; the
		// comments request adds "1" for its fixed page number.
		String sign = Tools.getMD5String("a", gameId);
		// Only the log line is skipped on a null id; the sign and URL are still built with it.
		if (gameId != null)
			Log.i(TAG, "gameId-->" + gameId);
		Log.i(TAG, "sign-->" + sign);
		// The first %s receives the game id and the second the sign.
		String url = String.format(gameInfoUrl, gameId, sign);
		Log.i(TAG, "url-->" + url);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							// Status 0 means success; any other value shows the response's "info"
							// text as a toast instead.
							int status = response.getInt("status");
							if (status == 0) {
								// getString throws JSONException on a missing key, which the catch
								// below swallows. A response lacking any required field therefore
								// leaves the rest of the views unfilled.
								loaded = true;
								String gameName = response
										.getString("gamename");
								String imgUrl = response
										.getString("imgUrl");
								String version = response
										.getString("version");
								String size = response
										.getString("size");
								// updatetime is optional: optString gives an empty string when it
								// is absent, and only a non-empty value is parsed as a long and
								// turned into a year-month-day string.
								String updatetime = response
										.optString("updatetime");
								if (!TextUtil.isEmpty(updatetime)) {
									long updateTimeLong = Long
											.parseLong(updatetime);
									updatetime = TextUtil.formatYMD(updateTimeLong);
								}
								String standbyrom = response
										.getString("standbyrom");
								String language = response
										.getString("language");
								String rates = response
										.getString("rates");
								String comments = response
										.getString("comments");
								String content = response
										.getString("content");

								// Kept on gameApp because setDownloadButton and the take-card and
								// article buttons read them later.
								gameApp.setGameName(gameName);
								gameApp.setGamePhotoUrl(imgUrl);
								gameApp.setGameSize(size);
								Log.i(TAG, gameName);
								Log.i(TAG, imgUrl);
								Log.i(TAG, version);
								Log.i(TAG, size);
								Log.i(TAG, updatetime);
								Log.i(TAG, standbyrom);
								Log.i(TAG, language);
								Log.i(TAG, rates);
								Log.i(TAG, comments);
								Log.i(TAG, content);
								gamePhotoImageView
										.setImageUrl(
												imgUrl,
												ImageCacheManager.getInstance()
														.getImageLoader());
								gameNameTextView.setText(gameName);
								gameLanguageTextView.setText(language);

								gameRatesTextView.setText(rates); // 等级
								gameStandbyromTextView.setText(standbyrom);
								gameVersionTextView.setText(version);
								gameUpdateTimeTextView.setText(updatetime);// 时间
								// setDownloadButton runs a few lines below with loaded already
								// true, so this label is replaced by one matching the current
								// status.
								downloadButton.setText("下载（" + size + "MB)");
								// The download count comes from the launching extras, not from
								// this response.
								downloadTimes
										.setText(gameApp.getGameDownloadTimes());
								setDownloadButton();

								// gameimages is optional; each element is an object whose imgurl
								// is loaded into a new NetworkImageView appended to the photo
								// page, e.g. three entries give three images in array order.
								JSONArray ja = response
										.optJSONArray("gameimages");
								if (ja != null) {
									Log.e("123", "--11--" + ja.length());
									for (int i = 0; i < ja.length(); i++) {
										JSONObject jo = (JSONObject) ja.get(i);
										NetworkImageView niv = new NetworkImageView(
												GameContentActivity.this);
										niv.setImageUrl(
												jo.optString("imgurl"),
												ImageCacheManager.getInstance()
														.getImageLoader());
										photoLayout.addView(niv);
									}
								}

								// The intro page shows the raw content text from the response.
								introTextView.setText(content);
							} else {
								Tools.showToast(getApplicationContext(),
										response.optString("info"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		mRequestQueue.add(mJsonObjectRequest);
	}

	/**
	 * 游戏评论
	 */
	private void initComments() {
		// The trailing "1" matches the page=1 fixed in gameCommentsUrl.
		String sign = Tools.getMD5String("a", gameId, "1");
		String commentUrl = String.format(gameCommentsUrl, gameId, sign);
		JsonObjectRequest mObjectRequest = new JsonObjectRequest(commentUrl,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						try {
							// Unlike the info request, status is read as a string; org.json's
							// getString coerces numbers, so both 0 and "0" pass the check below.
							String status = response.getString("status");
							android.util.Log.e("123", "------>" + status);
							String info = response.optString("info");
							android.util.Log.e("123", info);
							if (status.equals("0")) {
								// The comments value is read as text and parsed again into a
								// JSONArray; for an array value, getString yields its JSON text,
								// which parses back to the same array.
								String comments = response.getString("comments");
								JSONArray mArray = new JSONArray(comments);
								int size = mArray.length();
								for (int i = 0; i < size; i++) {
									GameContentCommentsData mCommentsData = new GameContentCommentsData();
									JSONObject mObject = (JSONObject) mArray
											.get(i);
									mCommentsData
											.setId(mObject.getString("id"));
									mCommentsData.setFaceUrl(mObject
											.getString("faceurl"));
									mCommentsData.setAddTime(mObject
											.getString("addtime"));
									mCommentsData.setName(mObject
											.getString("name"));
									mCommentsData.setContent(mObject
											.getString("content"));
									mCommentsDatas.add(mCommentsData);
								}
								mCommentsAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs outside the try, so the adapter is refreshed even after a parse
						// failure, showing whatever entries were appended before the exception,
						// e.g. two of five.
						mCommentsAdapter.notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		mRequestQueue.add(mObjectRequest);
	}

	/**
	 * Switches the pager to a fixed page index, 0 to 2, and restyles the three tab headers to
	 * match.
	 */
	public class OnTabClickListener implements View.OnClickListener {
		private int index = 0;

		public OnTabClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View arg0) {
			// The Handler is created on the UI thread during the click, so this work runs on a
			// later pass of the UI message loop rather than inside the click callback.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					// ViewPager calls onPageSelected only when the page actually changes, so the
					// styling here also covers tapping the tab of the page already shown.
					mViewPager.setCurrentItem(index);
					switch (index) {
					case 0:
						tabIntroTextView.setTextColor(Color
								.parseColor("#48BF17"));
						tabPicTextView.setTextColor(Color.parseColor("#000000"));
						tabCommitsTextView.setTextColor(Color
								.parseColor("#000000"));
						introCursor.setVisibility(View.VISIBLE);
						picCursor.setVisibility(View.INVISIBLE);
						commitsCursor.setVisibility(View.INVISIBLE);
						break;

					case 1:
						tabIntroTextView.setTextColor(Color
								.parseColor("#000000"));
						tabPicTextView
								.setTextColor(Color.parseColor("#48BF17"));
						tabCommitsTextView.setTextColor(Color
								.parseColor("#000000"));
						introCursor.setVisibility(View.INVISIBLE);
						picCursor.setVisibility(View.VISIBLE);
						commitsCursor.setVisibility(View.INVISIBLE);
						break;
					case 2:
						tabIntroTextView.setTextColor(Color
								.parseColor("#000000"));
						tabPicTextView.setTextColor(Color.parseColor("#000000"));
						tabCommitsTextView.setTextColor(Color
								.parseColor("#48BF17"));
						introCursor.setVisibility(View.INVISIBLE);
						picCursor.setVisibility(View.INVISIBLE);
						commitsCursor.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * 设置下载按钮字样与游戏Status相同
	 */
	private void setDownloadButton() {
		// Does nothing before the info response; afterwards the label, progress bar and click
		// action are rebuilt from gameApp's current status.
		if (loaded) {
			mProgressBar.setVisibility(View.INVISIBLE);
			// WAITING and DELETE have no case here, so for them the label and progress bar keep
			// whatever they last showed.
			switch (gameApp.getStatus()) {
			case READY:
				downloadButton.setText("下载(" + gameApp.getGameSize() + "MB)");
				break;
			case START:
			case DOWNLOADING:
				downloadButton.setText("暂停");
				mProgressBar.setVisibility(View.VISIBLE);
				// While downloading, the raw progress values are shown, with progressCount as the
				// maximum, both narrowed to int.
				mProgressBar.setProgress((int) gameApp.getCurrentProgress()
						.longValue());
				mProgressBar.setMax((int) gameApp.getProgressCount().longValue());
				break;
			case SUCCESS:
				downloadButton.setText("启动");
				break;
			case PAUSE:
				downloadButton.setText("继续");
				// While paused, a percentage is shown instead: for example, 250 of 1000 gives p =
				// 0.25, shown as 25 of a maximum of 100.
				double p = ((double) gameApp.getCurrentProgress() / gameApp
						.getProgressCount());
				mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress((int) (p * 100));
				mProgressBar.setMax(100);
				break;
			case INSTALL:
				downloadButton.setText("安装");
				break;
			case OPEN:
				downloadButton.setText("启动");
				break;
			case FAIL:
				downloadButton.setText("下载(" + gameApp.getGameSize() + "MB)");
				break;
			}
			// A fresh listener replaces the old one on every call; it reads the status when
			// clicked, not when it was set.
			downloadButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (gameApp.getStatus()) {
					// These statuses queue a new task and refresh DownloadManager; the label is
					// not changed here but on a later setDownloadButton call, such as from the
					// receiver or onResume.
					case READY:
					case FAIL:
					case PAUSE:
					case WAITING:
					case DELETE:
						DownloadManager.getInstance().newTask(gameApp);
						DownloadManager.getInstance()
								.refreshDownLoadInfo();

						break;
					case START:
					case DOWNLOADING:
						DownloadManager.getInstance()
								.stopTask(gameApp);
						DownloadManager.getInstance()
								.refreshDownLoadInfo();
						// The label switches to continue at once, without waiting for a later
						// status update.
						downloadButton.setText("继续");
						break;
					// A click in SUCCESS does nothing, although the label offers to launch.
					case SUCCESS:
						break;
					case INSTALL:
						// If the APK file is gone, the user is told so and the status returns to
						// READY; the label follows on the next setDownloadButton call.
						if (gameApp.getApkFile() != null)
							Tools.installApp(GameContentActivity.this,
									gameApp.getApkFile());
						else {
							Toast.makeText(GameContentActivity.this, "APK安装包丢失！",
									Toast.LENGTH_SHORT).show();
							gameApp.setStatus(AppStatus.READY);
						}
						break;
					case OPEN:
						// 启动失败时提示该APP未安装
						if (!Tools.launchApp(GameContentActivity.this,
								gameApp.getPackageName()))
							Toast.makeText(GameContentActivity.this, "您还未安装这个APP",
									Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
		}
	}

	@Override
	protected void onStart() {
		// Paired with the unregister in onStop, so the receiver is registered exactly once for
		// each start.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("downloadType");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		unregisterReceiver(mBroadcastReceiver);
		super.onStop();
	}

	/**
	 * Restyles the tab headers when the user swipes between pages, using the same colours and
	 * cursors as OnTabClickListener; only onPageSelected does any work.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				tabIntroTextView.setTextColor(Color.parseColor("#48BF17"));
				tabPicTextView.setTextColor(Color.parseColor("#000000"));
				tabCommitsTextView.setTextColor(Color.parseColor("#000000"));
				introCursor.setVisibility(View.VISIBLE);
				picCursor.setVisibility(View.INVISIBLE);
				commitsCursor.setVisibility(View.INVISIBLE);
				break;
			case 1:
				tabIntroTextView.setTextColor(Color.parseColor("#000000"));
				tabPicTextView.setTextColor(Color.parseColor("#48BF17"));
				tabCommitsTextView.setTextColor(Color.parseColor("#000000"));
				introCursor.setVisibility(View.INVISIBLE);
				picCursor.setVisibility(View.VISIBLE);
				commitsCursor.setVisibility(View.INVISIBLE);
				break;
			case 2:
				tabIntroTextView.setTextColor(Color.parseColor("#000000"));
				tabPicTextView.setTextColor(Color.parseColor("#000000"));
				tabCommitsTextView.setTextColor(Color.parseColor("#48BF17"));
				introCursor.setVisibility(View.INVISIBLE);
				picCursor.setVisibility(View.INVISIBLE);
				commitsCursor.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	}

}
