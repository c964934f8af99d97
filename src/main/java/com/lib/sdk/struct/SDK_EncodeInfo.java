package com.lib.sdk.struct;

/**
 * 编码能力
 */
public class SDK_EncodeInfo {
	/** 支持的分辨率掩码 */
	public int st_5_uiResolution;
}
