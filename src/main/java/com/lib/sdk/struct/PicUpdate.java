/*
 * Name and time of an image, each a fixed-size byte buffer.
 */
package com.lib.sdk.struct;

/**
 * 图片升级查询
 */
public class PicUpdate {
	public byte[] st_1_PicName = new byte[64];
	public byte[] st_2_PicTime = new byte[32];
}
