/*
 * A date and time split into year, month, day, hour, minute and second fields.
 */
package com.lib.sdk.struct;

/**
 * Time of a recording search.
 */
public class H264_DVR_TIME {
	public int st_0_dwYear;
	public int st_1_dwMonth;
	public int st_2_dwDay;
	public int st_3_dwHour;
	public int st_4_dwMinute;
	public int st_5_dwSecond;
}
