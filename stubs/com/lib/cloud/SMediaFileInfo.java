/*
 * Stand-in for the device SDK's cloud-storage client struct (com.lib.cloud.SMediaFileInfo): one
 * cloud clip. Its name starts with the clip's start "yyyy-MM-dd HH:mm:ss".
 */
package com.lib.cloud;

import java.io.Serializable;

public class SMediaFileInfo implements Serializable {
	public byte[] st_0_name;

	public SMediaFileInfo() {
		st_0_name = new byte[128];
	}
}
