/*
 * Hosts the main screen: a tab bar fragment, a left drawer menu and four content fragments, one
 * per tab, of which only the selected one is attached. onCreate wires the menu and search buttons.
 * initData then adds the tab and menu fragments, shows tab 0, fetches the carousel ads and starts
 * PollService. Ad data goes into the static BaseGameFragment.mImages list, and mFragments[0] is
 * told to refresh. Tab clicks come back through onClicked, which swaps the content and highlights
 * the tab.
 */
package com.ralvitra.yxhz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.entity.AdvertiseImage;
import com.ralvitra.yxhz.fragment.APKManagerFragment;
import com.ralvitra.yxhz.fragment.BaseFragment;
import com.ralvitra.yxhz.fragment.BaseGameFragment;
import com.ralvitra.yxhz.fragment.MainArticleFragment;
import com.ralvitra.yxhz.fragment.MainGameFragment;
import com.ralvitra.yxhz.fragment.MainMyGameFragment;
import com.ralvitra.yxhz.fragment.MainServerFragment;
import com.ralvitra.yxhz.fragment.MenuFragment;
import com.ralvitra.yxhz.fragment.TabsFragment;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.service.PollService;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页：底部四个标签，侧滑菜单，顶部搜索
 */
public class MainActivity extends FragmentActivity implements TabsFragment.OnTabClickedListener {
	private static final String TAG = "MainActivity";
	/**
	 * 轮播广告地址
	 */
	private String getAdUrl = "https://www.gamesite.example/api/gamelist.php?action=a&sign=%s";

	private DrawerLayout mDrawerLayout;
	private View mMenuButton;
	private View mSearchButton;
	private TabsFragment mTabsFragment;
	/**
	 * An index into this array is the tab index used by showFragment and onClicked. The instances
	 * are created once with the activity and reused on every switch.
	 */
	private BaseFragment[] mFragments = { new MainGameFragment(), new MainMyGameFragment(),
			new MainServerFragment(), new MainArticleFragment() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		findViews();
		setClicks();
		initData();
	}

	private void findViews() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.main_drawer);
		mMenuButton = findViewById(R.id.main_menu_button);
		mSearchButton = findViewById(R.id.main_search_button);
	}

	private void setClicks() {
		mMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
		});
		mSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, SearchGameActivity.class));
			}
		});
	}

	private void initData() {
		mTabsFragment = new TabsFragment();
		mTabsFragment.setOnTabClickedListener(this);
		// The tab bar and the menu are added in a single transaction.
		getSupportFragmentManager().beginTransaction().add(R.id.main_tabs, mTabsFragment)
				.add(R.id.main_menu, new MenuFragment()).commit();
		showFragment(0);
		loadAds();
		// Runs on each creation of this activity. A service that is already running just receives
		// another start.
		startService(new Intent(this, PollService.class));
	}

	@Override
	public void onClicked(int tabIndex) {
		showFragment(tabIndex);
		mTabsFragment.selectTab(tabIndex);
	}

	/**
	 * 显示对应标签的页面
	 */
	private void showFragment(int tabIndex) {
		// Builds one transaction per switch. The chosen fragment is attached again if it was
		// detached, or added the first time. Every other added fragment is detached, which keeps
		// its instance for later. Example: going from tab 0 to tab 2 adds fragment 2 and detaches
		// 0; going back attaches 0 again and detaches 2.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mFragments.length; i++) {
			if (i == tabIndex) {
				if (mFragments[i].isDetached()) {
					ft.attach(mFragments[i]);
				} else if (!mFragments[i].isAdded()) {
					ft.add(R.id.main_content, mFragments[i]);
				}
			} else if (mFragments[i].isAdded()) {
				ft.detach(mFragments[i]);
			}
		}
		ft.commit();
	}

	/**
	 * 加载轮播广告到游戏列表
	 */
	private void loadAds() {
		RequestManager.init(this);
		String url = String.format(getAdUrl, Tools.getMD5String("a"));
		JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The default of -1 means a reply without a status is not read as success (0).
				if (response.optInt("status", -1) == 0) {
					JSONArray adlist = response.optJSONArray("adlist");
					// The shared list is cleared only on a successful reply, so a failed request
					// keeps the earlier ads. A missing adlist leaves the list empty.
					BaseGameFragment.mImages.clear();
					for (int i = 0; adlist != null && i < adlist.length(); i++) {
						BaseGameFragment.mImages.add(new AdvertiseImage(adlist.optJSONObject(i)));
					}
					// Only the first tab's fragment is told about the new ads.
					mFragments[0].notifyAdUpdate();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "" + error);
			}
		});
		RequestManager.getRequestQueue().add(request);
	}

	@Override
	public void onBackPressed() {
		// 先退出安装包管理的删除模式
		if (APKManagerFragment.isDelete) {
			APKManagerFragment.backPressde();
		} else {
			super.onBackPressed();
		}
	}
}
