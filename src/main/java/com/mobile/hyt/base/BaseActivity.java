/*
 * onCreate registers with the SDK and sets the current activity before MyOnCreate, then wires
 * buttons and SeekBars after it, once the subclass has set its layout. Spinner and image-check
 * values live in _values by view id. SetValue and GetIntValue check the view or stored object in a
 * fixed order: Spinner, image check, ProgressBar, CompoundButton, then text. An image check
 * toggles in onClick before OnClicked runs, so OnClicked already reads the new value.
 */
package com.mobile.hyt.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.mobile.hyt.R;
import com.ui.base.APP;

/**
 * Base of the app's screens. It registers the screen with the SDK (answers come to
 * OnFunSDKResult), makes it APP's current activity, and sends every click under R.id.layoutRoot to
 * OnClicked. Widgets are read and written by id as int values: Spinners (InitSpinnerText) give the
 * value of the selected item, image checks (InitImageCheck) the value of the image shown, SeekBars
 * their progress, check boxes 0/1 and text views their text.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
		IFunSDKResult, SeekBar.OnSeekBarChangeListener {

	/**
	 * Uses the runtime class, so each subclass logs under its own name.
	 */
	protected String TAG = getClass().getSimpleName();

	/**
	 * The id from FunSDK.RegUser; answers to requests sent with it come to OnFunSDKResult.
	 */
	private int _msgId;

	/** Values of the Spinners (int[]) and image checks (ImageCheck) by view id. */
	private SparseArray<Object> _values = new SparseArray<Object>();

	/** An ImageView showing offImg while its value is offVal, else onImg. */
	private static class ImageCheck {
		/**
		 * value is the current state; only value == offVal counts as off, and any other value
		 * counts as on.
		 */
		int offImg, offVal, onImg, onVal, value;
	}

	public abstract void MyOnCreate(Bundle savedInstanceState);

	public abstract void OnClicked(int id);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first, so a subclass can send requests with GetId() while MyOnCreate runs.
		_msgId = FunSDK.RegUser(this);
		APP.SetCurActive(this);
		MyOnCreate(savedInstanceState);
		// Views added after this point get no click or SeekBar wiring.
		APP.ListenAllBtns(this, this);
		ListenSeekBars(findViewById(android.R.id.content));
	}

	/** Back from a child screen, this one is again the one dialogs and strings belong to. */
	@Override
	protected void onResume() {
		super.onResume();
		APP.SetCurActive(this);
	}

	private void ListenSeekBars(View v) {
		if (v instanceof SeekBar) {
			((SeekBar) v).setOnSeekBarChangeListener(this);
		} else if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				ListenSeekBars(g.getChildAt(i));
			}
		}
	}

	public int GetId() {
		return _msgId;
	}

	@Override
	public void onClick(View v) {
		// A tap on an image check flips it before the screen hears of the click.
		if (_values.get(v.getId()) instanceof ImageCheck) {
			ImageCheck c = (ImageCheck) _values.get(v.getId());
			// Off goes to on, and any other value goes to off; with the default 0/1 pair, 0
			// becomes 1, and both 1 and 7 become 0.
			SetValue(v.getId(), c.value == c.offVal ? c.onVal : c.offVal);
		}
		OnClicked(v.getId());
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void defaultFinish() {
		finish();
	}

	public void InitImageCheck(int id) {
		// Defaults: the unchecked image for 0, the checked image for 1.
		InitImageCheck(id, R.drawable.checked_no, 0, R.drawable.checked_yes, 1);
	}

	public void InitImageCheck(int id, int offImg, int offVal, int onImg, int onVal) {
		ImageCheck c = new ImageCheck();
		c.offImg = offImg;
		c.offVal = offVal;
		c.onImg = onImg;
		c.onVal = onVal;
		_values.put(id, c);
		SetValue(id, offVal);
	}

	public void InitSpinnerText(int id, String[] texts, int[] values) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, texts);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		((Spinner) findViewById(id)).setAdapter(adapter);
		// texts and values pair by index; values decide what GetIntValue returns and what SetValue
		// selects.
		_values.put(id, values);
	}

	public void InitSpinnerText(int id, int[] textResIds, int[] values) {
		String[] texts = new String[textResIds.length];
		for (int i = 0; i < texts.length; i++) {
			texts[i] = getString(textResIds[i]);
		}
		InitSpinnerText(id, texts, values);
	}

	/**
	 * SeekBars are ProgressBars, so setting one moves its progress; a view outside the listed
	 * kinds must be a TextView, EditText included, or the cast throws.
	 */
	public void SetValue(int id, int value) {
		View v = findViewById(id);
		Object values = _values.get(id);
		// Spinner is matched by view type, so InitSpinnerText must have stored its values first;
		// otherwise vs is null and the loop throws.
		if (v instanceof Spinner) {
			int[] vs = (int[]) values;
			for (int i = 0; i < vs.length; i++) {
				// The first match wins: values {0,5,10} with 10 select position 2, and a value not
				// listed leaves the selection as it was.
				if (vs[i] == value) {
					((Spinner) v).setSelection(i);
					break;
				}
			}
		} else if (values instanceof ImageCheck) {
			ImageCheck c = (ImageCheck) values;
			c.value = value;
			((ImageView) v).setImageResource(value == c.offVal ? c.offImg : c.onImg);
		} else if (v instanceof ProgressBar) {
			((ProgressBar) v).setProgress(value);
		} else if (v instanceof CompoundButton) {
			((CompoundButton) v).setChecked(value != 0);
		} else {
			((TextView) v).setText(String.valueOf(value));
		}
	}

	public void SetValue(int id, boolean value) {
		SetValue(id, value ? 1 : 0);
	}

	public void SetValue(int id, String value) {
		((TextView) findViewById(id)).setText(value);
	}

	public int GetIntValue(int id) {
		View v = findViewById(id);
		Object values = _values.get(id);
		if (v instanceof Spinner) {
			int pos = ((Spinner) v).getSelectedItemPosition();
			int[] vs = (int[]) values;
			// No selection gives position -1; that, or any position past the values, returns 0.
			return pos >= 0 && pos < vs.length ? vs[pos] : 0;
		} else if (values instanceof ImageCheck) {
			return ((ImageCheck) values).value;
		} else if (v instanceof ProgressBar) {
			return ((ProgressBar) v).getProgress();
		} else if (v instanceof CompoundButton) {
			return ((CompoundButton) v).isChecked() ? 1 : 0;
		}
		try {
			// The fallback parses the trimmed text: " 42 " gives 42, while "abc" or an empty field
			// gives 0.
			return Integer.parseInt(GetStringValue(id).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String GetStringValue(int id) {
		return ((TextView) findViewById(id)).getText().toString();
	}

	public String GetEditText(int id) {
		return GetStringValue(id);
	}

	public void SetImageButtonSrc(int id, int resId) {
		((ImageView) findViewById(id)).setImageResource(resId);
	}

	public void SetImageViewSrc(int id, int resId) {
		((ImageView) findViewById(id)).setImageResource(resId);
	}

	/**
	 * Empty hooks, so subclasses override only what they need; every SeekBar found at creation
	 * reports here.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
