/*
 * Holds a title and a message and shows them in an alert with a single OK button, built on the
 * current Activity's UI thread through runOnUiThread.
 */
package com.ui.base;

import android.app.AlertDialog;

import com.mobile.hyt.R;

class ThreadDlg
{
	String _strTitle;
	String _strMsg;

	public ThreadDlg(String strTitle, String strMsg)
	{
		_strTitle = strTitle;
		_strMsg = strMsg;
	}

	public void Show()
	{
		APP.CurActive().runOnUiThread(new Runnable()
		{
			public void run()
			{
				// CurActive is read again when the runnable executes, not when Show was called.
				AlertDialog.Builder builder = new AlertDialog.Builder(APP.CurActive());
				builder.setTitle(_strTitle);
				builder.setMessage(_strMsg);
				builder.setNegativeButton(APP.GetString(R.string.ok), null);
				builder.show(); 			}
		});
	}
}
