package com.lib.sdk.struct;

/**
 * One channel's recordings of a day.
 */
public class SDK_SearchByTimeInfo {
	/** A nibble per minute: byte i holds minute 2i (high) and 2i+1 (low); 0 = no recording. */
	public byte[] st_1_cRecordBitMap = new byte[720];
}
