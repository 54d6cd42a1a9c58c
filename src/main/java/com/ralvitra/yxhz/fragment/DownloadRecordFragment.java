package com.ralvitra.yxhz.fragment;

/**
 * Only sets a title; all behaviour comes from BaseFragment.
 */
public class DownloadRecordFragment extends BaseFragment {

	public DownloadRecordFragment() {
		setTitle("下载记录");
	}

}
