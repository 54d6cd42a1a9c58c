/*
 * Shows one message's title, content and time from the launching intent's extras, and marks that
 * message read in messageData.db using the id extra. The extra keys must match the ones
 * MessageActivity puts.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.db.MessageDataBaseHelper;

/**
 * 消息详情
 */
public class MessageDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_detail);
		// getExtras returns null when the intent has no extras, and the reads below would then
		// fail.
		Bundle extras = getIntent().getExtras();
		((TextView) findViewById(R.id.message_detail_title)).setText(extras.getString("title"));
		((TextView) findViewById(R.id.message_detail_content)).setText(extras.getString("content"));
		((TextView) findViewById(R.id.message_detail_time)).setText(extras.getString("addTime"));
		// Marks the message read here as well, so opening the detail screen by itself is enough to
		// update the database.
		new MessageDataBaseHelper(getApplication(), "messageData.db", null, 1).updateRead(extras.getString("id"), 1);
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
