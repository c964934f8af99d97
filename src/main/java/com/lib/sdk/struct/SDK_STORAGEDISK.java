/*
 * Describes one disk by physical number and partition count; the partition array always has two
 * entries, whatever st_1_iPartNumber holds.
 */
package com.lib.sdk.struct;

public class SDK_STORAGEDISK {
	/** 磁盘物理编号 */
	public int st_0_iPhysicalNo;
	/** 磁盘下分区个数 */
	public int st_1_iPartNumber;
	
	public SDK_DriverInformation st_2_diPartitions[] ;
	public SDK_STORAGEDISK() {
		st_2_diPartitions = new SDK_DriverInformation[2];
		for (int i = 0; i < 2; ++i) {
			st_2_diPartitions[i] = new SDK_DriverInformation();
		}
	}
}
