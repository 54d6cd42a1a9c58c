package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ListView;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.DownloadManagerAdapter;

/**
 * Shows the download list through DownloadManagerAdapter and redraws it on each "downloadType"
 * broadcast while the activity is started, and again on each resume. The receiver is registered in
 * onStart and unregistered in onStop, so each registration is paired with one removal. Broadcasts
 * sent while the activity is stopped are not received, and the onResume refresh picks up whatever
 * changed in that time.
 */
public class DownloadManagerActivity extends Activity {
	
	private View back;
	private ListView mListView;
	private View emptyView;
	private DownloadManagerAdapter mAdapter;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onStart() {
		IntentFilter myIntentFilter = new IntentFilter();
		// The action string must match the one the broadcaster uses, or onReceive never fires.
		myIntentFilter.addAction("downloadType");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Unregistering here mirrors the registration in onStart, so the receiver is never left
		// registered after the activity stops.
		unregisterReceiver(mBroadcastReceiver);
		super.onStop();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_download_manager);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On return to the screen, redrawing shows changes that were made while the receiver was
		// unregistered.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void initViews(){
		back = findViewById(R.id.acti_game_download_textView_back);
		mListView = (ListView) findViewById(R.id.listView_download_manager);
		// ListView swaps in this view whenever the adapter reports zero items.
		mListView.setEmptyView(findViewById(R.id.empty_view));
		mAdapter = new DownloadManagerAdapter(this);
		mListView.setAdapter(mAdapter);
		
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
