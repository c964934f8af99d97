/*
 * Holds the playback state shared by the cloud and device record players, along with the three
 * calls each implements: search a day, turn the result into a time bitmap, and seek playback.
 */
package com.mobile.hyt.media;

public abstract class RecordPlayer {
	public int lPlayHandle = 0;
	public  int nStreamType = 1;		// 1:辅码流  0:主码流
	public boolean bSound = false;		// 声音是否打开
	public boolean bRecord = false;		// 是否正在录像
	public int _userId;
	public int nChnnel;// 当前播放的通道
	public  int nPause = 0;				// 是否暂停
	public abstract int SeekToTime(Object hWnd, int time);
	public abstract int SearchFile(int [] time);
	public abstract byte[] GetRecordTimes(int count,byte[] pData);
	
}
