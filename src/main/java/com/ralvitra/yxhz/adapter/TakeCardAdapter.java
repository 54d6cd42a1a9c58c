/*
 * Shows each TakeCardData as a row with its card name and summary, reusing inflated rows through a
 * ViewHolder stored in the row's tag. The list is kept by reference, so the owner edits it and
 * then calls notifyDataSetChanged.
 */
package com.ralvitra.yxhz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.TakeCardData;

import java.util.List;

/**
 * 礼包卡列表：卡名、内容
 */
public class TakeCardAdapter extends BaseAdapter {
	private List<TakeCardData> mDatas;
	private LayoutInflater mInflater;

	public TakeCardAdapter(Context context, List<TakeCardData> datas) {
		this.mDatas = datas;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, not cardId.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the two view lookups happen only for new rows. Recycled rows reuse the
		// holder from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_listview_take_card, null);
			holder = new ViewHolder();
			holder.nameTextView = (TextView) convertView.findViewById(R.id.item_take_card_name);
			holder.summaryTextView = (TextView) convertView.findViewById(R.id.item_take_card_summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TakeCardData card = mDatas.get(position);
		holder.nameTextView.setText(card.getCardName());
		holder.summaryTextView.setText(card.getCardSummary());
		return convertView;
	}

	class ViewHolder {
		TextView nameTextView;
		TextView summaryTextView;
	}
}
