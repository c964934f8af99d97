/*
 * Seeds a DatePicker from mCallback.mDate and a NumberPicker from the callback's min, max and
 * current number. The number picker's listener is built with this fragment. The date picker has no
 * listener, so mDatePicker is kept to read the chosen date on OK. Either button dismisses the
 * dialog and calls the picker's listener.
 */
package com.mobile.hyt.slidedatetimepicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.mobile.hyt.R;

import java.util.Calendar;

/**
 * SlideDateNumberPicker's dialog: a date and a number; number changes reach mCallback at once,
 * the date is read on OK.
 */
public class NumberFragment extends DialogFragment implements View.OnClickListener {
	SlideDateNumberPicker mCallback;
	private DatePicker mDatePicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dlg_date_number, container, false);
		Calendar c = Calendar.getInstance();
		// mCallback.mDate has to be set, through the builder or setInitialDate, before show.
		c.setTime(mCallback.mDate);
		mDatePicker = (DatePicker) v.findViewById(R.id.dp_date_number_date);
		mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), null);
		if (mCallback.mMaxDate != null) {
			mDatePicker.setMaxDate(mCallback.mMaxDate.getTime());
		}
		NumberPicker number = (NumberPicker) v.findViewById(R.id.np_date_number_num);
		number.setMinValue(mCallback.mMinNum);
		// mMaxNum is one past the last number: min 1 and max 5 allow 1 to 4. A max at or below min
		// leaves min as the only value.
		number.setMaxValue(Math.max(mCallback.mMinNum, mCallback.mMaxNum - 1));
		number.setValue(mCallback.mNum);
		number.setOnValueChangedListener(new NumberFragmentValueChangeListener(this));
		v.findViewById(R.id.btn_date_number_ok).setOnClickListener(this);
		v.findViewById(R.id.btn_date_number_cancel).setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.btn_date_number_ok) {
			Calendar c = Calendar.getInstance();
			// Only year, month and day are set, so the returned Date keeps the current time of
			// day.
			c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
			// The number comes from mCallback, which the number listener keeps current, not from
			// the picker view.
			mCallback.mListener.onSuccess(c.getTime(), mCallback.mNum);
		} else {
			mCallback.mListener.onFailed();
		}
	}
}
