package com.lib.sdk.struct;

/**
 * 视频格式
 */
public class SDK_VIDEO_FORMAT {
	/** 分辨率序号 */
	public int st_1_iResolution;
	/** 画质 1-6 */
	public int st_3_iQuality;
	/** 帧率 */
	public int st_4_nFPS;
}
