/*
 * Device details: software and hardware versions, build time, serial number, video input count and
 * running time.
 */
package com.lib.sdk.struct;

/**
 * 设备信息
 */
public class H264_DVR_DEVICEINFO {
	/** 软件版本 */
	public byte[] st_00_sSoftWareVersion = new byte[64];
	/** 编译时间 */
	public SDK_SYSTEM_TIME st_03_tmBuildTime = new SDK_SYSTEM_TIME();
	/** 序列号 */
	public byte[] st_04_sSerialNumber = new byte[64];
	/** 视频通道数 */
	public int st_05_iVideoInChanNum;
	/** 运行时间(分钟) */
	public int st_15_uiDeviceRunTime;
	/** 硬件版本 */
	public byte[] st_17_sHardWare = new byte[64];

	/**
	 * Channels are counted as video inputs, with no further check of the value.
	 */
	public int GetChnCount() {
		return st_05_iVideoInChanNum;
	}
}
