/*
 * Collects feedback (phone, email and message) and sends it as one signed GET request to the
 * feedback endpoint. onCreate prepares the shared request queue and the User instance before
 * findViews, which fills the phone field with the username when the user is logged in. The send
 * button checks the three fields in turn and, when the server accepts the request, thanks the user
 * and closes the screen.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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

public class SuggestActivity extends Activity {

	private static final String TAG = "SuggestActivity";

	private EditText emailEditText, phoneEditText, suggestEditText;
	private Button sendButton;

	/**
	 * Filled in the order phone, content, mail, sign, which is not the order the sign is computed
	 * in.
	 */
	private String suggestUrl = "http://www.gamesite.example/api/feedback.php?action=a&phone=%s&content=%s&mail=%s&sign=%s";

	private RequestQueue requestQueue;

	private View back;

	private Context mContext;
	
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mContext = getApplicationContext();
		RequestManager.init(mContext);
		this.requestQueue = RequestManager.getRequestQueue();
		
		// User.init must run before getInstance, and both must run before findViews, because it
		// reads user.isLogin().
		User.init(mContext);
		user = User.getInstance();

		setContentView(R.layout.activity_suggest_layout);

		findViews();
		setClicks();

	}

	private void findViews() {
		this.emailEditText = (EditText) findViewById(R.id.acti_suggest_edittext_email);
		this.phoneEditText = (EditText) findViewById(R.id.acti_suggest_edittext_phone);
		this.suggestEditText = (EditText) findViewById(R.id.acti_suggest_edittext);
		this.sendButton = (Button) findViewById(R.id.acti_suggest_btn);
		this.back = findViewById(R.id.acti_login_back_btn);
		
		if (user.isLogin()) {
			phoneEditText.setText(user.getUsername());
		}
	}

	private void setClicks() {
		this.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SuggestActivity.this.finish();
			}
		});
		this.sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks stop at the first empty field, so each press shows at most one toast,
				// in the order phone, email, message.
				if (TextUtil.isEmpty(phoneEditText)) {
					Tools.showToast(mContext, "手机号不能为空");
				} else if (TextUtil.isEmpty(emailEditText)) {
					Tools.showToast(mContext, "邮箱地址不能为空");
				} else if (TextUtil.isEmpty(suggestEditText)) {
					Tools.showToast(mContext, "请输入您的意见");
				} else {
					String content = suggestEditText.getText().toString();
					String mail = emailEditText.getText().toString();
					String phone = phoneEditText.getText().toString();
					// The sign covers the raw values in the order action, content, mail, phone;
					// URL encoding happens only afterwards, for the query string.
					String sign = Tools.getMD5String("a", content, mail, phone);
					content = Tools.urlEncode(content);
					Log.i(TAG, phone);
					Log.i(TAG, content);
					Log.i(TAG, mail);
					Log.i(TAG, sign);

					String url = String.format(suggestUrl, Tools.urlEncode(phone), content,
							Tools.urlEncode(mail), sign);
					Log.i(TAG, url);

					JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
							url, null, new Response.Listener<JSONObject>() {

								@Override
								public void onResponse(JSONObject response) {
									int status = response.optInt("status");
									Log.i(TAG, status + "");
									// Status 0 means the feedback was accepted; any other status
									// appends the server's info text to the failure toast and
									// keeps the screen open for another try.
									if (status == 0) {
										// 提交成功
										Tools.showToast(mContext,
												"感谢您的意见");
										SuggestActivity.this
												.finish();
									} else {
										Tools.showToast(mContext,
												"意见反馈失败"
														+ response
																.optString("info"));
									}
									emailEditText.setEnabled(true);
									suggestEditText.setEnabled(true);
								}
							}, new Response.ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									// A network or parse failure leaves the form untouched, so the
									// user can press send again.
									Tools.showToast(mContext, "意见反馈失败");
								}
							});
					requestQueue.add(mJsonObjectRequest);
				}
			}
		});
	}
}
