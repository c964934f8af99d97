/*
 * Stand-in for the device SDK's cloud-storage client struct (com.lib.cloud.MediaTimeSect_T): one
 * recorded span of a cloud clip, in seconds since 1970.
 */
package com.lib.cloud;

public class MediaTimeSect_T {
	public int st_0_begin;
	public int st_1_end;
}
