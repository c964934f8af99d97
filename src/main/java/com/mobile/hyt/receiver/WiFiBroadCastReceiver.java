/*
 * Broadcast receiver for Wi-Fi changes whose onReceive does nothing with any intent. Its listener
 * interface declares an on/off callback and separate closed and opened callbacks.
 */
package com.mobile.hyt.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * wifi改变广播接收者
 * 
 */
public class WiFiBroadCastReceiver extends BroadcastReceiver {

	@SuppressWarnings("unused")
	private static final String TAG = "WiFiBroadCastReceiver";

	@SuppressWarnings("unused")
	private OnWiFiChangedListener onWiFiChangedListener;
	@SuppressWarnings("unused")
	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public interface OnWiFiChangedListener {
		void onWiFiChanged(boolean isOn);

		void onColsed();

		void onOpened();
	}

}
