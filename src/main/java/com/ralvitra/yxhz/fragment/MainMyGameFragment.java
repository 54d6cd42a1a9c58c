/*
 * Switches between MyGameFragment and APKManagerFragment in a ViewPager with a tab strip, reusing
 * the fragment_main_game layout and its view ids. The child fragments are created once per
 * instance and reused when the view is recreated.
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

public class MainMyGameFragment extends BaseFragment {
	private View rootView;
	
	private ViewPager mViewPager;
	private PagerSlidingTabStrip mTabs;
	
	private GameFragmentPagerAdapter mAdapter;
	private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_main_game, container, false);
		
		findViews();
		initFragment();
        initViewPager();
		
		return rootView;
	}
	
	private void findViews() {
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager_main_game);
		mTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.pagerTab_main_game);
	}
	
	private void initViewPager() {
		mAdapter = new GameFragmentPagerAdapter(getChildFragmentManager(), fragments);
		// A limit of 2 is more than this two-page pager needs, so both pages stay alive while the
		// user switches tabs.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mAdapter);
		mTabs.setViewPager(mViewPager);
	}
	
	private void initFragment() {
		if (fragments.size() == 0) {
			fragments.add(new MyGameFragment());
            fragments.add(new APKManagerFragment());
		}
	}
}
