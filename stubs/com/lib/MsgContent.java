/*
 * Stand-in for the device SDK's answer payload (com.lib.MsgContent). Written from its callers:
 * every answer the SDK stand-in posts carries one of these beside the Message.
 */
package com.lib;

public class MsgContent {
    /** The handle a media, download or talk answer is about. */
    public int sender;
    public int arg3;
    /** Always the seq the caller passed. */
    public int seq;
    public String str;
    public byte[] pData;
}
