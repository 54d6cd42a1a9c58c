/*
 * Pages through a fixed array of guide ImageViews in a ViewPager. Each page's view is added when
 * the page is instantiated and removed when it is destroyed, and the view itself serves as the
 * page key.
 */
package com.ralvitra.yxhz.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

/**
 * 欢迎界面的导航栏适配器
 * 
 */
public class GuideViewPagerAdapter extends PagerAdapter {

	// 界面列表
	private ImageView[] mGuidePagers;
	// 底部小点图片
	private ImageView[] mTips;

	/**
	 * 构造器
	 * 
	 * @param guidePagers
	 * @param tips
	 */
	public GuideViewPagerAdapter(ImageView[] guidePagers, ImageView[] tips) {
		mGuidePagers = guidePagers;
		mTips = tips;
	}

	@Override
	public int getCount() {
		return mGuidePagers.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Because instantiateItem returns the page view itself, an identity comparison is enough
		// to match a page to its view.
		return view == object;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mGuidePagers[position]);

	}

	/**
	 * 载入当前位置的引导图片
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mGuidePagers[position], 0);
		// The returned view is the object the pager later passes to isViewFromObject and
		// destroyItem.
		return mGuidePagers[position];
	}
}
