/*
 * Motion detection settings: an on/off flag and its alarm linkage.
 */
package com.lib.sdk.struct;

/**
 * 动态检测配置
 */
public class SDK_MOTIONCONFIG {
	public boolean st_0_bEnable;
	public SDK_EventHandler st_4_hEvent = new SDK_EventHandler();
}
