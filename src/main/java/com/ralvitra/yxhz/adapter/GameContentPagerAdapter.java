/*
 * Pager over a fixed list of ready-made views. instantiateItem adds the view at a position to the
 * container and returns that view as the page key, destroyItem removes it, and isViewFromObject
 * matches by identity. Views are never rebuilt; the same instance comes back each time its page is
 * shown.
 */
package com.ralvitra.yxhz.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 游戏详情的三页：简介、截图、评论
 */
public class GameContentPagerAdapter extends PagerAdapter {
	private List<View> mViews;

	public GameContentPagerAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
