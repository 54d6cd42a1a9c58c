/*
 * Fills rows of the item_main_server layout from a list of OpenServeData, one row per element,
 * with game name, open time, information text, server name and a network image loaded through the
 * shared ImageCacheManager loader; rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.ralvitra.yxhz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.OpenServeData;
import com.ralvitra.yxhz.network.image.ImageCacheManager;

import java.util.List;

public class MainServerAdapter extends BaseAdapter {

	private List<OpenServeData> mDatas;
	private LayoutInflater mInflater;
	private Context context;

	public MainServerAdapter(List<OpenServeData> mOpenServeDatas,Context context) {
		super();
		this.mDatas = mOpenServeDatas;
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem always returns null and getItemId always 0, so callers must index the list
		// themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only fresh rows inflate the layout and set the placeholder and error images; recycled
		// rows keep those and just get new text and a new URL below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_main_server, null);
			holder = new ViewHolder();
			holder.gamename = (TextView) convertView.findViewById(R.id.gamename);
			holder.opentime = (TextView) convertView.findViewById(R.id.opentime);
			holder.information = (TextView) convertView.findViewById(R.id.inforation);
			holder.imageurl = (NetworkImageView) convertView.findViewById(R.id.imageurl);
			holder.servername = (TextView) convertView.findViewById(R.id.servername);
			// set default show picture
			holder.imageurl.setDefaultImageResId(R.drawable.img_default);
			holder.imageurl.setErrorImageResId(R.drawable.img_error);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound on each call so a recycled row carries nothing over from its
		// previous position.
		holder.gamename.setText(this.mDatas.get(position).getGamename());
		holder.opentime.setText(this.mDatas.get(position).getOpentime());
		holder.information.setText(this.mDatas.get(position).getInforation());
		holder.servername.setText(this.mDatas.get(position).getServername());
		holder.imageurl.setImageUrl(this.mDatas.get(position).getImageurl(),
				ImageCacheManager.getInstance().getImageLoader());
		return convertView;
	}

	class ViewHolder {
		public TextView gamename;
		public TextView opentime;
		public TextView information;
		public TextView servername;
		public NetworkImageView imageurl;
	}

}
