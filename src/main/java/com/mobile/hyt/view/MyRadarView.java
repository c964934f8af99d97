package com.mobile.hyt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A radar: three rings, and while searching a beam that sweeps round them.
 */
public class MyRadarView extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mSearching;
	private int mAngle;

	public MyRadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF1E88E5);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setSearching(boolean searching) {
		mSearching = searching;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		for (int i = 1; i <= 3; i++) {
			canvas.drawCircle(cx, cy, r * i / 3, mPaint);
		}
		if (mSearching) {
			double a = Math.toRadians(mAngle);
			canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), mPaint);
			mAngle = (mAngle + 6) % 360;
			postInvalidateDelayed(50);
		}
	}
}
