/*
 * Forwards each NumberPicker change to the owning NumberFragment's mCallback, passing only the new
 * value and dropping the old one.
 */
package com.mobile.hyt.slidedatetimepicker;

import android.widget.NumberPicker;

class NumberFragmentValueChangeListener implements NumberPicker.OnValueChangeListener {

	final NumberFragment fragment;

	NumberFragmentValueChangeListener(NumberFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
		fragment.mCallback.onNumberChanged(newValue);

	}

}
