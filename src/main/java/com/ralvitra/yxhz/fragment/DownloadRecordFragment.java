/*
 * Fragment whose only behavior is setting its tab title for download records.
 */
package com.ralvitra.yxhz.fragment;

public class DownloadRecordFragment extends BaseFragment {

	public DownloadRecordFragment() {
		setTitle("下载记录");
	}

}
