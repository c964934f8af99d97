/*
 * Holds a disk count and eight pre-built SDK_STORAGEDISK slots; the array stays eight long
 * regardless of st_0_iDiskNumber.
 */
package com.lib.sdk.struct;

public class SDK_StorageDeviceInformationAll {

	public int st_0_iDiskNumber;
	public SDK_STORAGEDISK[] st_1_vStorageDeviceInfoAll;
	
	public SDK_StorageDeviceInformationAll() {
		st_1_vStorageDeviceInfoAll = new SDK_STORAGEDISK[8];
		for (int i = 0; i < 8; ++i) {
			st_1_vStorageDeviceInfoAll[i] = new SDK_STORAGEDISK();
		}
	}
}
