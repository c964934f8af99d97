/*
 * Stand-in for the device SDK's push-server client struct (com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ):
 * an alarm-picture query for MpsClient.SearchAlarmPic.
 */
package com.lib.Mps;

public class XPMS_SEARCH_ALARMPIC_REQ {
	/** Device serial. */
	public byte[] st_0_Uuid;
	/** The alarm record's "ID". */
	public int st_2_ID;

	public XPMS_SEARCH_ALARMPIC_REQ() {
		st_0_Uuid = new byte[64];
	}
}
