package com.ui.base;

import android.app.Dialog;

/**
 * Shows or hides a dialog on the UI thread of the current activity, so it may be called from
 * any thread.
 */
class ThreadUI
{
	Dialog _dlg;
	boolean _bShow;

	public ThreadUI(Dialog dlg, boolean bShow)
	{
		_dlg = dlg;
		_bShow = bShow;
	}

	public void Show()
	{
		APP.CurActive().runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(_bShow)
					_dlg.show();
				else
					_dlg.dismiss();
			}
		});
	}
}
