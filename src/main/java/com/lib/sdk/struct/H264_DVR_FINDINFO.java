/*
 * Conditions of a recording search: channel, file type and a start-to-end time range.
 */
package com.lib.sdk.struct;

/**
 * 录像查询条件
 */
public class H264_DVR_FINDINFO {
	/** 通道号 */
	public int st_0_nChannelN0;
	/** 文件类型, 0 = 全部 */
	public int st_1_nFileType;
	public H264_DVR_TIME st_2_startTime = new H264_DVR_TIME();
	public H264_DVR_TIME st_3_endTime = new H264_DVR_TIME();
}
