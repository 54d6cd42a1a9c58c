/*
 * Shows a swipeable intro of the images in GUIDE_IMAGES, with a row of dots underneath that marks
 * the current page. onCreate calls findViews, then initData, then setClicks, and that order
 * matters: initData fills the pager and dot row that findViews looked up, and setClicks hooks the
 * last page view that initData creates. Swiping changes which dot is lit. A tap on the last image
 * opens MainActivity and finishes this screen, so back does not return here.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.GuideViewPagerAdapter;

/**
 * 引导页：滑动浏览，底部小点跟随，点击最后一页进入主页
 */
public class GuideActivity extends Activity {
	private static final int[] GUIDE_IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;
	private ImageView[] mGuidePagers = new ImageView[GUIDE_IMAGES.length];
	private ImageView[] mTips = new ImageView[GUIDE_IMAGES.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		findViews();
		initData();
		setClicks();
	}

	private void findViews() {
		mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		mDotsLayout = (LinearLayout) findViewById(R.id.guide_dots);
	}

	private void initData() {
		// Converts 6dp to pixels. At density 2.0 this gives 12px on each side of every dot.
		int margin = (int) (6 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			mGuidePagers[i] = new ImageView(this);
			mGuidePagers[i].setScaleType(ImageView.ScaleType.FIT_XY);
			mGuidePagers[i].setImageResource(GUIDE_IMAGES[i]);

			mTips[i] = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			// Dots are added in page order, so dot i always belongs to page i.
			mDotsLayout.addView(mTips[i], params);
		}
		mViewPager.setAdapter(new GuideViewPagerAdapter(mGuidePagers, mTips));
		// Page 0 is shown first, so its dot is lit before any page change event arrives.
		setDots(0);
	}

	private void setClicks() {
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setDots(position);
			}
		});
		// 最后一页点击进入主页
		mGuidePagers[mGuidePagers.length - 1].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
				finish();
			}
		});
	}

	/**
	 * Lights only the dot at position and resets all the others. A position outside 0..length-1
	 * leaves every dot normal.
	 */
	private void setDots(int position) {
		for (int i = 0; i < mTips.length; i++) {
			mTips[i].setImageResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
		}
	}
}
