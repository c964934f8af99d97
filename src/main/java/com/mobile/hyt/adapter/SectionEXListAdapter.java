/*
 * Feeds an expandable list in which each group is a device from `DataCenter` and each child is one
 * video file record kept for that device in `DataCenter`'s device-to-files map. As a
 * `SectionEXHeaderAdapter` it also serves the list view's pinned header. `getSectionEXHeaderState`
 * tells the view which header state to use, and `configureSectionEXHeader` fills the header the
 * same way `getGroupView` fills a group row. Group thumbnails are the newest matching jpg in
 * `Config.PATH_PHOTO_TEMP`, looked up once per serial and cached in `SnImage_Map`. One static
 * instance is shared until a different list view asks for it.
 */
package com.mobile.hyt.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.G;
import com.lib.cloud.SMediaFileInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.R;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.StartImageNameFilter;
import com.mobile.hyt.view.SectionEXListView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云存储Adapter
 */
public class SectionEXListAdapter extends BaseExpandableListAdapter implements
		SectionEXListView.SectionEXHeaderAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private SectionEXListView listView;

	private List<SDBDeviceInfo> deviceList;
	/**
	 * Reloaded from `DataCenter` in every `getChildrenCount` call, so `getChildView` reads
	 * whatever map the latest count call fetched.
	 */
	private Map<SDBDeviceInfo, List<SMediaFileInfo>> voideoList;
	/**
	 * Maps a serial to its image path, or to "default" when no image was found. Entries are never
	 * refreshed, so a newer snapshot appears only with a new adapter.
	 */
	private HashMap<String, String> SnImage_Map;
	// 缓存每个组的点击状态
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	private static SectionEXListAdapter instance = null;

	public SectionEXListAdapter(Context context, SectionEXListView listview) {
		this.mContext = context;

		mInflater = LayoutInflater.from(mContext);
		// Taken once here, unlike the video map, so device list changes show only through a new
		// adapter.
		this.deviceList = DataCenter.Instance().GetDevList();
		this.voideoList = DataCenter.Instance().getDeviceVideo();
		this.SnImage_Map = new HashMap<String, String>();
		listView = listview;
	}

	/**
	 * One adapter per list view: a new list view (the screen opened again) gets a new adapter.
	 */
	public static synchronized SectionEXListAdapter getInstance(Context context, SectionEXListView listview) {
		// The list view is compared by reference, so the same view keeps the same adapter and its
		// image cache.
		if (instance == null || instance.listView != listview) {
			instance = new SectionEXListAdapter(context, listview);
		} 
		return instance;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Gives 0 for a negative group, for missing list or map, and for a device with no entry.
		// Otherwise it gives the size of that device's file list.
		this.voideoList = DataCenter.Instance().getDeviceVideo();
		return (groupPosition >= 0 && voideoList != null && deviceList != null && voideoList
				.get(deviceList.get(groupPosition)) != null) ? voideoList.get(
				deviceList.get(groupPosition)).size() : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return deviceList.get(groupPosition).getChannel();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return deviceList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return deviceList == null ? 0 : deviceList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		// False because group and child ids are positions.
		return false;
	}

	private class ViewHolderChild {
		TextView child_list;
	}

	public class ViewHolderGroup {
		ImageView img_device;
		TextView txt_device;
		TextView txt_ip;
	}

	/**
	 * Returns 2 at a group's last child, 0 at a collapsed group's own row, and 1 otherwise. With 3
	 * children, childPosition 2 gives 2. For a group with no children, childCount - 1 is -1, so
	 * the group row itself gives 2 before the collapsed check is reached.
	 */
	public int getSectionEXHeaderState(int groupPosition, int childPosition) {

		int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) // 当子项的位置已经达到最后一个子项
			return 2;
		else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) // 当位置还未确定且组没被展开时
			return 0;
		else
			return 1; // 其它状态

	}

	// 覆盖该方法，使分块头能够跟着一起移动
	public void configureSectionEXHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		SDBDeviceInfo device = deviceList.get(groupPosition);
		// A fresh holder is built on every call because the header view's tag is not used here.
		ViewHolderGroup mHolder = new ViewHolderGroup();
		mHolder.img_device = (ImageView) header.findViewById(R.id.img_device);
		mHolder.txt_device = (TextView) header.findViewById(R.id.txt_device);
		mHolder.txt_ip = (TextView) header.findViewById(R.id.txt_ip);
		String sn = G.ToString(device.st_0_Devmac);
		// The directory is scanned only when the serial has no cached value. "default" counts as a
		// value, so a miss is not retried.
		if (!MyUtils.notEmpty(SnImage_Map.get(sn))) {
			String imgPath = null;
			File file = new File(Config.PATH_PHOTO_TEMP);
			File[] imgs = file.listFiles(new StartImageNameFilter(sn, "jpg"));
			long time = 0;
			if (imgs != null) {
				// Keeps the file with the largest `lastModified`. With files at 100 and 250 the
				// second one wins. `time` starts at 0, so files whose time is 0 are never chosen.
				for (int i = 0; imgs != null && i < imgs.length; i++) {
					if (imgs[i].lastModified() > time) {
						time = imgs[i].lastModified();
						imgPath = imgs[i].getAbsolutePath();
					}
				}
				if (imgPath != null) {
					SnImage_Map.put(sn, imgPath);
				} else {
					SnImage_Map.put(sn, "default");
				}
			} else
				SnImage_Map.put(sn, "default");
		}
		if (SnImage_Map.get(sn) != "default") {
			// The photo is drawn as the background behind a transparent image, while "default"
			// shows the stock device image instead.
			mHolder.img_device.setImageResource(mContext.getResources().getColor(android.R.color.transparent));
			mHolder.img_device.setBackgroundDrawable(new BitmapDrawable(SnImage_Map.get(sn)));
		} else {
			mHolder.img_device.setImageResource(R.drawable.device_exposed);
			mHolder.img_device.setBackgroundDrawable(null);
		}
		mHolder.txt_ip.setText(sn);

		// The name is set only when non-empty, so otherwise the header keeps whatever text it last
		// showed.
		if (device.st_1_Devname != null && device.st_1_Devname.length > 0) {
			mHolder.txt_device.setText(G.ToString(device.st_1_Devname));
		}

	}

	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	public int getGroupClickStatus(int groupPosition) {
		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolderGroup mHolderGrop = null;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.device_list_cloud_group,parent, false);
			mHolderGrop = new ViewHolderGroup();
			mHolderGrop.img_device = (ImageView) convertView.findViewById(R.id.img_device);
			mHolderGrop.txt_device = (TextView) convertView.findViewById(R.id.txt_device);
			mHolderGrop.txt_ip = (TextView) convertView.findViewById(R.id.txt_ip);
			convertView.setTag(mHolderGrop);
			// Position tags are written only at inflation; -1 as child position marks a group row.
			// Recycled rows keep the positions they were first inflated for.
			convertView.setTag(R.id.grouppos, groupPosition);
			convertView.setTag(R.id.childpos, -1);
		} else {
			mHolderGrop = (ViewHolderGroup) convertView.getTag();
		}
		
		SDBDeviceInfo device = deviceList.get(groupPosition);
		
		String sn = G.ToString(device.st_0_Devmac);
		// Same cached lookup and image choice as in `configureSectionEXHeader`, so row and pinned
		// header show the same picture.
		if (!MyUtils.notEmpty(SnImage_Map.get(sn))) {
			String imgPath = null;
			File file = new File(Config.PATH_PHOTO_TEMP);
			File[] imgs = file.listFiles(new StartImageNameFilter(sn, "jpg"));
			long time = 0;
			if (imgs != null) {
				for (int i = 0; imgs != null && i < imgs.length; i++) {
					if (imgs[i].lastModified() > time) {
						time = imgs[i].lastModified();
						imgPath = imgs[i].getAbsolutePath();
					}
				}
				if (imgPath != null) {
					SnImage_Map.put(sn, imgPath);
				} else {
					SnImage_Map.put(sn, "default");
				}
			} else{
				SnImage_Map.put(sn, "default");
			}
		}
		if (SnImage_Map.get(sn) != "default") {
			mHolderGrop.img_device.setImageResource(mContext.getResources().getColor(android.R.color.transparent));
			mHolderGrop.img_device.setBackgroundDrawable(new BitmapDrawable(SnImage_Map.get(sn)));
		} else {
			mHolderGrop.img_device.setImageResource(R.drawable.device_exposed);
			mHolderGrop.img_device.setBackgroundDrawable(null);
		}
		mHolderGrop.txt_ip.setText(sn);
		// As in the header, an empty name leaves a recycled row showing its previous device name.
		if (device.st_1_Devname != null && device.st_1_Devname.length > 0) {
			mHolderGrop.txt_device.setText(G.ToString(device.st_1_Devname));
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SDBDeviceInfo device = deviceList.get(groupPosition);

		ViewHolderChild mHolderChild;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.device_list_cloud_child, parent, false);
			mHolderChild = new ViewHolderChild();
			convertView.setTag(mHolderChild);
			convertView.setTag(R.id.grouppos, groupPosition);
			convertView.setTag(R.id.childpos, childPosition);
		} else {
			mHolderChild = (ViewHolderChild) convertView.getTag();
		}
		// Looked up on every bind, since the holder's field is not filled when the row is
		// inflated.
		mHolderChild.child_list = (TextView) convertView
				.findViewById(R.id.child_list);
		// Takes the file name from the list keyed by this device object in the last map loaded by
		// `getChildrenCount`.
		mHolderChild.child_list.setText(G.ToString(voideoList.get(device)
				.get(childPosition).st_0_name));
		return convertView;
	}

}
