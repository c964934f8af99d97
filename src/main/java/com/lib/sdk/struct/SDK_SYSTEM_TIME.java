/*
 * A device-side date and time in separate int fields, with the month counted from 1.
 */
package com.lib.sdk.struct;

/**
 * 系统时间
 */
public class SDK_SYSTEM_TIME {
	public int st_0_year;
	/** 1-12 */
	public int st_1_month;
	public int st_2_day;
	public int st_4_hour;
	public int st_5_minute;
	public int st_6_second;
}
