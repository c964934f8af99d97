/*
 * Holds a grid of seven rows by six SDK_TIMESECTION entries, all allocated up front so none is
 * null.
 */
package com.lib.sdk.struct;

public class SDK_CONFIG_WORKSHEET
{
	public SDK_TIMESECTION[][] st_0_tsSchedule = new SDK_TIMESECTION[7][6];
	
	public SDK_CONFIG_WORKSHEET()
	{
		for (int i = 0; i < 7; ++i) 
		{
			for (int j = 0; j < 6; ++j) {
				st_0_tsSchedule[i][j] = new SDK_TIMESECTION();
			}
		}
	}
}
