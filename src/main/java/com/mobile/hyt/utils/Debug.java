/*
 * Passes messages straight to Log.d with the given tag.
 */
package com.mobile.hyt.utils;

import android.util.Log;

/** Debug logging. */
public class Debug {

	public static void D(String tag, String msg) {
		Log.d(tag, msg);
	}
}
