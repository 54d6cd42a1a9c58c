/*
 * Binds a list of comment entries to rows showing a circular avatar loaded by URL, the posting
 * time, the author name and the text. Rows are inflated once and then recycled through the
 * ViewHolder kept on each row's tag. Every bind points the avatar at the current comment's URL
 * through the shared image loader and overwrites every text field. The list is held by reference,
 * so the row count and contents follow the caller's list.
 */
package com.ralvitra.yxhz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.GameContentCommentsData;
import com.ralvitra.yxhz.network.image.ImageCacheManager;
import com.ralvitra.yxhz.view.NetworkCircleImageView;

import java.util.List;

/**
 * Lists game comments.
 */
public class GameCommentsAdapter extends BaseAdapter {

	List<GameContentCommentsData> mCommentsDatas;
	Context context;
	LayoutInflater mInflater;

	public GameCommentsAdapter(List<GameContentCommentsData> _CommentsDatas,
			Context _context) {
		// The caller's list is stored as is, not copied, so later changes to it show up after the
		// list view refreshes.
		mCommentsDatas = _CommentsDatas;
		context = _context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCommentsDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// With no recycled row, the layout is inflated and its four children are looked up once; a
		// recycled row gets them back from its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_listview_game_comments, null);
			viewHolder = new ViewHolder();
			viewHolder.gameFace = (NetworkCircleImageView) convertView
					.findViewById(R.id.item_game_comment_list_face);
			viewHolder.addTimeTextView = (TextView) convertView
					.findViewById(R.id.item_game_comment_list_addtime);
			viewHolder.contentTextView = (TextView) convertView
					.findViewById(R.id.item_game_comment_list_content);
			viewHolder.nameTextView = (TextView) convertView
					.findViewById(R.id.item_game_comment_list_name);

			// Placeholder and error images are set only at inflation, because they are the same
			// for every row.
			viewHolder.gameFace.setDefaultImageResId(R.drawable.img_default);
			viewHolder.gameFace.setErrorImageResId(R.drawable.img_error);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Setting the URL on every bind points a recycled image view at this comment's avatar,
		// loaded through the ImageCacheManager's shared loader.
		viewHolder.gameFace.setImageUrl(
				mCommentsDatas.get(position).getFaceUrl(), ImageCacheManager
						.getInstance().getImageLoader());
		viewHolder.addTimeTextView.setText(mCommentsDatas.get(position)
				.getAddTime());
		viewHolder.contentTextView.setText(mCommentsDatas.get(position)
				.getContent());
		viewHolder.nameTextView.setText(mCommentsDatas.get(position).getName());
		// The comment id is kept on the holder next to the views, so code holding the row view can
		// read which comment it shows through the tag.
		viewHolder.Id = mCommentsDatas.get(position).getId();

		return convertView;
	}

	/**
	 * Public so code outside the adapter can cast a row's tag to it and read the stored id.
	 */
	public class ViewHolder {
		NetworkCircleImageView gameFace;
		TextView addTimeTextView;
		TextView nameTextView;
		TextView contentTextView;
		String Id;

	}

}
