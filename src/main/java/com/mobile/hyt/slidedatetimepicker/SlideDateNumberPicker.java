/*
 * Holds the settings and the current number for one date-and-number dialog. The Builder fills the
 * package-visible fields, and show creates a NumberFragment that reads them through mCallback.
 * onNumberChanged keeps mNum current while the dialog is open, and the fragment calls mListener on
 * OK or Cancel.
 */
package com.mobile.hyt.slidedatetimepicker;

import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * Picks a day (up to the max date) and a number from min to max - 1 in one dialog
 * (NumberFragment); OK hands both to the SlideDateNumberListener.
 */
public class SlideDateNumberPicker {
	private final FragmentManager mFragmentManager;
	/**
	 * Must be set before show, because both buttons call it.
	 */
	SlideDateNumberListener mListener;
	/**
	 * Needed before show; the fragment reads it into its date picker.
	 */
	Date mDate;
	Date mMaxDate;
	/**
	 * Starts as the initial number, then holds the one last chosen.
	 */
	int mNum;
	int mMinNum;
	int mMaxNum;

	private SlideDateNumberPicker(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public void setInitialDate(Date date) {
		mDate = date;
	}

	public void show() {
		// Each show builds a new fragment, so the fragment carries nothing over between shows.
		NumberFragment f = new NumberFragment();
		f.mCallback = this;
		f.setStyle(NumberFragment.STYLE_NO_TITLE, 0);
		f.show(mFragmentManager, NumberFragment.class.getName());
	}

	/** The number the dialog shows changed. */
	void onNumberChanged(int num) {
		mNum = num;
	}

	public static class Builder {
		private final SlideDateNumberPicker mPicker;

		public Builder(FragmentManager fm) {
			mPicker = new SlideDateNumberPicker(fm);
		}

		public Builder setListener(SlideDateNumberListener listener) {
			mPicker.mListener = listener;
			return this;
		}

		public Builder setInitialDate(Date date) {
			mPicker.mDate = date;
			return this;
		}

		public Builder setMaxDate(Date date) {
			mPicker.mMaxDate = date;
			return this;
		}

		public Builder setInitialNum(int num) {
			mPicker.mNum = num;
			return this;
		}

		public Builder setMinNum(int num) {
			mPicker.mMinNum = num;
			return this;
		}

		/** One past the last number. */
		public Builder setMaxNum(int num) {
			mPicker.mMaxNum = num;
			return this;
		}

		public SlideDateNumberPicker build() {
			return mPicker;
		}
	}
}
