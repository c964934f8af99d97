/*
 * Holds the directory paths for photo snapshots and video recordings, both under MyEye on external
 * storage. Each instance can change its own paths through the setters.
 */
package com.mobile.hyt.utils;

import android.os.Environment;

public class MyPath {
	
	/**
	 * Computed when an instance is created, so each new MyPath reads the external storage
	 * directory again.
	 */
	public String PATH_PHOTO   = Environment.getExternalStorageDirectory() + "/MyEye/snapshot";
	public String PATH_VIDEO   = Environment.getExternalStorageDirectory() + "/MyEye/videorecord";
	
	
	public String getPATH_PHOTO() {
		return PATH_PHOTO;
	}

	public void setPATH_PHOTO(String pATH_PHOTO) {
		PATH_PHOTO = pATH_PHOTO;
	}

	public String getPATH_VIDEO() {
		return PATH_VIDEO;
	}

	public void setPATH_VIDEO(String pATH_VIDEO) {
		PATH_VIDEO = pATH_VIDEO;
	}
	
	
	
	
}
