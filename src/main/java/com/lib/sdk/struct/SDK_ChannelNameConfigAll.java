/*
 * Holds 32 channel titles as 64-byte buffers plus nChnCount, which getCanUsedChannelSize reports
 * as the number of usable channels.
 */
package com.lib.sdk.struct;

/**
 * 全部通道名结构体
 */
public class SDK_ChannelNameConfigAll {

    public byte[][] st_channelTitle = new byte[32][64];
    public int nChnCount = 0;

    public SDK_ChannelNameConfigAll() {
        for (int i = 0; i < 32; i++)
            st_channelTitle[i] = new byte[64];
    }

    /**
     * 获取可用通道个数
     */
    public int getCanUsedChannelSize() {
        return nChnCount;
    }
}
