/*
 * Alarm linkage: channel masks for recording and snapshots, each with an enable flag.
 */
package com.lib.sdk.struct;

/**
 * 报警联动
 */
public class SDK_EventHandler {
	/** 录像通道掩码 */
	public int st_00_dwRecord;
	/** 抓图通道掩码 */
	public int st_03_dwSnapShot;
	public boolean st_10_bRecordEn;
	public boolean st_12_bSnapEn;
}
