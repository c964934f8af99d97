/*
 * Day bitmaps for up to 32 channels, each slot created up front so none is null.
 */
package com.lib.sdk.struct;

/**
 * 按时间段查询录像的结果, per channel
 */
public class SDK_SearchByTimeResult {
	public SDK_SearchByTimeInfo[] st_1_ByTimeInfo;

	public SDK_SearchByTimeResult() {
		st_1_ByTimeInfo = new SDK_SearchByTimeInfo[32];
		for (int i = 0; i < 32; ++i) {
			st_1_ByTimeInfo[i] = new SDK_SearchByTimeInfo();
		}
	}
}
