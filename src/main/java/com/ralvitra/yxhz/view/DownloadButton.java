/*
 * A Button whose label, text color and background change through setStatus: 0 shows 下载 (download)
 * and 1 shows 启动 (launch). The addTextChangedListener and setText overrides only pass calls
 * through to Button.
 */
package com.ralvitra.yxhz.view;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.ralvitra.yxhz.R;

public class DownloadButton extends Button {

    /**
     * Holds the last value passed to setStatus, and is 0 until setStatus is first called.
     */
    private int status;

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadButton(Context context) {
        super(context);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
    }

    public void setStatus(int _status) {
        this.status = _status;
        // A value other than 0 or 1 matches no case, so it is stored but the text, color and
        // background stay as they were.
        switch (this.status) {
            case 0:
                // This calls the two-argument setText path through super, which reaches this
                // class's pass-through override.
                super.setText("下载");
                super.setTextColor(getResources().getColor(R.drawable.color_download_btn_text));
                super.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_background_download_btn));
                break;
            case 1:
                super.setText("启动");
                super.setTextColor(getResources().getColor(R.drawable.color_into_btn_text));
                super.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_background_into_btn));
                break;
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }
}
