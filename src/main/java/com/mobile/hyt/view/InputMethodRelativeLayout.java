package com.mobile.hyt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells whether the soft keyboard came up: the window shrinking in height at
 * the same width means it was shown, growing again means it was hidden.
 */
public class InputMethodRelativeLayout extends RelativeLayout {

    public interface OnSizeChangedListenner {
        void onSizeChange(boolean keyboardShown, int w, int h);
    }

    private OnSizeChangedListenner mListener;

    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mListener != null && oldh != 0 && w == oldw && h != oldh) {
            mListener.onSizeChange(h < oldh, w, h);
        }
    }
}
