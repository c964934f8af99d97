/*
 * Static helpers shared across screens, built around one remembered Activity. SetCurActive records
 * that Activity and, when it changes, rebuilds the single progress dialog for it. GetString, the
 * dialog helpers, error lookup and fileScan all resolve through CurActive, so SetCurActive must
 * run before them. Other helpers walk a view tree to attach click or touch listeners to its leaf
 * views. SDK error codes become messages by scanning the public fields of EFUN_ERROR for an
 * ErrorLink annotation.
 */
package com.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.SeekBar;

import com.lib.EFUN_ERROR;
import com.lib.ErrorLink;
import com.mobile.hyt.R;

import java.lang.reflect.Field;

public class APP
{
	/**
	 * Activity set through SetCurActive; string lookup, dialogs, toasts and broadcasts all go
	 * through it.
	 */
	static Activity _curActive;

	/**
	 * Progress dialog bound to _curActive; Init replaces it each time the Activity changes.
	 */
	static private DlgProgress _progessDlg = null;
 
	public static Activity CurActive()
	{
		return _curActive;
	}

	public static void SetCurActive(Activity curActive)
	{
		// Acts only when the Activity differs: the old dialog belongs to the previous window, so
		// it is dismissed and Init builds one for the new Activity. Repeating the call with the
		// same Activity keeps the existing dialog.
		if(_curActive==null || !_curActive.equals(curActive))
		{
			if(_progessDlg!=null)
			{
				_progessDlg.dismiss();
			}

			_curActive = curActive;

			Init();
		}
	}

	public static void ListenAllBtns(Activity act, View.OnClickListener listener)
	{
		ViewGroup layout = null;
		// Prefers the view with id layoutRoot. Without it, the code climbs from the focused view
		// to its outermost ViewGroup ancestor. With neither, layout stays null and the overload
		// returns without doing anything.
		layout = (ViewGroup)act.findViewById(R.id.layoutRoot);
		if(layout==null)
		{
			View v = act.getCurrentFocus();
			if(v!=null)
			{
				ViewParent vp = v.getParent();
				if(vp instanceof ViewGroup)
				{
					layout = (ViewGroup)vp;
					// Each pass replaces layout with the next ancestor while that ancestor is
					// still a ViewGroup, so the loop ends at the topmost one.
					while ((vp = vp.getParent()) instanceof ViewGroup) 
					{
						layout = (ViewGroup)vp;
					}
				}
				else
				{
					layout = (ViewGroup)v;
				}
			}
		}

		ListenAllBtns(layout, listener);
	}

	public static void ListenAllBtns(ViewGroup layout, View.OnClickListener listener)
	{
		if(layout==null)
		{
			return;
		}
		View v = null;
		int count = layout.getChildCount(); 
		// Depth-first walk: ViewGroups are descended into but get no listener themselves, and
		// SeekBar leaves are skipped.
		for (int i = 0; i < count; i++)
		{ 
			v = layout.getChildAt(i);
			if (v instanceof ViewGroup)
				ListenAllBtns((ViewGroup) v, listener);
			else
			{
				if(v instanceof SeekBar)
				{

				}
				else
				{		
					System.out.println(v.toString());
					v.setOnClickListener(listener);
				}
			}
		} 
	}
	
	public static void ListenPtzTouch(ViewGroup layout, View.OnTouchListener listener){
		if (layout == null) {
			return;
		}
		
		View v = null;
		int count = layout.getChildCount();
		// Same walk as ListenAllBtns, but every leaf, SeekBars included, gets the touch listener.
		for (int i = 0; i < count; i++) {
			v = layout.getChildAt(i);
			if (v instanceof ViewGroup) {
				ListenPtzTouch((ViewGroup) v, listener);
			} else {
				System.out.println("ptz_view:" + v.toString());
				v.setOnTouchListener(listener);
			}
		}
	}

	public static void ListenViews(ViewGroup layout, int[] views, View.OnClickListener listener)
	{
		// Every id must resolve under layout, since the lookup result is used directly.
		for (int i = 0; i < views.length; i++)
		{
			layout.findViewById(views[i]).setOnClickListener(listener);
		}
	}

	public static void ListenViews(Activity activity, int[] views, View.OnClickListener listener)
	{
		for (int i = 0; i < views.length; i++)
		{
			activity.findViewById(views[i]).setOnClickListener(listener);
		}
	}

	@SuppressLint("UseSparseArrays")
	public static boolean Init()
	{
		// The previous dialog is dismissed before the reference is replaced, so it is not left on
		// screen; the method always returns true.
		if(_progessDlg!=null)
		{
			_progessDlg.dismiss();
		}

		_progessDlg = new DlgProgress(_curActive, R.style.dialog);

		return true;
	}

	public static void ShowDialog(int titleId, int msgId)
	{
		// Both strings are resolved on the calling thread; ThreadDlg then builds the dialog on the
		// UI thread.
		ThreadDlg dlg = new ThreadDlg(APP.GetString(titleId), APP.GetString(msgId));
		dlg.Show();
	}
	public static void ShowDialog(String title, String text)
	{
		ThreadDlg dlg = new ThreadDlg(title, text);
		dlg.Show();

	}

	public static void ShowDialog(Dialog dlg, boolean bShow)
	{
		ThreadUI uiShower = new ThreadUI(dlg, bShow);

		uiShower.Show();
	}

	public static String GetSDKStrErrorByNO(int nErrorNO)
	{
		// getFields also returns instance fields; get(null) on those throws, leaving obj null, so
		// they are skipped. A matching value without an ErrorLink, or with resId 0, does not end
		// the scan, so a later field with the same value can still supply the text. If nothing
		// matches, the generic Error string is returned.
		Field[] fields = EFUN_ERROR.class.getFields();

		for (Field field : fields)
		{
			Object obj = null;
			try
			{
				obj = field.get(null);
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			if(obj!=null && obj instanceof Integer)
			{
				int errorNO = (Integer)obj;
				if(errorNO==nErrorNO)
				{
					ErrorLink link = field.getAnnotation(ErrorLink.class);
					if(link!=null)
					{
						if(link.resId()!=0)
						{
							return APP.GetString(link.resId());
						}
					}
				}
			}
		}

		return APP.GetString(R.string.Error);
	}

	public static void ShowSDKError(int msgId, int nError, String errStr)
	{
		// The progress dialog is hidden first so it does not stay up behind the error toast.
		APP.HideProgess();

		ErrorManager.Instance().ShowError(msgId, nError, errStr); 
	}

	public static String GetString(int id)
	{
		// Requires _curActive to be set; the text is converted to a plain String.
		return CurActive().getText(id).toString();
	}

	public static void setProgressCancelable(boolean cancelable)
	{
		if(_progessDlg!=null)
		{
			_progessDlg.setCancelable(cancelable);
		}
	}
	public static void ShowProgess(int id)
	{
		if(_progessDlg!=null)
		{
			_progessDlg.Show(GetString(id));
		}
	}

	public static void HideProgess()
	{
		if(_progessDlg!=null)
		{
			_progessDlg.dismiss();
		}
	}
	
	public static void fileScan(String filePath)
	{
		Uri uri = Uri.parse("file://" + filePath);
		CurActive().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
	
	public static void SetDrawableSaturation(Drawable mDrawable, float value)
	{
		if(mDrawable!=null)
		{
			// mutate keeps the filter off other drawables that share this one's state. A value of
			// 0 gives grayscale and 1 leaves colours unchanged.
			mDrawable.mutate();
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(value);
			ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
			mDrawable.setColorFilter(cf);
		}
	}

}
