/*
 * Shows a TimePicker in 12- or 24-hour form, as mCallback asks, seeded with the hour and minute
 * already in the shared calendar. Time changes go to a listener built with this fragment. Either
 * button dismisses the page and reports to mCallback.onPageClosed, where OK ends the flow with the
 * chosen moment.
 */
package com.mobile.hyt.slidedatetimepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.mobile.hyt.R;

import java.util.Calendar;

/**
 * SlideDateTimePicker's time page: every time change reaches mCallback at once.
 */
public class TimeFragment extends DialogFragment implements View.OnClickListener {
	SlideDateTimePicker mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlg_slide_time, container, false);
		TimePicker picker = (TimePicker) v.findViewById(R.id.tp_slide_time);
		picker.setIs24HourView(mCallback.mIs24HourTime);
		// Takes the hour of day, 0 to 23, in either view.
		picker.setCurrentHour(mCallback.mCalendar.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(mCallback.mCalendar.get(Calendar.MINUTE));
		picker.setOnTimeChangedListener(new TimeFragmentTimeChangedListener(this));
		v.findViewById(R.id.btn_slide_ok).setOnClickListener(this);
		v.findViewById(R.id.btn_slide_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Only the OK button's id counts as OK.
		mCallback.onPageClosed(this, v.getId() == R.id.btn_slide_ok);
	}
}
