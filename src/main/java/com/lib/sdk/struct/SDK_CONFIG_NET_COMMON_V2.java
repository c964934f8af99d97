/*
 * Equality and hashing both use only the serial number as text, so two entries with the same
 * serial count as one device whatever the other fields hold.
 */
package com.lib.sdk.struct;

import java.io.Serializable;

import com.basic.G;

/**
 * A device found on the network (search or Wi-Fi setup).
 */
public class SDK_CONFIG_NET_COMMON_V2 implements Serializable {
	/** 序列号 */
	public byte[] st_14_sSn = new byte[64];

	/** The same device: equal serial numbers. */
	@Override
	public boolean equals(Object o) {
		return o instanceof SDK_CONFIG_NET_COMMON_V2
				&& G.ToString(st_14_sSn).equals(G.ToString(((SDK_CONFIG_NET_COMMON_V2) o).st_14_sSn));
	}

	@Override
	public int hashCode() {
		return G.ToString(st_14_sSn).hashCode();
	}
}
