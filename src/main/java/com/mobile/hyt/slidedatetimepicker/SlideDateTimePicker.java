/*
 * Runs a two-page flow over one shared Calendar: show opens the date page, OK there opens the time
 * page, and OK on the time page reports the result. Both pages read and write mCalendar through
 * package-visible fields and through onDateChanged and onTimeChanged, so changes on the first page
 * carry into the second.
 */
package com.mobile.hyt.slidedatetimepicker;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Picks a date (DateFragment's page) and then a time of day (TimeFragment's page), each a dialog
 * with OK and Cancel; OK on the time page hands the moment, seconds dropped and no later than the
 * max date, to SlideDateTimeListener.onDateTimeSet. Cancel calls onDateTimeCancel.
 */
public class SlideDateTimePicker {
	private final FragmentManager mFragmentManager;
	private SlideDateTimeListener mListener;
	/**
	 * Holds the current moment when no initial date is set.
	 */
	final Calendar mCalendar = Calendar.getInstance();
	Date mMaxDate;
	boolean mIs24HourTime;

	/**
	 * Private: instances come only from the Builder.
	 */
	private SlideDateTimePicker(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public void setInitialDate(Date date) {
		mCalendar.setTime(date);
	}

	public void show() {
		DateFragment f = new DateFragment();
		f.mCallback = this;
		show(f);
	}

	private void show(DialogFragment page) {
		page.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		page.show(mFragmentManager, page.getClass().getName());
	}

	void onDateChanged(int year, int monthOfYear, int dayOfMonth) {
		// Sets only year, month and day; the hour and minute already in the calendar stay.
		mCalendar.set(year, monthOfYear, dayOfMonth);
	}

	void onTimeChanged(int hourOfDay, int minute) {
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
	}

	/** A page was closed with OK (ok) or Cancel. */
	void onPageClosed(DialogFragment page, boolean ok) {
		// Cancel on either page ends the whole flow.
		if (!ok) {
			mListener.onDateTimeCancel();
		} else if (page instanceof DateFragment) {
			TimeFragment f = new TimeFragment();
			f.mCallback = this;
			show(f);
		} else {
			// Seconds and milliseconds are cleared so the result falls on a whole minute.
			mCalendar.set(Calendar.SECOND, 0);
			mCalendar.set(Calendar.MILLISECOND, 0);
			// Clamps to the max: with a max of 14:30 and 15:00 picked, 14:30 is reported, with the
			// max date's own seconds.
			if (mMaxDate != null && mCalendar.getTime().after(mMaxDate)) {
				mCalendar.setTime(mMaxDate);
			}
			// mListener has to be set through the builder, since both outcomes call it.
			mListener.onDateTimeSet(mCalendar.getTime());
		}
	}

	public static class Builder {
		private final SlideDateTimePicker mPicker;

		public Builder(FragmentManager fm) {
			mPicker = new SlideDateTimePicker(fm);
		}

		public Builder setListener(SlideDateTimeListener listener) {
			mPicker.mListener = listener;
			return this;
		}

		public Builder setInitialDate(Date date) {
			mPicker.setInitialDate(date);
			return this;
		}

		public Builder setIs24HourTime(boolean is24HourTime) {
			mPicker.mIs24HourTime = is24HourTime;
			return this;
		}

		public Builder setMaxDate(Date date) {
			mPicker.mMaxDate = date;
			return this;
		}

		public SlideDateTimePicker build() {
			return mPicker;
		}
	}
}
