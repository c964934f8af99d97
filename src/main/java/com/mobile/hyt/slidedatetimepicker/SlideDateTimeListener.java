package com.mobile.hyt.slidedatetimepicker;

import java.util.Date;

/**
 * Subclasses must implement onDateTimeSet. Overriding cancel is optional, because the default does
 * nothing.
 */
public abstract class SlideDateTimeListener {

	/**
	 * Called when the user successfully picks a time and date
	 * 
	 * @param date
	 *            the date picked
	 */
	public abstract void onDateTimeSet(Date date);

	/**
	 * Called if the user presses "cancel".
	 */
	public void onDateTimeCancel() {
		return;
	}

}
