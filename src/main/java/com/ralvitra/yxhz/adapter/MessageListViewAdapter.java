/*
 * Shows MyMessage rows with content, time, a watch button hidden once the message is read, and a
 * checkbox visible only while isDelete is set. Checked states live in the parallel bools list,
 * indexed by row position and exposed through getBools and setBools so the caller can read which
 * messages were selected.
 */
package com.ralvitra.yxhz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.entity.MyMessage;

import java.util.ArrayList;
import java.util.List;

public class MessageListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	
	//存放值的list
	private List<MyMessage> messages=new ArrayList<MyMessage>();
	private boolean isDelete;
	/**
	 * Must hold an entry for every message position, since getView reads and the checkbox listener
	 * writes bools at the row's position; a shorter list makes those calls throw.
	 */
	private List<Boolean> bools=new ArrayList<Boolean>();
	
	
	public List<Boolean> getBools() {
		return bools;
	}
	public void setBools(List<Boolean> bools) {
		this.bools = bools;
	}
	public MessageListViewAdapter(Context mContext, List<MyMessage> messages) {
		super();
		this.messages=messages;
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageViewHolder mHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_activity_message, null);
			mHolder = new MessageViewHolder();
			mHolder.select = (CheckBox)convertView.findViewById(R.id.select);
			mHolder.content = (TextView)convertView.findViewById(R.id.message);
			mHolder.time = (TextView)convertView.findViewById(R.id.time);
			mHolder.watch=(Button) convertView.findViewById(R.id.watch);
			convertView.setTag(mHolder);

		} else {
			mHolder = (MessageViewHolder) convertView.getTag();
		}
		
		//根据是否已读设置界面
		if(messages.get(position).getIsRead()==1){
			mHolder.watch.setVisibility(View.GONE);
		}else{
			mHolder.watch.setVisibility(View.VISIBLE);
		}
		
		//根据是否是删除状态设置界面
		 if(isDelete){
			 mHolder.select.setVisibility(View.VISIBLE);
		 }else{
			 mHolder.select.setVisibility(View.GONE);
		 }
		
		
		mHolder.content.setText(messages.get(position).getContent());
		mHolder.time.setText(messages.get(position).getTime());
		
		
		// The listener is replaced on each bind before setChecked runs, so a recycled row's
		// checkbox writes only to its current position, and restoring the value below just stores
		// the same value back.
		mHolder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				bools.set(position, isChecked);
			}
		});
		// A null entry leaves the checkbox as the recycled row last had it.
		if(isDelete && bools.get(position) != null){
			mHolder.select.setChecked(bools.get(position));
		}
		
		return convertView;
	}
	
	private class MessageViewHolder{
		CheckBox select;
		TextView content;
		TextView time;
		Button watch;
	}

}
