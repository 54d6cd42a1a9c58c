/*
 * Feeds a ViewPager from a list of BaseFragment, one page per fragment. Each page's title is taken
 * from that fragment's getTitle. The list is held by reference, and the page count follows its
 * size.
 */
package com.ralvitra.yxhz.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralvitra.yxhz.fragment.BaseFragment;

import java.util.List;

/**
 * 每页一个 Fragment，页标题取 Fragment 的标题
 */
public class GameFragmentPagerAdapter extends FragmentPagerAdapter {
	private List<BaseFragment> fragments;

	public GameFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}
}
