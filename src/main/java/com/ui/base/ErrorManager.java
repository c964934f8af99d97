/*
 * Lazily created singleton holding a table of entries, each a UI message id, an error code and a
 * string resource. ShowError looks for the exact id and code pair and shows that entry's string in
 * a toast together with both numbers. If no entry matches, it falls back to APP's reflective
 * lookup and returns -1; a table hit returns 0.
 */
package com.ui.base;

import android.widget.Toast;

import com.lib.EFUN_ERROR;
import com.mobile.hyt.R;

import java.util.ArrayList;

public class ErrorManager
{
	static private ErrorManager _pInstance = null;

	ArrayList<ErrorItem> _lists = new ArrayList<ErrorItem>();

	private ErrorManager()
	{
		AddItem(5109, EFUN_ERROR.EE_LOGIN_ERROR, R.string.EE_LOGIN_ERROR);
		// Covers message 5109 when the reported code is 0.
		AddItem(5109, 0, R.string.EE_LOGIN_ERROR);
		AddItem(5100, EFUN_ERROR.EE_LOGIN_ERROR, R.string.EE_LOGIN_ERROR);
		AddItem(5004, EFUN_ERROR.EE_ADD_DEVICE_EXSIT_ERROR, R.string.EE_ADD_DEVICE_EXSIT_ERROR);
		AddItem(5004, -200004, R.string.EE_ADD_DEVICE_EXSIT_ERROR);
		AddItem(5000, EFUN_ERROR.EE_USER_NOT_EXIST, R.string.User_not_exist);
	}

	public static ErrorManager Instance()
	{
		if(_pInstance==null)
		{
			_pInstance = new ErrorManager();
		}

		return _pInstance;
	}

	public int ShowError(int id, int nError, String strError)
	{
		int res = 0;

		// The first matching entry wins. For example, ShowError(5004, -200004, s) shows the
		// EE_ADD_DEVICE_EXSIT_ERROR text followed by "[EUIMSG=5004]" and "[Error=-200004]".
		for (ErrorItem tmp : _lists)
		{
			if(tmp.id==id && tmp.nError==nError)
			{
				tmp.ShowError(strError);

				return res;
			}
		}

		// For a code with no linked resource, the toast reads the generic Error string, then a new
		// line and "[Error=" with the code.
		String msg = APP.GetSDKStrErrorByNO(nError) + "\n[Error="+nError+"]";
		Toast.makeText(APP.CurActive(), msg, Toast.LENGTH_SHORT).show();

		return -1;
	}

	private void AddItem(int id, int nError, int nShowErrorId)
	{
		ErrorItem item = new ErrorItem(id, nError, nShowErrorId);

		_lists.add(item);
	}

	class ErrorItem
	{
		private int id;
		private int nError;
		private int nShowErrorId;

		public ErrorItem(int id, int nError, int nShowErrorId)
		{
			this.id = id;
			this.nError = nError;
			this.nShowErrorId = nShowErrorId;
		}

		public void ShowError(String strError)
		{
			String msg = APP.GetString(nShowErrorId) + "\n[EUIMSG="+ id +"]"+"\n[Error="+nError+"]";
			Toast.makeText(APP.CurActive(), msg, Toast.LENGTH_SHORT).show();
		}
	}
}
