/*
 * Shows two download-related fragments as swipeable pages under a sliding tab strip. onCreate
 * looks up the views, fills the fragment list, and then builds the pager adapter from that list
 * and binds the tab strip to the pager, calling setViewPager only after setAdapter.
 */
package com.ralvitra.yxhz.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.GameFragmentPagerAdapter;
import com.ralvitra.yxhz.fragment.BaseFragment;
import com.ralvitra.yxhz.fragment.DownloadManagerFragment;
import com.ralvitra.yxhz.fragment.DownloadRecordFragment;
import com.ralvitra.yxhz.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class DownlaodActivity extends FragmentActivity{

	private GameFragmentPagerAdapter mAdapter;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mViewPager;
	
	/**
	 * List order is tab order: the manager fragment comes first and the record fragment second.
	 */
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_download);
		findViews();
		initFragment();
		initViewPager();
	}
	
	/** 初始化views */
	private void findViews(){
		mViewPager = (ViewPager) findViewById(R.id.viewPager_menu_download);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.pagerTab_menu_download);
	}
	
	/** 初始化Fragment */
	private void initFragment(){
		// The size check keeps the list from doubling if initFragment runs again on the same
		// instance.
		if (fragments.size() == 0) {
			fragments.add(new DownloadManagerFragment());
			fragments.add(new DownloadRecordFragment());
		}
	}
	
	/** 初始化ViewPager */
	private void initViewPager() {
		// The adapter receives this same list object, so the two fragments added above are its
		// pages.
		mAdapter = new GameFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mTabs.setViewPager(mViewPager);
	};
}
