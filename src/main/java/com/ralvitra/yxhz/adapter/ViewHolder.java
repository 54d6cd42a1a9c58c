package com.ralvitra.yxhz.adapter;

import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Views of one article list row.
 */
class ViewHolder {
	public NetworkImageView itemImageView;
	public TextView itemTextView;
	public TextView itemAddTime;
}
