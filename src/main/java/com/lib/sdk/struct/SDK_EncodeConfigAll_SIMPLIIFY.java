/*
 * Encode settings for 32 channels; the constructor creates every entry, so none is null when
 * filled.
 */
package com.lib.sdk.struct;

/**
 * 全部通道的编码配置
 */
public class SDK_EncodeConfigAll_SIMPLIIFY {
	public SDK_CONFIG_ENCODE_SIMPLIIFY[] st_0_vEncodeConfigAll;

	public SDK_EncodeConfigAll_SIMPLIIFY() {
		st_0_vEncodeConfigAll = new SDK_CONFIG_ENCODE_SIMPLIIFY[32];
		for (int i = 0; i < 32; ++i) {
			st_0_vEncodeConfigAll[i] = new SDK_CONFIG_ENCODE_SIMPLIIFY();
		}
	}
}
