package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.GlobalSharedPerference;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.Tools;

import org.json.JSONObject;

public class AboutGameBoxActivity extends Activity {
	/**
	 * Built lazily on the first positive update result and reused on later checks.
	 */
	private AlertDialog updateAlertDialog;
	private static final String TAG = "AboutGameBoxActivity"; // 调试类
	private TextView versionTextView, copyrightTextView, appNameTextView,
			backTextView, shareTextView;
	private Button checkUpdateButton, adviceButton;

	/**
	 * The single placeholder takes the signature; the update URL takes version, invite value and
	 * signature in that order.
	 */
	private String getInfoUrl = "http://www.gameapi.example/api/aboutapp.php?action=a&sign=%s";
	private String checkUpdateUrl = "http://www.gameapi.example/api/aboutapp.php?action=b&version=%s&inv=%s&sign=%s";
	private RequestQueue mQueue;
	private ProgressDialog mProgressDialog;
	/**
	 * version and appurl are filled only by a successful update response; downloadApp reads
	 * appurl, so a download can only follow a completed check.
	 */
	private String version;
	private String appurl;
	/**
	 * Stays 0 until downloadApp enqueues a request.
	 */
	private long updateDownloadId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去标题
		setContentView(R.layout.activity_about_game_box);
		// The queue is initialised before it is fetched and is shared by both requests on this
		// screen.
		RequestManager.init(getApplicationContext());
		mQueue = RequestManager.getRequestQueue();
		// Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(receiver, filter);
		findViews();
		setListeners();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Must match the registration in onCreate, or the receiver leaks past the activity.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void setListeners() {
		backTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkUpdateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkAppUpdate();
			}
		});
		adviceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutGameBoxActivity.this,
						SuggestActivity.class);
				startActivity(intent);
			}
		});
		shareTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showShare();
			}
		});
	}

	private void findViews() {
		versionTextView = (TextView) findViewById(R.id.acti_about_textView_version);
		backTextView = (TextView) findViewById(R.id.acti_about_textView_back);
		copyrightTextView = (TextView) findViewById(R.id.acti_about_copyright);
		appNameTextView = (TextView) findViewById(R.id.acti_about_textView_app_name);
		shareTextView = (TextView) findViewById(R.id.acti_about_textView_share);
		checkUpdateButton = (Button) findViewById(R.id.acti_about_button_menu_about_check_update);
		adviceButton = (Button) findViewById(R.id.acti_about_button_menu_about_advice);
		versionTextView.setText(getVersion());
	}

	/**
	 * Falls back to "1.0" if the package lookup throws; the same value feeds the signature, the
	 * URL and the version comparison.
	 */
	public String getVersion() {
		String version = "1.0";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {

		}
		return version;
	}

	private void showShare() {
		// 初始化ShareSDK
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(getString(R.string.share));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("示例手游盒子里面有很多很好玩的游戏，大家快来下载！http://www.gamebox.example");
		// imagePath是图片的本地路径，确保SDcard下面存在此张图片
		oks.setImagePath("/sdcard/test.jpg");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://www.gamebox.example");
		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Download-complete broadcasts arrive for every download on the device, hence the id check
	 * below.
	 */
	IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			// Defaults to -1 when the broadcast carries no id.
			long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if(updateDownloadId == downloadApkId){
				Tools.showToast(AboutGameBoxActivity.this, "更新成功");
			}
		}
	};

	/**
	 * When no new version is found, the button is relabelled and made unclickable, so this
	 * activity instance cannot check again.
	 */
	private void showUpdateDialog(boolean hasNewVersion) {
		if (hasNewVersion) {
			if (updateAlertDialog == null) {
				updateAlertDialog = new AlertDialog.Builder(this)
						.setTitle("检测到新版本")
						.setMessage("尊敬的客户，检测到新版本，是否立即更新?")
						.setPositiveButton("现在更新",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The dialog is closed before the download is queued.
										updateAlertDialog.dismiss();
										downloadApp();
									}
								}).setNegativeButton("暂不更新", null).create();
			}
			updateAlertDialog.show();
		} else {
			checkUpdateButton.setText("已经是最新版本");
			checkUpdateButton.setClickable(false);
			Toast.makeText(this, "您目前所使用的已经是最新版本。", Toast.LENGTH_LONG)
					.show();
		}
	}

	private void checkAppUpdate() {
		// Called for its side effect of loading the stored invite code into the static
		// invite_value field read below.
		GlobalSharedPerference.getLocalInviteValue(this);// 获取当前的邀请码数值
		Log.i("spvalueA", GlobalSharedPerference.invite_value);
		String sign = Tools.getMD5String("b",
				GlobalSharedPerference.invite_value + getVersion());
		String url = String.format(checkUpdateUrl, getVersion(),
				GlobalSharedPerference.invite_value, sign);
		// ProgressDialog.show already displays the new dialog; the show call below redisplays it
		// on later checks.
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "检查更新", "正在检查更新...");
		}
		mProgressDialog.show();
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// optInt yields 0 when "status" is missing, so a response without it takes
						// the success branch.
						int status = response.optInt("status");

						mProgressDialog.dismiss();
						if (status == 0) {
							version = response.optString("version");
							appurl = response.optString("appurl");
							// Plain string equality: any version string from the server that
							// differs from the installed one opens the update dialog.
							showUpdateDialog(!version.equals(getVersion()));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the progress dialog closes with no message to the user.
						mProgressDialog.dismiss();
					}
				});
		mQueue.add(mJsonObjectRequest);
	}

	private void downloadApp() {
		DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(appurl));
		String appName = getResources().getString(R.string.app_name);
		// Saved as gamebox.apk in a public external folder named after the app.
		request.setDestinationInExternalPublicDir(appName, "gamebox.apk");
		request.setTitle(appName);
		request.setDescription(appName + "正在更新");
		// Kept so the receiver can tell this download's completion from others.
		updateDownloadId = dm.enqueue(request);
	}

	private void initData() {
		// The info request is signed with the action letter "a" only.
		String sign = Tools.getMD5String("a");
		String url = String.format(getInfoUrl, sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						int status = response.optInt("status");
						if (status == 0) {
							String copyRight = response.optString("copyright");
							copyrightTextView.setText(copyRight);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		mQueue.add(mJsonObjectRequest);
	}
}
