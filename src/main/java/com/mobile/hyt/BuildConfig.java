package com.mobile.hyt;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
