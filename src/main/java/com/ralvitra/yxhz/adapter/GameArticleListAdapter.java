/*
 * Turns a list of ArticleItem into rows holding a network image, a title and an add time. Row
 * views are recycled through a ViewHolder kept in each view's tag. The list is held by reference,
 * so changes made by the owner show after notifyDataSetChanged.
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
import com.ralvitra.yxhz.entity.ArticleItem;
import com.ralvitra.yxhz.network.image.ImageCacheManager;

import java.util.List;

/**
 * 文章列表适配器：图片、标题、发布日期
 */
public class GameArticleListAdapter extends BaseAdapter {
	private List<ArticleItem> mDatas;
	private LayoutInflater mInflater;

	public GameArticleListAdapter(Context context, List<ArticleItem> datas) {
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
		// The row id is just the position, so ids shift when items move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when none is offered for reuse. Otherwise its holder comes from
		// the tag, which saves the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_game_article, null);
			holder = new ViewHolder();
			holder.itemImageView = (NetworkImageView) convertView.findViewById(R.id.item_game_article_image);
			holder.itemTextView = (TextView) convertView.findViewById(R.id.item_game_article_title);
			holder.itemAddTime = (TextView) convertView.findViewById(R.id.item_game_article_addtime);
			// set default show picture
			holder.itemImageView.setDefaultImageResId(R.drawable.img_default);
			// The placeholder and error images are set once per inflated row, because they do not
			// depend on the item.
			holder.itemImageView.setErrorImageResId(R.drawable.img_error);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleItem item = mDatas.get(position);
		// The URL is set on every bind so a recycled row shows this item's image and not a stale
		// one.
		holder.itemImageView.setImageUrl(item.getImgUrl(), ImageCacheManager.getInstance().getImageLoader());
		holder.itemTextView.setText(item.getTitle());
		holder.itemAddTime.setText(item.getAddtime());
		return convertView;
	}
}
