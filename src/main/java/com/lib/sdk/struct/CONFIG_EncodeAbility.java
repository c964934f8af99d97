/*
 * A device's encoding limits for up to 32 channels, as resolution masks and per-channel
 * SDK_EncodeInfo entries.
 */
package com.lib.sdk.struct;

/**
 * 编码能力, per channel
 */
public class CONFIG_EncodeAbility {
	/** 每通道最大编码能力 */
	public int[] st_2_nMaxPowerPerChannel = new int[32];
	/** 每通道主码流分辨率掩码 */
	public int[] st_3_ImageSizePerChannel = new int[32];
	public SDK_EncodeInfo[] st_5_vEncodeInfo;
	public SDK_EncodeInfo[] st_6_vCombEncInfo;
	/** 每通道、每个主码流分辨率下的辅码流分辨率掩码 */
	public int[][] st_8_ExImageSizePerChannelEx = new int[32][19];

	/**
	 * Fills all 32 slots of both arrays, so no entry is null when the struct is filled or read.
	 */
	public CONFIG_EncodeAbility() {
		st_5_vEncodeInfo = new SDK_EncodeInfo[32];
		st_6_vCombEncInfo = new SDK_EncodeInfo[32];
		for (int i = 0; i < 32; ++i) {
			st_5_vEncodeInfo[i] = new SDK_EncodeInfo();
			st_6_vCombEncInfo[i] = new SDK_EncodeInfo();
		}
	}
}
