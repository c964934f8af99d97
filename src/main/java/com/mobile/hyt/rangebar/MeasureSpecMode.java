/*
 * Maps Android's three View.MeasureSpec modes to an enum so that a measure spec can be turned into
 * a named mode.
 */
package com.mobile.hyt.rangebar;

import android.view.View;

public enum MeasureSpecMode {
	AT_MOST(View.MeasureSpec.AT_MOST), EXACTLY(View.MeasureSpec.EXACTLY), UNSPECIFIED(
			View.MeasureSpec.UNSPECIFIED);
	private final int mModeValue;

	private MeasureSpecMode(int modeValue) {
		mModeValue = modeValue;
	}

	public int getModeValue() {
		return mModeValue;
	}

	/**
	 * Only the mode bits of measureSpec are compared, by a linear scan of values(); a value that
	 * matches none returns null.
	 */
	public static MeasureSpecMode getMode(int measureSpec) {
		int modeValue = View.MeasureSpec.getMode(measureSpec);
		MeasureSpecMode returnMode = null;
		for (MeasureSpecMode mode : MeasureSpecMode.values()) {
			if (mode.getModeValue() == modeValue) {
				returnMode = mode;
				break;
			}
		}
		return returnMode;
	}
}
