/*
 * Blind detection settings: an on/off flag and its alarm linkage.
 */
package com.lib.sdk.struct;

/**
 * 遮挡检测配置
 */
public class SDK_BLINDDETECTCONFIG {
	public boolean st_0_bEnable;
	public SDK_EventHandler st_3_hEvent = new SDK_EventHandler();
}
