/*
 * Plays one cloud-stored recording and turns the cloud's recorded time sections for a day into a
 * 720-cell timeline. SearchFile stores the day's first and last second in t_begin and t_end before
 * asking CloudDirectory for sections. GetRecordTimes later measures every section against that
 * same t_begin, so SearchFile must run first for the same day. SeekToTime opens playback only
 * while lPlayHandle is 0.
 */
package com.mobile.hyt.media;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.cloud.CloudDirectory;
import com.lib.cloud.MediaTimeSect_T;
import com.lib.cloud.SMediaFileInfo;

/** 云录像播放 */
public class CloudRecordPlayer extends RecordPlayer {
	public SMediaFileInfo mediaName;
	int t_begin;
	int t_end;
	
	public CloudRecordPlayer(int userId,SMediaFileInfo medianame)
	{
		this.mediaName = medianame;
		_userId = userId;
	}

	@Override
	public int SeekToTime(Object hWnd, int nTime) {
		System.out.println("Record:SeekToTime[%d]"+nTime+"lPlayHandle:"+lPlayHandle);
		// The handle is opened only once; a call made while a handle is already set returns 0
		// without seeking.
		if(lPlayHandle==0){
			lPlayHandle = FunSDK.MediaCloudRecordPlay(_userId,
					G.ToString(G.ObjToBytes(mediaName)), 0, nTime, hWnd, 0);
			// Sound is set to 100 or 0 from bSound as soon as the handle exists.
			FunSDK.MediaSetSound(lPlayHandle, bSound ? 100 : 0, 0);
			FunSDK.MediaSeekToTime(lPlayHandle, nTime, 0);

		}
		return 0;
	}

	// 搜索录像文件
	@Override
	public int SearchFile(int[] time) {
		// The day's bounds are the given year, month and day at 00:00:00 and 23:59:59, so time
		// must hold at least three entries.
		int[] t1 = { time[0], time[1], time[2], 0, 0, 0 };
		int[] t2 = { time[0], time[1], time[2], 23, 59, 59 };
		t_begin = FunSDK.ToTimeType(t1);
		t_end = FunSDK.ToTimeType(t2);
		CloudDirectory.MediaTimeSect(_userId, G.ObjToBytes(mediaName), t_begin, t_end, 0);
		return 0;
	}

	// 格式化出录像的时间段信息（一天共720个单元，每个单元120秒）
	@Override
	public byte[] GetRecordTimes(int count, byte[] pData) {
		byte[] pRet = new byte[720];
		MediaTimeSect_T[] stuMediaSect = new MediaTimeSect_T[count];
		for (int i = 0; i < count; i++) {
			stuMediaSect[i] = new MediaTimeSect_T();
		}
		// The raw bytes are read into count preallocated structures, so count must match the
		// number of sections packed in pData.
		G.BytesToObj(stuMediaSect, pData);

		int[] time = new int[6];
		for (int i = 0; i < count; i++) {
			System.out.println("media["+i+"]--->"+stuMediaSect[i].st_0_begin+":"+stuMediaSect[i].st_1_end);
			FunSDK.ToTime(stuMediaSect[i].st_0_begin, time);
			System.out.print(time[0] + "-" + time[1] + "-" + time[2] + " " + time[3] + ":" + time[4] + ":" + time[5]+"~");
			FunSDK.ToTime(stuMediaSect[i].st_1_end, time);
			System.out.println(time[0] + "-" + time[1] + "-" + time[2] + " " + time[3] + ":" + time[4] + ":" + time[5]);
			// 格式化录像时间轴，标记搜索到的录像时间段
			for (int t = stuMediaSect[i].st_0_begin; t < stuMediaSect[i].st_1_end; t += 120) {
                int offset = t - t_begin;
                // Steps before the searched day are skipped and the first step after it ends the
                // walk, so a section starting before t_begin marks its cells from t_begin on.
                if (offset >= 0 && offset < 86400) {
                    int index = (t - t_begin) / 120;
                    pRet[index] = 17;
                    System.out.println("SSECT[" + index + "]--->" + pRet[index]);
                }
                else if (offset >= 86400)
                    break;
            }
			
			// The cell holding the section end gets 0x10 or 1 ORed on, chosen by the half (minute)
			// of its 120 seconds that the end falls in.
			int offset = stuMediaSect[i].st_1_end - t_begin;
            // Example: an end of 1500 with t_begin 1000 gives offset 500 and cell 4. The remainder
            // is 20, below 60, so cell 4 gets 0x10; a remainder of 80 would OR on 1 instead.
            if (offset >= 0 && offset < 86400) {
                
                int index = offset / 120;
                if (index >= 0 && index <=720){
	                if (offset % 120 < 60)
	                    pRet[index] |= 0x10;
	                else
	                    pRet[index] |= 1;
                }
            }
			
		}
		return pRet;
	}
	
	
}
