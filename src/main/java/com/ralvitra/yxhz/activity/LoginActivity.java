/*
 * Login screen: it checks that the phone and password fields are filled, then sends both with a
 * signature as a request through the shared Volley queue. A reply with status 0 stores the account
 * in the User singleton, marks it logged in, sets result code 1 and closes the screen. Any other
 * status shows the server's info text as a toast. onCreate initialises User and RequestManager
 * before fetching their instances, so both getters return what was just built. The back button
 * closes the screen, and the recover-password link opens FindBackPwdActivity.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.User;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.TextUtil;
import com.ralvitra.yxhz.util.Tools;

import org.json.JSONObject;

public class LoginActivity extends Activity {
	private Context mContext;
	private EditText phoneEditText;
	private EditText pwdEditText;
	private Button loginButton;
	private View findBackPwdView;
	private View backButton;
	private RequestQueue mQueue;
	private User user;

	/**
	 * Has three %s slots, which login() fills in order with phone, password and sign.
	 */
	private String loginUrl = "http://www.gamesite.example/api/login.php?action=a&phone=%s&pwd=%s&sign=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = getApplicationContext();
		User.init(mContext);
		user = User.getInstance();
		RequestManager.init(mContext);
		mQueue = RequestManager.getRequestQueue();
		setContentView(R.layout.activity_login_layout);
		findViews();
		setClicks();
	}

	private void findViews() {
		phoneEditText = (EditText) findViewById(R.id.acti_login_edittext_phone);
		pwdEditText = (EditText) findViewById(R.id.acti_login_edittext_pwd);
		loginButton = (Button) findViewById(R.id.acti_login_btn);
		findBackPwdView = findViewById(R.id.acti_login_find_back_pwd);
		backButton = findViewById(R.id.acti_login_back_btn);
	}

	private void setClicks() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
			}
		});
		findBackPwdView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, FindBackPwdActivity.class));
			}
		});
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Phone is checked first, so with both fields empty only the phone prompt appears.
				if (TextUtil.isEmpty(phoneEditText)) {
					Tools.showToast(mContext, "请输入手机号");
				} else if (TextUtil.isEmpty(pwdEditText)) {
					Tools.showToast(mContext, "请输入密码");
				} else {
					login();
				}
			}
		});
	}

	private void login() {
		// Declared final because the response listener reads it later to store the account.
		final String phone = phoneEditText.getText().toString();
		String pwd = pwdEditText.getText().toString();
		// The sign covers the action value "a", the phone and the password, the same values that
		// go into the query.
		String sign = Tools.getMD5String("a", phone, pwd);
		String url = String.format(loginUrl, phone, pwd, sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						int status = response.optInt("status");
						// Status 0 means success. Username and phone both take the typed phone
						// number, and the user id and photo URL come from the reply.
						if (status == 0) {
							user.setUsername(phone);
							user.setPhone(phone);
							user.setUserId(response.optString("userid"));
							user.setPhotoUrl(response.optString("face"));
							user.setLogin(true);
							// Result code 1 reaches any caller that started this screen for a
							// result.
							setResult(1);
							finish();
						} else {
							Tools.showToast(mContext, response.optString("info"));
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(mJsonObjectRequest);
	}
}
