package com.mobile.hyt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mobile.hyt.utils.PercentStyle;

/**
 * An image with a progress line running clockwise round its edge from the top middle, and the
 * percentage written over it, while showProgress is on.
 */
public class SquareProgressBar extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mEdge = new Path();
	private final Path mDone = new Path();
	private float mStrokeWidth;
	private int mColor = Color.GREEN;
	private boolean mClearOnHundred, mOutline, mShowProgress;
	private PercentStyle mStyle;
	private double mProgress;

	public SquareProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setImage(int resId) {
		setImageResource(resId);
	}

	/** Width of the progress line in dp; the image sits inside it. */
	public void setWidth(int dp) {
		mStrokeWidth = dp * getResources().getDisplayMetrics().density;
		int pad = (int) mStrokeWidth;
		setPadding(pad, pad, pad, pad);
	}

	/** At 100 % the line and the text go away. */
	public void setClearOnHundred(boolean clear) {
		mClearOnHundred = clear;
		invalidate();
	}

	public void setColor(String color) {
		mColor = Color.parseColor(color);
		invalidate();
	}

	/** A thin frame round the whole edge under the progress line. */
	public void drawOutline(boolean outline) {
		mOutline = outline;
		invalidate();
	}

	public void setPercentStyle(PercentStyle style) {
		mStyle = style;
		invalidate();
	}

	public void showProgress(boolean show) {
		mShowProgress = show;
		invalidate();
	}

	public void setProgress(double progress) {
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mShowProgress || (mClearOnHundred && mProgress >= 100)) {
			return;
		}
		float h = mStrokeWidth / 2, w = getWidth(), ht = getHeight();
		mEdge.reset();
		mEdge.moveTo(w / 2, h);
		mEdge.lineTo(w - h, h);
		mEdge.lineTo(w - h, ht - h);
		mEdge.lineTo(h, ht - h);
		mEdge.lineTo(h, h);
		mEdge.close();
		mPaint.setStyle(Paint.Style.STROKE);
		if (mOutline) {
			mPaint.setStrokeWidth(1);
			mPaint.setColor(Color.BLACK);
			canvas.drawPath(mEdge, mPaint);
		}
		PathMeasure measure = new PathMeasure(mEdge, false);
		mDone.reset();
		measure.getSegment(0, (float) (measure.getLength() * Math.min(mProgress, 100) / 100), mDone, true);
		mPaint.setStrokeWidth(mStrokeWidth);
		mPaint.setColor(mColor);
		canvas.drawPath(mDone, mPaint);
		if (mStyle != null) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.BLACK);
			mPaint.setTextAlign(mStyle.getAlign());
			mPaint.setTextSize(Math.min(mStyle.getTextSize(), ht / 3));
			float x = mStyle.getAlign() == Paint.Align.LEFT ? mStrokeWidth
					: mStyle.getAlign() == Paint.Align.RIGHT ? w - mStrokeWidth : w / 2;
			canvas.drawText((int) mProgress + (mStyle.isPercentSign() ? "%" : ""), x,
					(ht - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
		}
	}
}
