/*
 * Recovers a forgotten password by phone number. One button requests a verification code and
 * starts a 60-second resend lock, and another submits the phone number with the code. The
 * countdown runs on a java.util.Timer whose task posts message 999 each second to a Handler
 * created with the activity. That handler updates the button and decrements the shared time field.
 * onPause saves the lock's expiry time to SharedPreferences and cancels the timer, and onResume
 * restarts the countdown from the seconds left, so leaving the screen does not clear the lock.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FindBackPwdActivity extends Activity {
	private Context mContext;
	private EditText userNameEditText;
	private EditText vertifyCodeEditText;
	private Button getVertifyCodeButton;
	private Button sendButton;
	
	private View backButton;
	
	private RequestQueue mQueue;
	
	private Timer timer;
	
	private String sendVertifyCodeUrl = "http://www.gamesite.example/api/login.php?action=b&phone=%s&sign=%s";
	private String sendPasswordUrl = "http://www.gamesite.example/api/login.php?action=b&phone=%s&code=%s&sign=%s";
	
	/**
	 * Seconds left on the resend lock. It is set by startCountDown, decremented only in the
	 * handler, and read by onPause.
	 */
	private int time = 0;
	
	private static final String TAG_HISTORY = "history";//SP存储的组名
	private static final String TAG_AVAILABLE_TIME = "availableTime";//验证码 到期可用时间
	private static final String TAG_INTERRUPTED = "interrupted";//验证码计时 是否被中断
	
	@Override
	public void onPause() {
		// Worked example: pausing with time 45 at clock T ms stores T+45000. Resuming 10 s later
		// computes (T+45000-(T+10000))/1000 = 35 and restarts at 35.
		if (time > 1 && time < 60) {//有剩余时间且小于(1分钟)
			getSharedPreferences(TAG_HISTORY, MODE_PRIVATE).edit()
				.putBoolean(TAG_INTERRUPTED, true)//变为打断状态
				.putLong(TAG_AVAILABLE_TIME, Calendar.getInstance().getTimeInMillis()+time*1000)//到期可用时间,单位:毫秒
				.commit();
		} else {
			// When no countdown is running, the flag is cleared so that onResume does not restart
			// an old lock.
			getSharedPreferences(TAG_HISTORY, MODE_PRIVATE).edit()
				.putBoolean(TAG_INTERRUPTED, false)//恢复非中断状态
				.commit();
		}
		// Cancelling stops the ticks while the screen is hidden, and onResume creates a new timer
		// if time remains.
		if (timer != null) {// 销毁timer
			timer.cancel();
			timer = null;
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		boolean isInterrupted = getSharedPreferences(TAG_HISTORY, MODE_PRIVATE).getBoolean(TAG_INTERRUPTED, false);//如果没有,默认false
		if (isInterrupted) {//如果是被打断了
			long availableTime = getSharedPreferences(TAG_HISTORY, MODE_PRIVATE).getLong(TAG_AVAILABLE_TIME, 0);//单位: ms  到期可用时间
			// Integer division truncates, so 35.8 s left becomes 35.
			int detalTime = (int) ((availableTime - Calendar.getInstance().getTimeInMillis())/1000);//距到期还剩多少秒
			
			// If the saved time has already passed, nothing restarts and the button keeps its
			// clickable default.
			if (detalTime > 0) {//如果验证码 还有可用的剩余时间
				startCountDown(detalTime);
			}
		}
		
		super.onResume();
	}
	
	/**
	 * The Handler is created with the activity, so its messages run on the main thread where the
	 * button may be changed. The Timer's own thread only posts the messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 999) {
				
				// time-- shows the current value and then decrements it. Starting from 60, the
				// button reads 60 down to 1 and unlocks on the tick that leaves time at 0, about
				// 59 s after the start.
				getVertifyCodeButton.setText(String.format(
						"%d秒后重发", time--));
				getVertifyCodeButton.setClickable(false);
				
				if (time == 0) {
					timer.cancel();
					getVertifyCodeButton.setClickable(true);
					getVertifyCodeButton.setText("发送验证码");
				}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = getApplicationContext();
		User.init(mContext);
		RequestManager.init(mContext);
		mQueue = RequestManager.getRequestQueue();
		setContentView(R.layout.activity_find_back_pwd);
		findViews();
		setClicks();
	}

	private void findViews() {
		userNameEditText = (EditText) findViewById(R.id.acti_find_back_edittext_phone);
		vertifyCodeEditText = (EditText) findViewById(R.id.acti_find_back_edittext_vertify_code);
		getVertifyCodeButton = (Button) findViewById(R.id.acti_find_back_button_vertify_code);
		sendButton = (Button) findViewById(R.id.acti_find_back_button_send);
		backButton = findViewById(R.id.acti_find_back_pwd_back_btn);
		
	}
	
	/**
	 * 验证码倒计时
	 * 
	 * @param secondTime
	 *            ： 剩余秒数
	 */
	private void startCountDown(int secondTime) {
		time = secondTime;
		timer = new Timer();
		// With a delay of 0 and a period of 1000 ms, the first tick fires at once, so the button
		// locks immediately.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 999;
				handler.sendMessage(msg);
			}
		}, 0, 1000);
	}
	private void setClicks() {
		
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FindBackPwdActivity.this.finish();
			}
		});
		getVertifyCodeButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the countdown runs the button is not clickable, so a new code cannot be
				// requested until the lock ends.
				if (TextUtil.isEmpty(userNameEditText)) {
					Tools.showToast(mContext, "请输入手机号");
				}else{
					sendVertifyCode();
					// The countdown starts without waiting for the response, so it runs even if
					// the send request fails.
					startCountDown(60);
				}
			}
		});
		sendButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtil.isEmpty(userNameEditText)) {
					Tools.showToast(mContext, "请输入手机号");
				}else if (TextUtil.isEmpty(vertifyCodeEditText)) {
					Tools.showToast(mContext, "请输入验证码");
				}else{
					sendPassword();
				}
			}
		});
	}
	
	private void sendPassword() {
		String phone = userNameEditText.getText().toString();
		String vertifyCode = vertifyCodeEditText.getText().toString();
		// The signature covers action "b", then code, then phone, which is the reverse of the URL
		// order.
		String sign = Tools.getMD5String("b", vertifyCode,phone);
		String url = String.format(sendPasswordUrl, phone,vertifyCode,sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A missing or non-numeric status reads as 0 and shows the success toast.
						// Any other value shows the server's info text.
						int status = response.optInt("status");
						if (status == 0) {
							Tools.showToast(mContext, "找回成功");
						}else{
							Tools.showToast(mContext, response.optString("info"));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.showToast(mContext, "请连接网络！");
					}
				});
		mQueue.add(mJsonObjectRequest);
	}
	
	private void sendVertifyCode() {
		String phone = userNameEditText.getText().toString();
		// sendPassword uses the same action letter. Only the extra code field and its place in the
		// signature tell the two requests apart.
		String sign = Tools.getMD5String("b", phone);
		String url = String.format(sendVertifyCodeUrl, phone,sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						int status = response.optInt("status");
						if (status == 0) {
							Tools.showToast(mContext, "已发送");
						}else{
							Tools.showToast(mContext, response.optString("info"));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.showToast(mContext, "请连接网络！");
					}
				});
		mQueue.add(mJsonObjectRequest);
	}
	
}
