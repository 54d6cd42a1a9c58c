/*
 * Hosts three child fragments in a ViewPager whose tabs come from a PagerSlidingTabStrip:
 * GameArticleFragment, AnnouncementFragment and GameStrategyFragment, in that order. onCreateView
 * must find the views and fill the fragment list before it builds the adapter, because the adapter
 * takes that list. The list is kept on the instance and filled only when it is empty, so a
 * recreated view reuses the same child fragments instead of adding duplicates.
 */
package com.ralvitra.yxhz.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.GameFragmentPagerAdapter;
import com.ralvitra.yxhz.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MainArticleFragment extends BaseFragment {
	private View rootView;
	
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	
	private GameFragmentPagerAdapter mAdapter;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_article, container, false);
		
		findViews();
		initFragment();
		initViewPager();
		
		return rootView;
	}
	
	private void findViews() {
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager_main_article);
		mTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.pagerTab_main_article);
	}
	
	private void initViewPager() {
		// The child fragment manager ties the pages' lifecycle to this fragment rather than to the
		// activity.
		mAdapter = new GameFragmentPagerAdapter(getChildFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mTabs.setViewPager(mViewPager);
	}
	
	private void initFragment() {
		if (fragments.size() == 0) {
			fragments.add(new GameArticleFragment());
			fragments.add(new AnnouncementFragment());
			fragments.add(new GameStrategyFragment());
		}
	}
}
