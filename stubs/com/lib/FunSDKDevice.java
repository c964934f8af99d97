/*
 * Stand-in for the device SDK (part of com.lib.FunSDK): the calls that ask a device for its
 * attributes, channel names and settings, search the LAN and set up Wi-Fi. Devices are the park's
 * (Park); nothing here talks to a real device.
 */
package com.lib;

public class FunSDKDevice extends FunSDKCore {
}
