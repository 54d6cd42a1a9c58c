/*
 * Lists the messages stored in messageData.db with their read flags, and lets the user open, mark
 * read and delete them. mMessages and the adapter's getBools selection list are parallel, and
 * every add or remove on one is matched on the other at the same index. The MessageReceiver
 * registered in initData appends messages that arrive while the screen is open, and onDestroy
 * unregisters it. A long press enters delete mode. The delete button removes the checked rows from
 * the list and the database, then leaves that mode.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.MessageListViewAdapter;
import com.ralvitra.yxhz.db.MessageDataBaseHelper;
import com.ralvitra.yxhz.entity.MyMessage;
import com.ralvitra.yxhz.receiver.MessageReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MessageActivity extends Activity {
	private ListView mListView;
	private Button mDeleteButton;
	private MessageListViewAdapter mAdapter;
	private List<MyMessage> mMessages = new ArrayList<MyMessage>();
	private MessageDataBaseHelper mDb;
	private MessageReceiver mReceiver = new MessageReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message);
		findViews();
		initData();
		setClicks();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.message_listview);
		mListView.setEmptyView(findViewById(R.id.message_empty));
		mDeleteButton = (Button) findViewById(R.id.message_delete);
	}

	private void initData() {
		mDb = new MessageDataBaseHelper(getApplication(), "messageData.db", null, 1);
		mAdapter = new MessageListViewAdapter(this, mMessages);
		mDb.inquireAll(mMessages, mAdapter.getBools());
		mListView.setAdapter(mAdapter);
		// 打开时收到的新消息直接加入列表
		mReceiver.setmListener(new MessageReceiver.ReceiverListener() {

			@Override
			public void dealMessage(Message message) {
				// A new message starts unselected. Adding its flag keeps the two lists the same
				// length for the delete loop.
				mMessages.add((MyMessage) message.obj);
				mAdapter.getBools().add(false);
				mAdapter.notifyDataSetChanged();
			}
		});
		mReceiver.register(this);
	}

	private void setClicks() {
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyMessage m = mMessages.get(position);
				// Sets the read flag to 1 in the database and in the list. The row is replaced by
				// a copy built with read set to 1.
				mDb.updateRead(m.getId(), 1);
				mMessages.set(position, new MyMessage(m.getContent(), m.getTime(), m.getTitle(), m.getId(), 1));
				mAdapter.notifyDataSetChanged();
				// MessageDetailActivity reads these four keys.
				Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
				intent.putExtra("id", m.getId());
				intent.putExtra("title", m.getTitle());
				intent.putExtra("content", m.getContent());
				intent.putExtra("addTime", m.getTime());
				startActivity(intent);
			}
		});
		// 长按进入删除模式
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mAdapter.setDelete(true);
				mDeleteButton.setVisibility(View.VISIBLE);
				mAdapter.notifyDataSetChanged();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
		mDeleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Boolean> bools = mAdapter.getBools();
				// 从后往前删除，避免下标错位
				for (int i = mMessages.size() - 1; i >= 0; i--) {
					// Example: with rows 0..3 and rows 1 and 3 checked, row 3 is removed first and
					// row 1 is still at index 1 when it is reached.
					if (bools.get(i)) {
						// remove returns the message, which is then deleted from the database.
						mDb.delete(mMessages.remove(i));
						bools.remove(i);
					}
				}
				mAdapter.setDelete(false);
				mDeleteButton.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
