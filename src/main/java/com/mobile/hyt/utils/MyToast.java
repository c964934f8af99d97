/*
 * Shows a toast immediately, either long or short, from plain text or from a string resource ID.
 * Each method creates a new Toast and calls show() on it straight away. The context passed in is
 * handed directly to Toast.makeText.
 */
package com.mobile.hyt.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.Toast;

/**
 * Suppresses the lint warning for toasts that are never shown, since every method here calls
 * show().
 */
@SuppressLint("ShowToast")
public class MyToast {

	public static final void makeTextLong(Context context, CharSequence text,boolean bShow) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static final void makeTextLong(Context context, int resId,boolean bShow) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static final void makeTextShort(Context context, CharSequence text,boolean bShow) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	public static final void makeTextShort(Context context, int resId,boolean bShow) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
	
	
}
