package com.ralvitra.yxhz.fragment;

/**
 * Only sets a title; all behaviour comes from BaseFragment.
 */
public class DownloadManagerFragment extends BaseFragment {

	public DownloadManagerFragment() {
		setTitle("下载管理");
	}

}
