/*
 * Shows a DatePicker seeded from the shared picker's calendar and capped at its max date, with OK
 * and Cancel buttons. Date changes go to a listener built with this fragment. Either button
 * dismisses the page and reports to mCallback.onPageClosed, which decides whether the time page
 * follows.
 */
package com.mobile.hyt.slidedatetimepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.mobile.hyt.R;

import java.util.Calendar;

/**
 * SlideDateTimePicker's date page: every date change reaches mCallback at once.
 */
public class DateFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Has to be set before the fragment is shown; SlideDateTimePicker.show does this.
	 */
	SlideDateTimePicker mCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlg_slide_date, container, false);
		Calendar c = mCallback.mCalendar;
		DatePicker picker = (DatePicker) v.findViewById(R.id.dp_slide_date);
		if (mCallback.mMaxDate != null) {
			picker.setMaxDate(mCallback.mMaxDate.getTime());
		}
		picker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new DateFragmentDateChangedListener(this));
		v.findViewById(R.id.btn_slide_ok).setOnClickListener(this);
		v.findViewById(R.id.btn_slide_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Only the OK button's id counts as OK; any other click is a cancel.
		mCallback.onPageClosed(this, v.getId() == R.id.btn_slide_ok);
	}
}
