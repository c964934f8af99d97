/*
 * Plays back a device's stored recording by time and fetches the device's own record bitmap for a
 * day. SearchFile writes the chosen date into both the start and the end of the shared fileInfo.
 * SeekToTime later fills in a time of day before opening playback, so a search sets the date that
 * later seeks use. The search targets DataCenter's current device and channel, while nChnnel,
 * taken from fileinfo in the constructor, picks the entry GetRecordTimes returns.
 */
package com.mobile.hyt.media;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;
import com.mobile.hyt.DataCenter;

/** 设备录像播放 */
public class DevRecordPlayer extends RecordPlayer {
	H264_DVR_FINDINFO fileInfo;
	
	public DevRecordPlayer(int userId,H264_DVR_FINDINFO fileinfo){
		this.fileInfo = fileinfo;
		_userId = userId;
		nChnnel = fileinfo.st_0_nChannelN0;
	}

	@Override
	public int SeekToTime(Object hWnd, int nTime) {
		System.out.println("Record:SeekToTime[%d]"+nTime);
		// Any open playback is stopped first, so every seek reopens playback from the new time.
		if(lPlayHandle!=0){
			FunSDK.MediaStop(lPlayHandle);
			lPlayHandle = 0;
		}
		// nTime counts minutes from midnight: 125 gives a start of 02:05:00, and playback is asked
		// to run to 23:59:59 the same day.
		fileInfo.st_2_startTime.st_3_dwHour = nTime/60;
		fileInfo.st_2_startTime.st_4_dwMinute = nTime%60;
		fileInfo.st_2_startTime.st_5_dwSecond = 0;
		fileInfo.st_3_endTime.st_3_dwHour = 23;
		fileInfo.st_3_endTime.st_4_dwMinute = 59;
		fileInfo.st_3_endTime.st_5_dwSecond = 59;
		lPlayHandle = FunSDK.MediaNetRecordPlayByTime(_userId, DataCenter.Instance().strOptDevID, G.ObjToBytes(fileInfo),hWnd, 0);
		System.out.println("Record:SeekToTime[%d]"+lPlayHandle);
		FunSDK.MediaSetSound(lPlayHandle, bSound?100:0,0);
		return 0;
	}

	
	//搜索录像文件
	@Override
	public int SearchFile(int[] time) 
	{
		System.out.println("Record:SearchFile"+time[0]+"-"+time[1]+"-"+time[2]);
		fileInfo.st_3_endTime.st_0_dwYear = fileInfo.st_2_startTime.st_0_dwYear = time[0];
		fileInfo.st_3_endTime.st_1_dwMonth = fileInfo.st_2_startTime.st_1_dwMonth = time[1];
		fileInfo.st_3_endTime.st_2_dwDay = fileInfo.st_2_startTime.st_2_dwDay = time[2];		
		
		SDK_SearchByTime search_info = new SDK_SearchByTime();
		// Channels 0-31 set one bit of the low mask and higher channels set one bit of the high
		// mask; channel 35, for example, sets bit 3 of nHighChannel.
		if(DataCenter.Instance().nOptChannel < 32)
		{
			search_info.st_1_nLowChannel = 1 <<DataCenter.Instance().nOptChannel;
		}
		else
		{
			search_info.st_0_nHighChannel = 1 <<(DataCenter.Instance().nOptChannel- 32);
		}
		
		search_info.st_2_nFileType = 0;
		search_info.st_3_stBeginTime.st_0_year = time[0];
		search_info.st_3_stBeginTime.st_1_month = time[1];
		search_info.st_3_stBeginTime.st_2_day = time[2];
		search_info.st_3_stBeginTime.st_4_hour = 0;
		search_info.st_3_stBeginTime.st_5_minute = 0;
		search_info.st_3_stBeginTime.st_6_second = 0;
		
		search_info.st_4_stEndTime.st_0_year = time[0];
		search_info.st_4_stEndTime.st_1_month = time[1];
		search_info.st_4_stEndTime.st_2_day = time[2];
		search_info.st_4_stEndTime.st_4_hour = 23;
		search_info.st_4_stEndTime.st_5_minute = 59;
		search_info.st_4_stEndTime.st_6_second = 59;
		FunSDK.DevFindFileByTime(_userId, DataCenter.Instance().strOptDevID
				, G.ObjToBytes(search_info),5000, 0);
		
		
		return 0;
	}
	
	// 格式化出录像的时间段信息
	@Override
	public byte[] GetRecordTimes(int count,byte[] pData) {
		SDK_SearchByTimeResult info = new SDK_SearchByTimeResult();
		G.BytesToObj(info, pData);
		// The bitmap for nChnnel is returned as it came from the device, and count is not used
		// here.
		return info.st_1_ByTimeInfo[nChnnel].st_1_cRecordBitMap;
	}



}
