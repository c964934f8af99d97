/*
 * One recording file on the device, plus the app's download state; equality and hashing both go by
 * the byte form of the object that G.ObjToBytes gives.
 */
package com.lib.sdk.struct;

import java.util.Arrays;

import com.basic.G;

/**
 * 录像文件信息
 */
public class H264_DVR_FILE_DATA {
	/** 文件大小(KB) */
	public int st_1_size;
	public SDK_SYSTEM_TIME st_3_beginTime = new SDK_SYSTEM_TIME();
	public SDK_SYSTEM_TIME st_4_endTime = new SDK_SYSTEM_TIME();

	/** App side: picked for download, progress in percent, being downloaded. */
	public boolean isChecked;
	public double currentPos;
	public boolean isDownloading;

	/** The same recording: equal device-side fields. */
	@Override
	public boolean equals(Object o) {
		return o instanceof H264_DVR_FILE_DATA && Arrays.equals(G.ObjToBytes(this), G.ObjToBytes(o));
	}

	/**
	 * Hashes the same byte form that equals compares, so equal files hash alike.
	 */
	@Override
	public int hashCode() {
		return Arrays.hashCode(G.ObjToBytes(this));
	}
}
