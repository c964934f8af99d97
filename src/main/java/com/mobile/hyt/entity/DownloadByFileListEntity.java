/*
 * Tracks one recording from a DVR for download, with flags for whether it is downloading and
 * whether it is paused. Each constructor fills either the file data or the search info and leaves
 * the other null. A new entity starts as not downloading and paused. Equality compares only the
 * file data, so a list can find the entry that matches a given file.
 */
package com.mobile.hyt.entity;

import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;

public class DownloadByFileListEntity {
	/**
	 * A sequence value passed in by the caller and kept as given.
	 */
	private int exq;
	private H264_DVR_FILE_DATA data;
	private H264_DVR_FINDINFO info;
	private boolean isDownloading;//是否已经下载
	private boolean isPause;//是否已经暂停

	public DownloadByFileListEntity(int exq, H264_DVR_FILE_DATA data) {
		super();
		this.exq = exq;
		this.data = data;
		this.isDownloading = false;//默认为没有下载
		this.isPause = true;//默认为暂停
	}

	public DownloadByFileListEntity(int exq, H264_DVR_FINDINFO info) {
		super();
		this.exq = exq;
		this.info = info;
		this.isDownloading = false;//默认为没有下载
		this.isPause = true;//默认为暂停
	}

	public H264_DVR_FINDINFO getInfo() {
		return info;
	}

	public void setInfo(H264_DVR_FINDINFO info) {
		this.info = info;
	}

	public int getExq() {
		return exq;
	}

	public void setExq(int exq) {
		this.exq = exq;
	}

	public H264_DVR_FILE_DATA getData() {
		return data;
	}

	public void setData(H264_DVR_FILE_DATA data) {
		this.data = data;
	}

	public boolean isDownloading() {
		return isDownloading;
	}

	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}

	public boolean isPause() {
		return isPause;
	}

	public void setPause(boolean isPause) {
		this.isPause = isPause;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || this == null || getData() == null 
				|| !(o instanceof DownloadByFileListEntity)
				|| ((DownloadByFileListEntity) o).getData() == null)
			return false;
		
		return getData().equals(((DownloadByFileListEntity) o).getData());
	}
	
	@Override
	public String toString() {
		return "DownloadByFileListEntity [exq=" + exq + ", data=" + data
				+ ", info=" + info + "]";
	}
	
}
