package com.mobile.hyt.slidedatetimepicker;

import java.util.Date;

/**
 * Result callback for a picker that returns an int count along with the date.
 */
public interface SlideDateNumberListener {
	/**
	 * Called when the user successfully picks a time and date
	 * 
	 * @param date
	 *            the date picked
	 */
	public void onSuccess(Date date, int count);

	/**
	 * Called if the activity fails to pick a date for any reason
	 */
	public void onFailed();
}
