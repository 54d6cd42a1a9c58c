/*
 * Turns local broadcasts with action MY_BROADCAST, such as those PollService sends, into a
 * Message. The Message carries a MyMessage built from the extras content, addtime, title and id,
 * with what set to PollService.MESSAGE. The Message goes to an optional listener. Nothing arrives
 * until register is called, and it registers through LocalBroadcastManager, so only broadcasts
 * from within the app are delivered.
 */
package com.ralvitra.yxhz.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvitra.yxhz.entity.MyMessage;
import com.ralvitra.yxhz.service.PollService;

public class MessageReceiver extends BroadcastReceiver{
    private ReceiverListener mListener;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		MyMessage myMessage = new MyMessage(bundle.getString("content"),bundle.getString("addtime"),
				bundle.getString("title"),bundle.getString("id"));
		Message message = new Message();
		message.obj = myMessage;
		message.what = PollService.MESSAGE;
		// With no listener set, the built message is dropped.
		if(mListener != null){
			mListener.dealMessage(message);
		}
	}
	
	public ReceiverListener getmListener() {
		return mListener;
	}
	public void setmListener(ReceiverListener mListener) {
		this.mListener = mListener;
	}
	
	public void register(Context context){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.MY_BROADCAST");
		LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
	}

	public interface ReceiverListener{
		
		void dealMessage(Message message);
	}
}
