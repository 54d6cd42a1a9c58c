/*
 * Splash screen that waits 2 seconds and, if the network is up, asks a remote endpoint whether to
 * continue. On status "0" it opens the guide on first launch and the main screen otherwise,
 * recording the first launch in the "history" preferences. Any other status, a request error or no
 * connectivity closes the screen. onDestroy drops the pending delayed task and the tagged request,
 * so neither runs against a destroyed activity.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.GlobalSharedPerference;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.Tools;

import org.json.JSONObject;

public class WelcomeActivity extends Activity{
	private SharedPreferences sharedPreference;
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPreference = getSharedPreferences("history", Context.MODE_PRIVATE);// 实例化SharedPreferences对象

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(Tools.isNetworkAvailable(WelcomeActivity.this)){
					//根据a.php返回值判断是否控制跳转至引导页
					JsonObjectRequest jsonObjectRequest = new JsonObjectRequest("http://www.launchcheck.example/json/api/a.php",
							null,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									if(response.optString("status").equals("0")) {
										Intent intent;
										// A stored value of true means the app has been opened
										// before; the default false marks a first launch.
										boolean launchedBefore = sharedPreference.getBoolean("firstLaunch", false);//读取SharedPreferences里的是否第一次打开，如木有打开过返回false
										if (!launchedBefore) {
											intent = new Intent(WelcomeActivity.this, GuideActivity.class);//若第一次打开该APP，则跳转至引导页
											// Written before the guide starts, so the next launch
											// goes to the main screen even if the guide is left
											// early.
											sharedPreference.edit().putBoolean("firstLaunch", true).commit();
										}else {
											intent = new Intent(WelcomeActivity.this, MainActivity.class);//否则跳转至主页
										}
										startActivity(intent);
										WelcomeActivity.this.finish();
									}else {
										WelcomeActivity.this.finish();
									}
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(WelcomeActivity.this, "请连接网络！", Toast.LENGTH_SHORT).show();
									WelcomeActivity.this.finish();
								}
							}
					);
					// Tagged so that onDestroy's cancelAll(this) can drop it.
					jsonObjectRequest.setTag(WelcomeActivity.this);
					RequestManager.getRequestQueue().add(jsonObjectRequest);
				}else{
					Toast.makeText(WelcomeActivity.this, "请连接网络！", Toast.LENGTH_SHORT).show();
					WelcomeActivity.this.finish();
				}
				// Runs in every branch, even after finish, and loads the stored invite value into
				// a static field.
				GlobalSharedPerference.getLocalInviteValue(WelcomeActivity.this);
				Log.i("spvalueA", GlobalSharedPerference.invite_value);
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, including the 2-second runnable.
		mHandler.removeCallbacksAndMessages(null);
		RequestManager.getRequestQueue().cancelAll(this);
		super.onDestroy();
	}
}
