/*
 * Presents GameApp entries as rows showing only the game picture, loaded through the shared
 * ImageCacheManager loader, and the game name, recycling rows through a holder kept in the view's
 * tag.
 */
package com.ralvitra.yxhz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.GameApp;
import com.ralvitra.yxhz.network.image.ImageCacheManager;

import java.util.List;

public class MyGameListViewAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<GameApp> mGame;

	public MyGameListViewAdapter(Context context, List<GameApp> games) {
		mContext = context;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mGame = games;
	}

	@Override
	public int getCount() {
		return mGame.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the GameApp itself, while getItemId just returns the position.
		return mGame.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGameViewHolder mHolder;
		// Placeholder and error images are set once when the row is first inflated; later binds
		// only change the URL and the name.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_mygame_listview, null);
			mHolder = new MyGameViewHolder();
			mHolder.picture = (NetworkImageView) convertView.findViewById(R.id.mygame_pic);
			mHolder.name = (TextView) convertView.findViewById(R.id.mygame_name);
			mHolder.begin = (Button) convertView.findViewById(R.id.mygame_begin);
			mHolder.picture.setDefaultImageResId(R.drawable.img_default);
			mHolder.picture.setErrorImageResId(R.drawable.img_error);
			convertView.setTag(mHolder);
		} else {
			mHolder = (MyGameViewHolder) convertView.getTag();
		}
		mHolder.picture.setImageUrl(mGame.get(position).getGamePhotoUrl(), ImageCacheManager.getInstance().getImageLoader());
		mHolder.name.setText(mGame.get(position).getGameName());
		return convertView;
	}

	/**
	 * getView looks up only picture, name and begin, so the other fields stay null.
	 */
	private class MyGameViewHolder {
		NetworkImageView picture;
		TextView name;
		TextView update;
		TextView download;
		TextView gameType;
		TextView versions;
		Button begin;
	}
}
