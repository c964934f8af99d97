/*
 * Holds one quick-config point (x, y) with optional network config, deriving two flags from
 * parity. An even x sets cross and an even y sets vertical; the constructor and the setters
 * recompute these flags each time.
 */
package com.mobile.hyt.entity;

import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;

public class QuickConfigResult {
	private int x;
	private int y;
	private boolean vertical=false;
	private boolean cross=false;
	private SDK_CONFIG_NET_COMMON_V2 common;
	
	public QuickConfigResult(int x, int y) {
		super();
		this.x = x;
		this.y = y;
		// A negative odd value gives -1 from the remainder and hits default, so the flag is left
		// as it was. For x = -3, cross keeps its false initial value.
		switch(x%2)
		{
		case 0: setCross(true); break;
		case 1: setCross(false); break;
		default: break;
		}
		switch(y%2)
		{
		case 0: setVertical(true); break;
		case 1: setVertical(false); break;
		default: break;
		}
	}	
	
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
		switch(x%2)
		{
		case 0: setCross(true); break;
		case 1: setCross(false); break;
		default: break;
		}
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
		switch(y%2)
		{
		case 0: setVertical(true); break;
		case 1: setVertical(false); break;
		default: break;
		}
	}
	public boolean isVertical() {
		return vertical;
	}
	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}
	public boolean isCross() {
		return cross;
	}
	public void setCross(boolean cross) {
		this.cross = cross;
	}

	public SDK_CONFIG_NET_COMMON_V2 getCommon() {
		return common;
	}

	public void setCommon(SDK_CONFIG_NET_COMMON_V2 common) {
		this.common = common;
	}

	@Override
	public boolean equals(Object o) {
		if(o instanceof QuickConfigResult)
			return x != 0 && y != 0 && x == ((QuickConfigResult) o).getX() && y == ((QuickConfigResult) o).getY();
		else
			return super.equals(o);
	}

	@Override
	public String toString() {
		return "QuickConfigResult [x=" + x + ", y=" + y + ", vertical="
				+ vertical + ", cross=" + cross + "]";
	}
	
	
}
