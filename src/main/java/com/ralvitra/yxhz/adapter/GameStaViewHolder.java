package com.ralvitra.yxhz.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 游戏攻略界面数据视图
 * 
 * 
 */
class GameStaViewHolder {
    // 攻略图像视图
    public ImageView strategyImageView;

    // 攻略标题视图
    public TextView strategyTextView;
}
