/*
 * Process-wide store for the device list, per-device details and session state, reached through
 * the lazily created Instance singleton. UpdateData decodes a byte buffer of fixed-size
 * SDBDeviceInfo records into _devList, which getCurrentSDBDeviceInfo and setCloudDataList then
 * index by position. GetDevInfo creates a DeviceInfo on the first lookup of an ID, so
 * UpdateDeviceInfo and the no-argument overload, which uses strOptDevID, always get an entry to
 * work on. Clear drops the singleton so the next Instance call starts from an empty store.
 */
package com.mobile.hyt;

import com.basic.G;
import com.lib.cloud.SMediaFileInfo;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.hyt.entity.PushDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class DataCenter {

    List<SDBDeviceInfo> _devList;
    // 设备信息存储
    HashMap<String, DeviceInfo> _devInfo;

    public int mLoginSType;

    public String strOptDevID;
    // The signed-in account's password, kept for the session whether or not it is remembered.
    public String strPassword = "";
    public int nOptChannel;

    public static DataCenter s_instance = null;

    private DataCenter() {
        _devList = new ArrayList<SDBDeviceInfo>();
        _devInfo = new HashMap<String, DeviceInfo>();
    }

    public static DataCenter Instance() {
        if (s_instance == null) {
            s_instance = new DataCenter();
        }
        return s_instance;
    }

    /**
     * References callers still hold to the old instance keep working; only later Instance calls
     * see the fresh, empty store.
     */
    public static void Clear() {
        s_instance = null;
        System.gc();
    }

    public List<SDBDeviceInfo> GetDevList() {
        return _devList;
    }

    public H264_DVR_FILE_DATA currentDownloadData;

    private Vector<PushDeviceInfo> mPushVector;

    /**
     * The list is cleared first, so null or empty data leaves it empty. The record count is the
     * buffer length divided by the size G.Sizeof gives; for example, 250 bytes with 100-byte
     * records gives nCount 2, so only two records are built. The returned value is the live
     * _devList, not a copy.
     */
    public List<SDBDeviceInfo> UpdateData(byte[] pData) {
        _devList.clear();
        if (pData != null && pData.length > 0) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            int nItemLen = G.Sizeof(info);
            int nCount = pData.length / nItemLen;
            SDBDeviceInfo[] devList = new SDBDeviceInfo[nCount];
            // Each slot gets an object before the whole array goes to G.BytesToObj, and those same
            // objects are then added to _devList.
            for (int i = 0; i < nCount; ++i)
                devList[i] = new SDBDeviceInfo();
            G.BytesToObj(devList, pData);
            for (int i = 0; i < nCount; ++i) {
                _devList.add(devList[i]);

            }
            return _devList;
        }
        return _devList;
    }


    /**
     * On a miss it creates and stores an empty DeviceInfo, so it never returns null; a null devID
     * is stored as an ordinary HashMap key.
     */
    public DeviceInfo GetDevInfo(String devID) {
        DeviceInfo info = null;
        if (_devInfo.containsKey(devID))
            info = _devInfo.get(devID);
        else {
            info = new DeviceInfo();
            _devInfo.put(devID, info);
        }

        return info;
    }

    /**
     * Returns null for null or empty data; otherwise it returns a new struct decoded from the
     * bytes on each call.
     */
    public SDK_ChannelNameConfigAll ChannelNameConfigAll(byte[] pData) {
        if (pData != null && pData.length > 0) {
            SDK_ChannelNameConfigAll strChnAll = new SDK_ChannelNameConfigAll();
            G.BytesToObj(strChnAll, pData);

            return strChnAll;
        }
        return null;
    }

    /**
     * Looks up strOptDevID, so that field should be set first, or the entry is stored under a null
     * key.
     */
    public DeviceInfo GetDevInfo() {
        return GetDevInfo(strOptDevID);
    }

    public void UpdateDeviceInfo(String devID, H264_DVR_DEVICEINFO info, int nNetConnnectType) {
        DeviceInfo di = GetDevInfo(devID);
        di.info = info;
        di.nNetConnnectType = nNetConnnectType;
    }

    /**
     * Stores the caller's array reference itself rather than a copy.
     */
    public void UpdateDeviceInfo(String devID, String[] chnName) {
        GetDevInfo(devID).chnName = chnName;
    }

    public int getmLoginSType() {
        return mLoginSType;
    }

    public void setmLoginSType(int mLoginSType) {
        this.mLoginSType = mLoginSType;
    }

    /**
     * The vector is created on first access, so it is only null after setmPushVector has been
     * given null.
     */
    public Vector<PushDeviceInfo> getPushVector() {
        if (mPushVector == null) {
            mPushVector = new Vector<PushDeviceInfo>();
        }
        return mPushVector;
    }

    public void setmPushVector(Vector<PushDeviceInfo> mPushVector) {
        this.mPushVector = mPushVector;
    }

    private UserManager mUserManager;

    public UserManager getUserManager() {
        if (mUserManager == null) {
            mUserManager = new UserManager();
        }
        return mUserManager;
    }



    public TreeMap<Integer, Boolean> mFileMap = new TreeMap<Integer, Boolean>() ;
    public SDBDeviceInfo currentSDBDeviceInfo ;

    /**
     * Sets currentSDBDeviceInfo to the item at position, or to null when position is at or past
     * the end of the list, and returns it.
     */
    public SDBDeviceInfo getCurrentSDBDeviceInfo(int position){
        if (_devList != null && _devList.size() > position) {
            currentSDBDeviceInfo = _devList.get(position) ;
        } else {
            currentSDBDeviceInfo = null ;
        }
        return currentSDBDeviceInfo ;
    }


    public Map<SDBDeviceInfo,List<SMediaFileInfo>> deviceVideo = new HashMap<SDBDeviceInfo, List<SMediaFileInfo>>() ;
    /**
     * Files are keyed by the device object at position in _devList; Arrays.asList gives a
     * fixed-size list backed by the data array.
     */
    public void setCloudDataList(SMediaFileInfo[] data, int position){
        deviceVideo.put(_devList.get(position),Arrays.asList(data)) ;
    }

    public Map<SDBDeviceInfo,List<SMediaFileInfo>> getDeviceVideo(){
        return deviceVideo ;
    }

}
