/*
 * Support-library fragment base that carries a title string for tabs and a no-op hook that
 * subclasses override to refresh when ad data changes.
 */
package com.ralvitra.yxhz.fragment;

import android.support.v4.app.Fragment;

/**
 * 带标题的 Fragment，标题用作 tab 名
 */
public class BaseFragment extends Fragment {
    private String mTitle;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * 广告数据更新后调用，子类各自刷新
     */
    public void notifyAdUpdate() {
    }
}
