/*
 * Relays each TimePicker change, the hour of day and the minute, to the owning TimeFragment's
 * mCallback unchanged.
 */
package com.mobile.hyt.slidedatetimepicker;

import android.widget.TimePicker;

class TimeFragmentTimeChangedListener implements TimePicker.OnTimeChangedListener {

	final TimeFragment fragment;

	TimeFragmentTimeChangedListener(TimeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		fragment.mCallback.onTimeChanged(hourOfDay, minute);
	}

}
