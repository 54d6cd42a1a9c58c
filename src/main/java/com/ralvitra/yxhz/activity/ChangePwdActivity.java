/*
 * Lets a signed-in user change their password. A button handler checks that the old, new and
 * confirmation fields are filled in and that new and confirmation match. It then builds a signed
 * GET URL from the stored username and both passwords and queues it as a Volley JSON request.
 * onCreate must initialize RequestManager and User before it fetches their shared instances, and
 * must set the layout before findViews looks up widgets. The response status decides whether the
 * screen closes or shows the server's message.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.Context;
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

public class ChangePwdActivity extends Activity {
	private Context mContext;
	private EditText oldPwdEditText;
	private EditText newPwdEditText;
	private EditText confirmPwdEditText;
	private Button   sendButton;
	private RequestQueue mRequestQueue;
	private User user;
	/**
	 * Placeholders are filled in order: phone, old password, new password, signature. Only the two
	 * passwords are URL-encoded before substitution.
	 */
	private String changeUrl = "http://www.gamesite.example/api/login.php?action=e&phone=%s&oldpwd=%s&newpwd=%s&sign=%s";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which the platform
		// enforces by throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = getApplicationContext();
		// init runs before getRequestQueue so that the shared queue exists when it is fetched.
		RequestManager.init(mContext);
		mRequestQueue = RequestManager.getRequestQueue();
		// The same init-then-getInstance order applies to the user singleton.
		User.init(mContext);
		user = User.getInstance();
		setContentView(R.layout.activity_change_pwd);
		findViews();
		setClicks();
	}

	private void findViews() {
		oldPwdEditText = (EditText) findViewById(R.id.acti_change_pwd_edittext_old_pwd);
		newPwdEditText = (EditText) findViewById(R.id.acti_change_pwd_edittext_new_pwd);
		confirmPwdEditText = (EditText) findViewById(R.id.acti_change_pwd_edittext_phone_confirm_new_pwd);
		sendButton = (Button) findViewById(R.id.acti_change_pwd_btn);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChangePwdActivity.this.finish();
			}
		});
	}

	private void setClicks() {
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The checks run in field order, so each click reports only the first empty field.
				if (TextUtil.isEmpty(oldPwdEditText)) {
					Tools.showToast(mContext, "请输入旧密码");
				}else if(TextUtil.isEmpty(newPwdEditText)){
					Tools.showToast(mContext, "请输入新密码");
				}else if(TextUtil.isEmpty(confirmPwdEditText)){
					Tools.showToast(mContext, "请确认新密码");
				}else{
					String oldPwd = oldPwdEditText.getText().toString();
					String newPwd = newPwdEditText.getText().toString();
					// The comparison happens only once all three fields are non-empty, and a
					// mismatch stops before any request is built.
					if (!newPwd.equals(confirmPwdEditText.getText().toString())) {
						Tools.showToast(mContext, "新密码两次输入不一致");
					}else{
						String phone = user.getUsername();
						// The signature takes the raw, unencoded values in the order action, new,
						// old, phone, which differs from the URL order. Changing either order
						// changes the signature.
						String sign = Tools.getMD5String("e",newPwd,oldPwd,phone);
						String url = String.format(changeUrl, phone,Tools.urlEncode(oldPwd),Tools.urlEncode(newPwd),sign);
						JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, 
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// optInt yields 0 when status is missing or non-numeric,
										// and that takes the success branch.
										int status = response.optInt("status");
										String info = response.optString("info");
										
										if (status == 0) {
											Tools.showToast(mContext, "密码修改成功");
											finish();
										}else {
											Tools.showToast(mContext, info);
										}
									}
								}, 
								new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										// Every Volley failure, including timeouts and HTTP
										// errors, shows the same connect-to-network toast.
										Tools.showToast(mContext, "请连接网络！");
									}
								});
						mRequestQueue.add(mJsonObjectRequest);
					}
				}
			}
		});
	}
}
