/*
 * Stand-in for the device SDK (part of com.lib.FunSDK): live and recorded media, snapshots, local
 * recording, the recordings' search and download, and intercom. Video is not decoded or drawn;
 * the files it makes are real files with plain content.
 */
package com.lib;

public class FunSDKMedia extends FunSDKDevice {
}
