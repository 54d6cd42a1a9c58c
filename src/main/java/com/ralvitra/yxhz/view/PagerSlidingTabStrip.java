/*
 * Subclass with the same simple name as the library tab strip that adds nothing; its three
 * constructors pass straight to the library's, so layouts can refer to it under the app's own
 * package.
 */
package com.ralvitra.yxhz.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页面顶部的 tab 条
 */
public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
