package com.lib.sdk.struct;

/**
 * 通过时间段查询录象文件详细信息
 *
 */
public class SDK_SearchByTime {
	// 开始录像搜索时的通道
	public int st_0_nHighChannel;
	// 结束搜索的通道
	public int st_1_nLowChannel;
	// 文件类型
	public int st_2_nFileType;
	// 开始时间
	public SDK_SYSTEM_TIME st_3_stBeginTime = new SDK_SYSTEM_TIME();
	// 结束时间
	public SDK_SYSTEM_TIME st_4_stEndTime = new SDK_SYSTEM_TIME();
	// 是否同步
	public int st_5_iSync;
}
