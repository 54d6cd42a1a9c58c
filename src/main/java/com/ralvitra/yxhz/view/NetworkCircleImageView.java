/*
 * NetworkImageView that clips its drawing to the largest circle centered in the view, so the
 * loaded image shows round.
 */
package com.ralvitra.yxhz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形显示的网络图片
 */
public class NetworkCircleImageView extends NetworkImageView {
    private Path mPath = new Path();

    public NetworkCircleImageView(Context context) {
        super(context);
    }

    public NetworkCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkCircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mPath.reset();
        // Radius is half the shorter side, e.g. 200 by 100 gives a circle of radius 50 centered at
        // (100, 50).
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Save and restore confine the clip to this draw, so later drawing on the same canvas is
        // not cut.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
