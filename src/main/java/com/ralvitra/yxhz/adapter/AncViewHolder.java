package com.ralvitra.yxhz.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 公告界面数据视图
 *
 */
class AncViewHolder {
    // 公告图像视图
    public ImageView announcementImageView;

    // 公告内容视图
    public TextView announcementTextView;
}
