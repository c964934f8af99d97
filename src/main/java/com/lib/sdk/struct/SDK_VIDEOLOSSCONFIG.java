/*
 * Video loss detection settings, holding only the on/off flag.
 */
package com.lib.sdk.struct;

/**
 * 视频丢失检测配置
 */
public class SDK_VIDEOLOSSCONFIG {
	public boolean st_0_bEnable;
}
