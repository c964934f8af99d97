package com.lib.sdk.struct;

/**
 * 一个通道的编码配置
 */
public class SDK_CONFIG_ENCODE_SIMPLIIFY {
	/** 主码流 */
	public SDK_MEDIA_FORMAT st_0_dstMainFmt = new SDK_MEDIA_FORMAT();
	/** 辅码流 */
	public SDK_MEDIA_FORMAT st_1_dstExtraFmt = new SDK_MEDIA_FORMAT();
}
