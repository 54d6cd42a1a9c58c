/*
 * Bottom bar of four tabs, indexes 0 to 3. The views, the selected index, the click flag and the
 * listener are all static, so every instance shares them. Each onCreateView rebinds the four
 * views, rebuilds mTabList in index order, disables clicks if asked, and applies the default
 * selection. A click only maps the view id to an index and passes it to the listener. The
 * highlight moves only when someone calls selectTab.
 */
package com.ralvitra.yxhz.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvitra.yxhz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 底部标签
 */
@SuppressLint("ValidFragment")
public class TabsFragment extends Fragment implements View.OnClickListener{

	private static LinearLayout mTab0, mTab1, mTab2, mTab3;
	/**
	 * Holds the tab views in index order so that selectTab can look them up by index.
	 */
	private static List<View> mTabList = new ArrayList<View>();
	private static int mCurrentIndex = 0;// 记录当前选择的标签索引， 0, 1, 2, 3

	private static OnTabClickedListener mOnTabClickedListener;

	public int getmCurrentIndex() {
		return mCurrentIndex;
	}
	public void setmCurrentIndex(int mCurrentIndex) {
		TabsFragment.mCurrentIndex = mCurrentIndex;
	}
	/**
	 * When false, findViews turns off clicking on all four tabs.
	 */
	static private boolean clickalbe = true;
    /**
     * The index that selectTab applies each time the views are created.
     */
    private static int defualtSelected;
    private static long lastPress;

	public TabsFragment(){

	}
	/**
	 * Both arguments go into static fields, so later instances, including ones made with the
	 * no-argument constructor, keep these values.
	 */
	public TabsFragment(int defaultSelec,boolean clickable){
		clickalbe=clickable;
		defualtSelected = defaultSelec;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tabs, container,
				false);
		findViews(rootView);
		setListenerForTabs();
		return rootView;
	}

	public void setOnTabClickedListener(OnTabClickedListener listener) {
		mOnTabClickedListener = listener;
	}

	private void findViews(View rootView) {
		mTab0 = (LinearLayout)rootView.findViewById(R.id.relativeLayout_tab_game);
		mTab1 = (LinearLayout)rootView.findViewById(R.id.relativeLayout_tab_my_game);
		mTab2 = (LinearLayout)rootView.findViewById(R.id.relativeLayout_tab_server);
		mTab3 = (LinearLayout)rootView.findViewById(R.id.relativeLayout_tab_article);
		// Tab 0 starts selected. With mCurrentIndex at 0 and a default of 2, selectTab then clears
		// tab 0 and selects tab 2.
		mTab0.setSelected(true);
		// Cleared first so that repeated view creation does not keep adding tabs.
		mTabList.clear();
		mTabList.add(mTab0);
		mTabList.add(mTab1);
		mTabList.add(mTab2);
		mTabList.add(mTab3);
		
		if (!clickalbe) {
			mTab0.setClickable(clickalbe);
			mTab1.setClickable(clickalbe);
			mTab2.setClickable(clickalbe);
			mTab3.setClickable(clickalbe);
		}
		selectTab(defualtSelected);
	}

	private void setListenerForTabs() {
		mTab0.setOnClickListener(this);
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);
	}

	/**
	 * Needs mTabList filled by findViews, because it looks up views by index. It clears the
	 * selected state on the previous tab, sets it on the new one and records the new index.
	 */
	public synchronized void selectTab(int index) {
		if (index == mCurrentIndex && !isIndexValid(index)) {
			return;
		}
		if (mTabList.size() == 0) {
		}

		View lastView = mTabList.get(mCurrentIndex);
		View currentView = mTabList.get(index);
		lastView.setSelected(false);
		currentView.setSelected(true);
		mCurrentIndex = index;
	}


	@Override
	public void onClick(View v) {
		if (mOnTabClickedListener == null) {
			return;
		}
		// Each tab id maps to its position in mTabList, from 0 to 3.
		switch (v.getId()) {
		case R.id.relativeLayout_tab_game:
			mOnTabClickedListener.onClicked(0);
			break;
		case R.id.relativeLayout_tab_my_game:
			mOnTabClickedListener.onClicked(1);
			break;
		case R.id.relativeLayout_tab_server:
			mOnTabClickedListener.onClicked(2);
			break;
		case R.id.relativeLayout_tab_article:
			mOnTabClickedListener.onClicked(3);
			break;
		}
	}

	public boolean isIndexValid(int index) {
		return ((index >= 0) && index < 4);// 有4个标签，从0开始到3
	}

	/**
	 * Receives the index, 0 to 3, of the tapped tab.
	 */
	public interface OnTabClickedListener {
		public void onClicked(int tabIndex);
	}
}
