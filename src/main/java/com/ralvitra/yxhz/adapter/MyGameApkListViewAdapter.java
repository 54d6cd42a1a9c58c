/*
 * Lists APK files by name. In delete mode each row also shows a check box whose state comes from a
 * boolean array indexed by row position. The owner keeps that array in step with the file list
 * through setBools and switches modes with setDelete. After either call it must call
 * notifyDataSetChanged for the rows to redraw.
 */
package com.ralvitra.yxhz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvitra.yxhz.R;

import java.io.File;
import java.util.List;

/**
 * 安装包列表：每行一个 apk 文件，删除模式下显示勾选框
 */
public class MyGameApkListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<File> mFiles;
	/**
	 * Holds the selection for each row. It may be shorter than the file list.
	 */
	private boolean[] bools;
	private boolean isDelete;

	public MyGameApkListViewAdapter(Context context, List<File> files, boolean[] bools) {
		mInflater = LayoutInflater.from(context);
		mFiles = files;
		this.bools = bools;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setBools(boolean[] bools) {
		this.bools = bools;
	}

	public boolean[] getBools() {
		return bools;
	}

	@Override
	public int getCount() {
		return mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_apk_listview, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.apk_name);
			holder.select = (CheckBox) convertView.findViewById(R.id.apk_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mFiles.get(position).getName());
		holder.select.setVisibility(isDelete ? View.VISIBLE : View.GONE);
		// Positions beyond the array read as unchecked. With 5 files and an array of 3, rows 3 and
		// 4 show empty boxes.
		holder.select.setChecked(position < bools.length && bools[position]);
		return convertView;
	}

	class ViewHolder {
		TextView name;
		CheckBox select;
	}
}
