/*
 * Stand-in for the device SDK's push-server client struct (com.lib.Mps.SMCInitInfo): the account
 * MpsClient.Init signs in with.
 */
package com.lib.Mps;

public class SMCInitInfo {
	public byte[] st_0_user;
	public byte[] st_1_password;

	public SMCInitInfo() {
		st_0_user = new byte[64];
		st_1_password = new byte[64];
	}
}
