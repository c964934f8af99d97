/*
 * Stand-in for the device SDK's push-server client struct (com.lib.Mps.XPMS_SEARCH_ALARMINFO_REQ):
 * an alarm-record query for MpsClient.SearchAlarmInfo.
 */
package com.lib.Mps;

import com.lib.sdk.struct.SDK_SYSTEM_TIME;

public class XPMS_SEARCH_ALARMINFO_REQ {
	/** Device serial. */
	public byte[] st_00_Uuid;
	public SDK_SYSTEM_TIME st_02_StarTime;
	public SDK_SYSTEM_TIME st_03_EndTime;
	/** -1 = every channel. */
	public int st_04_Channel;
	public int st_06_Number;

	public XPMS_SEARCH_ALARMINFO_REQ() {
		st_00_Uuid = new byte[64];
		st_02_StarTime = new SDK_SYSTEM_TIME();
		st_03_EndTime = new SDK_SYSTEM_TIME();
	}
}
