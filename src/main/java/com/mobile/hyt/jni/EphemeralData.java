/*
 * Holds app-wide mutable state in public fields: a login id and type, sixteen per-window bundles
 * of group and channel positions, and two int-keyed maps. getInstance creates one shared instance
 * on its first call and keeps that call's context; the public constructor can still make others.
 */
package com.mobile.hyt.jni;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * EphemeralData.java
 * 
 * 临时变量
 */
public class EphemeralData {

	private Context mContext = null;
	private static EphemeralData instance = null;
	
	public long mLoginId = 0;						//登录Id

	public List<Bundle> mWndInfoList = null;
	
	public HashMap<Integer, Integer> mDeleteDevPosMap;
	public HashMap<Integer, Boolean> mShowGropPBarMap;
	public int mLoginSType = 0;										//登录stype

	public static synchronized EphemeralData getInstance(Context context) {
		if (instance == null) {
			instance = new EphemeralData(context);
		}
		return instance;
	}
	
	public EphemeralData(Context context) {
		this.mContext = context;
		initData();
	}
	
	@SuppressLint("UseSparseArrays")
	private void initData() {
		mDeleteDevPosMap = new HashMap<Integer, Integer>();		
		mShowGropPBarMap = new HashMap<Integer,Boolean>();
		mWndInfoList = new ArrayList<Bundle>();

		// Sixteen window slots, each starting with gpos and cpos at -1.
		for (int i = 0; i < 16; i++) {
			Bundle bundle = new Bundle();
			bundle.putInt("gpos", -1);
			bundle.putInt("cpos", -1);
			mWndInfoList.add(bundle);
		}
	}

	/**
	 * 插入该组是否展开数据
	 * @param id
	 * @param isShowBar   true --- 展开;false --- 不展开
	 */
	public void inputShowBarData(int id, boolean isShowBar){
		synchronized (mShowGropPBarMap) {
			mShowGropPBarMap.put(id, isShowBar);
		}
	}
	
	
	public boolean getShowBarData(int groupid){
		boolean isShow = false;
		// Returns false unless the map exists and groupid is below its size; the read locks the
		// map just as inputShowBarData does.
		if(mShowGropPBarMap != null && groupid < mShowGropPBarMap.size()){
			synchronized (mShowGropPBarMap) {
				isShow = mShowGropPBarMap.get(groupid);
			}
		}
		return isShow;
	}
	
	
	public void updateWndInfo(int wndno, int gpos, int cpos) {
		// Negative positions leave the slot unchanged; wndno must be 0 to 15.
		if (gpos >= 0 && cpos >= 0) {
			mWndInfoList.get(wndno).putInt("gpos", gpos);
			mWndInfoList.get(wndno).putInt("cpos", cpos);
		}
	}
	
	
}
