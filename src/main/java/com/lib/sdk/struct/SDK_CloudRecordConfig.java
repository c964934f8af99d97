package com.lib.sdk.struct;

/**
 * 云录像配置
 * Cloud recording configuration
 * 
 */
public class SDK_CloudRecordConfig {
	/** 是否启用 */
	public int st_0_Enable;
	/** 录像码流类型 */
	public int st_1_StreamType;
	/** 云录像报警类型过滤 */
	public int st_2_AlarmRecTypeMsk;

	/**
	 * Has no initializer, so it stays null until assigned.
	 */
	public SDK_CONFIG_WORKSHEET st_3_wcWorkSheet;
}
