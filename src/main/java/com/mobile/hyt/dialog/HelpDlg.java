/*
 * A click listener with an empty onClick, so views it is attached to ignore clicks.
 */
package com.mobile.hyt.dialog;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("HandlerLeak")
public class HelpDlg implements android.view.View.OnClickListener{
	
	@Override
	public void onClick(View v) {
	}

}
