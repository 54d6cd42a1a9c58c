/*
 * Fragment whose only behavior is setting its tab title for download management.
 */
package com.ralvitra.yxhz.fragment;

public class DownloadManagerFragment extends BaseFragment {

	public DownloadManagerFragment() {
		setTitle("下载管理");
	}

}
