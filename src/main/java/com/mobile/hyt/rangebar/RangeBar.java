/*
 * Draws a horizontal track of 61 ticks with two round pins and turns touches into pin moves. xOf
 * maps a tick index to an x position and onTouchEvent does the reverse, so both use the same
 * mRadius inset at each end. onDraw only reads mLeftIndex and mRightIndex; onTouchEvent is the
 * only place that changes them, and it redraws and notifies the listener whenever either moves. A
 * down event decides, through mDragLeft, which pin the following events drag.
 */
package com.mobile.hyt.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of 61 ticks (indices 0..60) with two pins, left <= right, starting at 0 and 30. Dragging a
 * pin (the one nearer the touch) reports every new index to the OnRangeBarChangeListener, pin
 * values being the indices as text. A disabled bar ignores touches.
 */
public class RangeBar extends View {
	private static final int TICK_COUNT = 61;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pin radius in pixels (10dp); it also sets the inset at each end of the track, the stroke
	 * width and the wanted height.
	 */
	private final float mRadius;
	private int mLeftIndex = 0, mRightIndex = 30;
	/**
	 * Set on each down event; true means the left pin is dragged until the next down.
	 */
	private boolean mDragLeft;
	private OnRangeBarChangeListener mListener;

	public interface OnRangeBarChangeListener {
		void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
				String leftPinValue, String rightPinValue);
	}

	public RangeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 10 * getResources().getDisplayMetrics().density;
	}

	public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Wants four radii of height, 40dp with the 10dp radius.
		int height = (int) (mRadius * 4);
		int size = MeasureSpec.getSize(heightMeasureSpec);
		MeasureSpecMode mode = MeasureSpecMode.getMode(heightMeasureSpec);
		if (mode == MeasureSpecMode.EXACTLY || (mode == MeasureSpecMode.AT_MOST && size < height)) {
			height = size;
		}
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	private float xOf(int index) {
		// Ticks spread evenly between points one radius in from each edge: a 620px-wide bar with a
		// 10px radius puts 10px between ticks, so index 30 sits at 310.
		return mRadius + index * (getWidth() - 2 * mRadius) / (TICK_COUNT - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		mPaint.setStrokeWidth(mRadius / 4);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawLine(xOf(0), y, xOf(TICK_COUNT - 1), y, mPaint);
		// Marks every tenth tick, 0 to 60, so seven marks in all.
		for (int i = 0; i < TICK_COUNT; i += 10) {
			canvas.drawLine(xOf(i), y - mRadius / 2, xOf(i), y + mRadius / 2, mPaint);
		}
		mPaint.setColor(isEnabled() ? 0xFF1E88E5 : Color.GRAY);
		canvas.drawLine(xOf(mLeftIndex), y, xOf(mRightIndex), y, mPaint);
		canvas.drawCircle(xOf(mLeftIndex), y, mRadius, mPaint);
		canvas.drawCircle(xOf(mRightIndex), y, mRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		// Inverse of xOf, rounded to the nearest tick: on the 620px bar x = 315 gives round(30.5)
		// = 31, and a touch left of the inset gives a negative index that the next line raises to
		// 0.
		int index = Math.round((x - mRadius) * (TICK_COUNT - 1) / (getWidth() - 2 * mRadius));
		index = Math.max(0, Math.min(TICK_COUNT - 1, index));
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float toLeft = Math.abs(x - xOf(mLeftIndex)), toRight = Math.abs(x - xOf(mRightIndex));
			// Equal distances pick the right pin.
			mDragLeft = toLeft < toRight;
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		if (mLeftIndex == mRightIndex && index != mLeftIndex) {
			// pins on one tick: the one moving is the one on the side dragged to
			mDragLeft = index < mLeftIndex;
		}
		// Every event after the down moves the dragged pin, but never past the other pin, so left
		// <= right always holds.
		int left = mDragLeft ? Math.min(index, mRightIndex) : mLeftIndex;
		int right = mDragLeft ? mRightIndex : Math.max(index, mLeftIndex);
		// The listener fires only on a real change, not for every move within one tick.
		if (left != mLeftIndex || right != mRightIndex) {
			mLeftIndex = left;
			mRightIndex = right;
			invalidate();
			if (mListener != null) {
				mListener.onRangeChangeListener(this, left, right, String.valueOf(left),
						String.valueOf(right));
			}
		}
		return true;
	}
}
