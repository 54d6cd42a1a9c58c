/*
 * Defers loading until the fragment becomes visible; loadData runs on every visible hint while
 * isDataSetEmpty still reports true, so an empty or failed load is retried the next time the page
 * is shown.
 */
package com.ralvitra.yxhz.fragment;

/**
 * 对用户可见且没有数据时才加载
 */
public abstract class DelayLoadFragment extends BaseFragment {

    protected abstract void loadData();

    protected abstract boolean isDataSetEmpty();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isDataSetEmpty()) {
            loadData();
        }
    }
}
