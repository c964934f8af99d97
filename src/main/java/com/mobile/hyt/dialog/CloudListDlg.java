/*
 * Lists each device's cloud video recordings in a sectioned expandable list, with one group per
 * device taken from DataCenter. The constructor registers with FunSDK for callbacks, may query
 * device states, sets the cloud directory user and wires up the list. Expanding a group whose
 * recordings are not yet in deviceVideo selects that device and requests its media list. The reply
 * comes back through OnFunSDKResult as message 6207, which decodes the file records, stores them
 * under mCurGroupSel and expands that group. Tapping a file opens RemotePlayBack for it.
 */
package com.mobile.hyt.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.cloud.SMediaFileInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.R;
import com.mobile.hyt.activity.RemotePlayBack;
import com.mobile.hyt.adapter.SectionEXListAdapter;
import com.mobile.hyt.utils.SPUtil;
import com.mobile.hyt.view.SectionEXListView;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CloudListDlg implements IFunSDKResult {
	private static final String TAG = CloudListDlg.class.getName();
	private List<SDBDeviceInfo> deviceList = new ArrayList<SDBDeviceInfo>();
	/**
	 * Index of the group opened last, or -1 before any; the click handlers collapse it when
	 * another group opens, so at most one stays open, and the cloud reply is filed under it.
	 */
	private int mCurGroupSel = -1;
	private SectionEXListView mSectionList = null;
	private SectionEXListAdapter mSectionAdapter = null; 
	
	private Activity mActivity;
	
	/**
	 * A device whose entry is null has not been fetched yet, and expanding its group sends a
	 * request instead of expanding at once.
	 */
	public Map<SDBDeviceInfo,List<SMediaFileInfo>> deviceVideo;
	private int userId;
	private View mView = null;

	public CloudListDlg(Activity activity,View v) {
		this.mActivity = activity;
		deviceList = DataCenter.Instance().GetDevList();
		this.mView = v;
		initLayout();
		// Every later FunSDK and CloudDirectory call passes userId, so registration has to happen
		// before the state query and before initData.
		userId = FunSDK.RegUser(this);
		// Only for login type 1: the device MACs are joined with a trailing ';' each, so two
		// devices give "mac1;mac2;".
		if (DataCenter.Instance().getmLoginSType() == 1)
		{
			if (deviceList!=null&&deviceList.size()>0) {
				StringBuilder sbs = new StringBuilder();
				for (int i = 0; i < deviceList.size(); i++) {
					sbs.append(G.ToString(deviceList.get(i).st_0_Devmac)+";");
				}
				FunSDK.SysGetDevState(userId, sbs.toString(), 0);
			}
		}
		// initData creates mSectionAdapter and initView installs it, so swapping these two calls
		// would set a null adapter.
		initData();
		initView();
	}
	
	/**
	 * @Description 初始化布局
	 * @Title    initLayout
	 * @return void
	 */
	private void initLayout(){
		// mView has to contain this list id, or mSectionList stays null and initView fails.
		mSectionList = (SectionEXListView) mView.findViewById(R.id.exlistview_devicelist);
	}

	/**
	 * @Description 初始化数据
	 * @Title    initData
	 * @return void
	 */
	private void initData(){
		StringBuilder sb= null;
		// Signs the cloud directory in with the username kept in SPUtil and the password held in
		// DataCenter.
		CloudDirectory.ConfigUser(userId, SPUtil.getInstance(mActivity).getSettingParam("user_username",""), DataCenter.Instance().strPassword, 105);
		
			deviceVideo = DataCenter.Instance().getDeviceVideo();
			if(deviceList!=null&&deviceList.size()>0){
				sb=new StringBuilder();
				for(int i=0;i<deviceList.size();i++){
				sb.append(G.ToString(deviceList.get(i).st_0_Devmac)+";");
				}
			}
		mSectionAdapter = SectionEXListAdapter.getInstance(	mActivity,	mSectionList);
	}
	
	/**
	 * @Description 初始化控件
	 * @Title    initView
	 * @return void
	 */
	private void initView(){
		mSectionList.setAdapter(mSectionAdapter);
		mSectionList.setHeaderView(mActivity.getLayoutInflater()
				.inflate(R.layout.devlice_list_cloud_group_header, mSectionList, false));
		// Passing null removes the default expand arrow from the groups.
		mSectionList.setGroupIndicator(null);
		mSectionList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,int groupPosition, long id) {
				// groupPosition indexes deviceList directly, so the groups must follow the same
				// order as DataCenter's device list.
				SDBDeviceInfo item = deviceList.get(groupPosition);
				if (!mSectionList.isGroupExpanded(groupPosition)) {
					
					// The device is selected on every expand, even when its recordings are already
					// cached.
					CloudDirectory.SelectDev(userId, G.ToString(item.st_0_Devmac), 0);
					
					if (deviceVideo.get(item)==null) {
						// The progress dialog needs a live current activity, so this one is used
						// when there is none or it is finishing.
						if (APP.CurActive()==null || APP.CurActive().isFinishing()) {
							APP.SetCurActive(mActivity);
						}
						APP.ShowProgess(R.string.Logining2);
						
						CloudDirectory.MediaList(userId, 0);
					} else {
						mSectionList.expandGroup(groupPosition);
					}
					
					if (mCurGroupSel != -1 && mCurGroupSel != groupPosition) {
						mSectionList.collapseGroup(mCurGroupSel);
					}
					mCurGroupSel = groupPosition;
				} else {
					mSectionList.collapseGroup(groupPosition);
				}
				// Returning true consumes the click, so the list's own toggle does not run;
				// expanding and collapsing are done by hand above.
				return true;
			}
		});
		
		mSectionList.setOnHeadClickListener(new SectionEXListView.OnHeadClickListener(){

			@Override
			public boolean onHeadClick(int groupPosition) {
				// Same flow as a group click, except that the device is selected only when its
				// recordings still have to be fetched.
				SDBDeviceInfo item = deviceList.get(groupPosition);
				if (!mSectionList.isGroupExpanded(groupPosition)) {
					if (deviceVideo.get(item)==null) {
						APP.ShowProgess(R.string.Logining2);
						CloudDirectory.SelectDev(userId, G.ToString(item.st_0_Devmac), 0);
						CloudDirectory.MediaList(userId, 0);
					} else {
						mSectionList.expandGroup(groupPosition);
					}
					
					if (mCurGroupSel != -1 && mCurGroupSel != groupPosition) {
						mSectionList.collapseGroup(mCurGroupSel);
					}
					mCurGroupSel = groupPosition;
				} else {
					mSectionList.collapseGroup(groupPosition);
				}
				return true;
			}
			
		});
		
		mSectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Looks the file up through DataCenter's device list and map, using groupPosition
				// as the device index.
				SMediaFileInfo info = DataCenter.Instance().getDeviceVideo().get(DataCenter.Instance().GetDevList().get(groupPosition)).get(childPosition);
				Log.e(TAG, info.toString());
				Intent it=new Intent(mActivity, RemotePlayBack.class);
				it.putExtra("media_type", 1);	//云录像
				it.putExtra("media_info", info);
				mActivity.startActivity(it);
				return false;
			}
		});
		
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		switch (msg.what) { 
		case 6207: {//云录像文件列表
			APP.HideProgess();
			// A negative arg1 means the request failed; the error is shown and the cached data
			// stays unchanged.
			if (msg.arg1 < 0) {
				APP.ShowSDKError(msg.what, msg.arg1, ex.str);
				break;
			}
			
			// arg2 is the record count, and the array is filled with empty objects so G.BytesToObj
			// has instances to populate from ex.pData; a count of 0 stores an empty list.
			SMediaFileInfo[] cloudInfo = new SMediaFileInfo[msg.arg2];
			for (int i = 0; i < cloudInfo.length; i++) {
				cloudInfo[i] = new SMediaFileInfo();
			}
			G.BytesToObj(cloudInfo, ex.pData);
			
			// The list is stored under mCurGroupSel, which the click handler set right after it
			// sent the request.
			DataCenter.Instance().setCloudDataList(cloudInfo,mCurGroupSel);
			
			mSectionAdapter.notifyDataSetChanged();
			mSectionList.expandGroup(mCurGroupSel);
		}
		break;
		
		default:
			break;
		}
		return 0;
	}

}
