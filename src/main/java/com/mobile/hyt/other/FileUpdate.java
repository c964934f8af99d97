/*
 * Singleton relay that passes a finished video or picture file's type and path to one registered
 * listener of each kind. Setting a listener replaces the previous one.
 */
package com.mobile.hyt.other;

/**
 * 抓拍视频，图片结束以后更新
 * 
 */
public class FileUpdate {

	private static FileUpdate instance = null;
	private OnVideoUpdateListener mVideoUpdateLs;
	private OnImageUpdateListener mImageUpdateLs;

	public static synchronized FileUpdate getInstance() {
		if (instance == null) {
			instance = new FileUpdate();
		}
		return instance;
	}

	public void setOnVideoUpdateListener(OnVideoUpdateListener onVideoUpdateLs) {
		this.mVideoUpdateLs = onVideoUpdateLs;
	}

	public void setOnImageUpdateListener(OnImageUpdateListener onImageUpdateLs) {
		this.mImageUpdateLs = onImageUpdateLs;
	}

	/**
	 * Video updates with a null or empty path are dropped.
	 */
	public void onUpdateVideoFile(int type, String filepath) {
		if (mVideoUpdateLs != null && filepath != null && !"".equals(filepath)) {
			mVideoUpdateLs.onVideoUpdate(type, filepath);
		}
	}

	public void onUpdateImageFile(int type, String filepath) {
		// Image updates are passed on whatever the path, as long as a listener is set.
		if (mImageUpdateLs != null) {
			mImageUpdateLs.onImageUpdate(type, filepath);
		}
	}

	/**
	 * 视频更新监听器
	 */
	public interface OnVideoUpdateListener {
		void onVideoUpdate(int type, String filepath);
	}

	/**
	 * 图片更新监听器
	 */
	public interface OnImageUpdateListener {
		void onImageUpdate(int type, String filepath);
	}

}
