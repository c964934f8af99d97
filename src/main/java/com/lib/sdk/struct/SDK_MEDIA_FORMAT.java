/*
 * One stream's format: its video settings and byte flags that enable video and audio.
 */
package com.lib.sdk.struct;

/**
 * 码流格式
 */
public class SDK_MEDIA_FORMAT {
	public SDK_VIDEO_FORMAT st_0_vfFormat = new SDK_VIDEO_FORMAT();
	public byte st_2_bVideoEnable;
	public byte st_3_bAudioEnable;
}
