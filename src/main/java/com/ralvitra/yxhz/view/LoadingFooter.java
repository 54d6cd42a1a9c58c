/*
 * Footer view for lists: a centered row with a small spinner and a text, plus a three-value state
 * that setState maps to spinner visibility and message.
 */
package com.ralvitra.yxhz.view;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载提示
 */
public class LoadingFooter {

    public enum State {
        Idle, Loading, TheEnd
    }

    private LinearLayout mView;
    private ProgressBar mProgressBar;
    private TextView mTextView;
    /**
     * TheEnd is sticky only for delayed changes; the immediate setState can still leave it.
     */
    private State mState = State.Idle;
    /**
     * Created without a looper argument, so it binds to the thread that builds the footer, which
     * needs a looper, normally the main thread.
     */
    private Handler mHandler = new Handler();

    public LoadingFooter(Context context) {
        mView = new LinearLayout(context);
        mView.setGravity(Gravity.CENTER);
        // 12 dp converted to pixels, e.g. 24 px at density 2.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mView.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mTextView = new TextView(context);
        mView.addView(mProgressBar);
        mView.addView(mTextView);
        setState(State.Idle);
    }

    public View getView() {
        return mView;
    }

    public State getState() {
        return mState;
    }

    /**
     * 延时改变状态；已到底（TheEnd）的列表不再改变
     */
    public void setState(final State state, long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delay ends, not when posting, so reaching the end in the
                // meantime cancels the pending change.
                if (mState != State.TheEnd) {
                    setState(state);
                }
            }
        }, delay);
    }

    public void setState(State state) {
        mState = state;
        switch (state) {
        case Loading:
            mProgressBar.setVisibility(View.VISIBLE);
            mTextView.setText("正在加载...");
            break;
        case TheEnd:
            mProgressBar.setVisibility(View.GONE);
            mTextView.setText("已经到底了");
            break;
        default:
            mProgressBar.setVisibility(View.GONE);
            mTextView.setText("");
            break;
        }
    }
}
