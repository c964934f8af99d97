/*
 * Forwards each DatePicker change to the owning DateFragment's mCallback, passing the year, month
 * and day unchanged, so mCallback must already be set.
 */
package com.mobile.hyt.slidedatetimepicker;

import android.widget.DatePicker;

class DateFragmentDateChangedListener implements DatePicker.OnDateChangedListener {

	final DateFragment fragment;
	
	DateFragmentDateChangedListener(DateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		fragment.mCallback.onDateChanged(year, monthOfYear, dayOfMonth);

	}

}
