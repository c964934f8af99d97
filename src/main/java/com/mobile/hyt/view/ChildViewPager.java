package com.mobile.hyt.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A ViewPager placed inside another scrolling view (a list row, a screen). While a finger is on
 * it, the parent may not take the touch, so swipes page this pager only; setMove(false) stops
 * paging. A tap that does not move reports the position given with setPosition.
 */
public class ChildViewPager extends ViewPager {

	public interface OnSingleTouchListener {
		void onSingleTouch(int position);
	}

	private boolean mMove;
	private int mPosition;
	private OnSingleTouchListener mListener;
	private float mDownX, mDownY;

	public ChildViewPager(Context context) {
		super(context);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMove(boolean move) {
		mMove = move;
	}

	public void setPosition(int position) {
		mPosition = position;
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMove && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (mListener != null && Math.abs(ev.getX() - mDownX) < slop
					&& Math.abs(ev.getY() - mDownY) < slop) {
				mListener.onSingleTouch(mPosition);
			}
			break;
		}
		if (mMove) {
			super.onTouchEvent(ev);
		}
		return true;
	}
}
