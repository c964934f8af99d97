/*
 * Reads and writes string and boolean settings by key in one private preferences file. Every
 * getter takes a default for a missing key, and every setter writes at once.
 */
package com.mobile.hyt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in the "my_pref" preferences (where WelcomeActivity also reads
 * guide_activity).
 */
public class SPUtil {

	private final SharedPreferences sp;

	private SPUtil(Context context) {
		// The application context is used, so an SPUtil never holds an activity.
		sp = context.getApplicationContext().getSharedPreferences("my_pref", Context.MODE_PRIVATE);
	}

	/** Android keeps one SharedPreferences per file, so each SPUtil reads the same settings. */
	public static SPUtil getInstance(Context context) {
		return new SPUtil(context);
	}

	public String getSettingParam(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean getSettingParam(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setSettingParam(String key, String value) {
		// commit writes the file before returning.
		sp.edit().putString(key, value).commit();
	}

	public void setSettingParam(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
