package com.ralvitra.yxhz.adapter;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Package-level holder. HotGameAdapter and MainServerAdapter use their own nested ViewHolder
 * instead.
 */
class ViewHolder {
	public NetworkImageView itemImageView;
	public TextView itemTextView;
	public TextView itemAddTime;
}
