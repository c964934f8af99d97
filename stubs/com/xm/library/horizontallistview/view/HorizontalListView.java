/*
 * Stand-in for the device maker's timeline widget (com.xm.library.horizontallistview.view.
 * HorizontalListView), written from RemotePlayBack's calls: a strip of the adapter's cells that
 * scrolls sideways and reports its scroll position in pixels as it moves, when a touch starts and
 * when it ends.
 */
package com.xm.library.horizontallistview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalListView extends HorizontalScrollView {

	public interface OnCurrPosListener {
		/** The strip has scrolled to nPos. */
		void onPos(int nPos);

		/** A touch that started at nPos has ended at nPosEnd. */
		void onUp(int nPos, int nPosEnd);

		void onDown(int nPos);
	}

	private final LinearLayout mStrip;
	private OnCurrPosListener mListener;
	private int mDownPos;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mStrip = new LinearLayout(context);
		addView(mStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Shows every cell of the adapter in place of the last ones. */
	public void setAdapter(ListAdapter adapter) {
		mStrip.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			mStrip.addView(adapter.getView(i, null, mStrip));
		}
	}

	/** Width of the window the positions are reckoned in: the widget takes that width. */
	public void setWndWidth(int width) {
		getLayoutParams().width = width;
		requestLayout();
	}

	public void scrollTo(int x) {
		scrollTo(x, 0);
	}

	public void setOnCurrPosListener(OnCurrPosListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			mListener.onPos(l);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = super.onTouchEvent(ev);
		if (mListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownPos = getScrollX();
			mListener.onDown(mDownPos);
		} else if (mListener != null && ev.getAction() == MotionEvent.ACTION_UP) {
			mListener.onUp(mDownPos, getScrollX());
		}
		return ret;
	}

	/** The strip stays where the finger leaves it, so onUp's end is where it rests. */
	@Override
	public void fling(int velocityX) {
	}
}
