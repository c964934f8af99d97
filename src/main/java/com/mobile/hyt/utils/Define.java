/*
 * Holds matching tables: SSID fragments that mark device access points, and two parallel arrays,
 * read through getPushEventStrId, that map alarm event names to string resources by position.
 */
package com.mobile.hyt.utils;

import com.mobile.hyt.R;

/** Fixed names the app matches: device access-point SSIDs and alarm (push) event names. */
public class Define {

	/** A Wi-Fi whose SSID contains one of these is a device's own access point. */
	public static final String[] WIFI_FIND_PREFIX = { "HYT_", "IPC_" };

	private static final String[] PUSH_EVENTS = { "LocalAlarm", "NetAlarm", "ManualAlarm",
			"VideoMotion", "VideoLoss", "VideoBlind", "StorageNotExist", "StorageLowSpace",
			"StorageFailure", "NetAbort" };

	/**
	 * Same order as PUSH_EVENTS: entry i names event i, so both arrays must change together.
	 */
	private static final int[] PUSH_EVENT_STR_IDS = { R.string.local_alarm, R.string.net_alarm,
			R.string.manual_alarm, R.string.video_motion, R.string.video_loss, R.string.video_blind,
			R.string.storage_not_exist, R.string.low_space, R.string.storage_error, R.string.net_abort };

	/** The string id naming an alarm event, or 0 for an unknown one. */
	public static int getPushEventStrId(String event) {
		for (int i = 0; i < PUSH_EVENTS.length; i++) {
			// Exact, case-sensitive match; a null event matches nothing and gives 0.
			if (PUSH_EVENTS[i].equals(event)) {
				return PUSH_EVENT_STR_IDS[i];
			}
		}
		return 0;
	}
}
