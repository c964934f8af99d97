/*
 * Empty class with no fields or methods.
 */
package com.mobile.hyt;

public class ChannelInfo {
}
