/*
 * Main screen after login: a sliding left-hand menu lists sections (device list, local records,
 * album, push, settings, cloud), and choosing one shows only that section's layout, each driven by
 * its own dialog object. list and SlideView are filled in the same order by initNewItemLayout, so
 * a menu position indexes both. Device additions and deletions are mirrored into the push list,
 * and scan results arriving through onActivityResult go to the device list. The logout button
 * returns to LoginActivity without auto-login. Back closes open panels one at a time before a
 * double press exits.
 */
package com.mobile.hyt.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.adapter.LeftAdapter;
import com.mobile.hyt.adapter.MyExpandableListAdapter;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.dialog.CloudListDlg;
import com.mobile.hyt.dialog.DeviceListDlg;
import com.mobile.hyt.dialog.PictureListDlg;
import com.mobile.hyt.dialog.PushDlg;
import com.mobile.hyt.dialog.SettingDlg;
import com.mobile.hyt.dialog.VideoListDlg;
import com.mobile.hyt.entity.PushDeviceInfo;
import com.mobile.hyt.service.UpdateService;
import com.mobile.hyt.slidingmenu.SlidingMenu;
import com.mobile.hyt.utils.MyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页我的设备列表
 */

public class MyEyeMainActivity extends BaseActivity
{

	public static final String	MYLOG	= "MyEyeMainActivity";
	/** 显示菜单按钮 */
	private Button				btn_showmenu;
	/** 退出登录按钮 */
	private Button				cancellation_btn;
	/** 选中项标题显示文本框 */
	private TextView			txt_choose;
	/** 左侧菜单列表控件 */
	private ListView			listview_show;

	/** 右侧可扩展的公司/设备列表树 */
	private ExpandableListView	exlistView;
	/** 右侧可扩展的公司/设备列表适配器 */
	private MyExpandableListAdapter		myExlistAdapter;
	/** 左侧滑动菜单对象声明 */
	private SlidingMenu			sMenu;
	/** 列表标题键值 */
	private final String		LIST_TITLE					= "title";
	/** 左侧适配器 */
	private LeftAdapter			lvAdapter;

	/**
	 * Menu rows, one map per section holding only its title under LIST_TITLE; position i here
	 * matches SlideView position i.
	 */
	private List<Map<String, Object>> list;

	/** 设备列表界面 */
	private DeviceListDlg		mDeviceListDlg;
	/** 本地录像界面 */
	private VideoListDlg		mVideoListDlg;
	/** 本地相册界面 */
	private PictureListDlg		mPictureListDlg;
	/** 推送界面 */
	private PushDlg				mPushDlg;
	/** 设置界面 */
	private SettingDlg			mSettingDlg;
	/** 云平台界面 */
	private CloudListDlg		mCloudListDlg;
	/** 左侧列表每项的布局集合 */
	private List<RelativeLayout> SlideView	= new ArrayList<RelativeLayout>();

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_main_above);

		// initView must come before initListView and initListener: it fills list through
		// initNewItemLayout and creates the dialogs those methods use.
		initSlidingMenu();
		initView();
		initListView();
		initListener();
		initData();
		MyEyeApplication.getInstance().addActivity(this);
	}
	@Override
	protected void onResume() {
		super.onResume();

		// Only the device list is told about resume; the other dialogs get no resume call.
		if(mDeviceListDlg != null){
			mDeviceListDlg.onResume();
		}

	}
	/***
	 * 左侧滑动菜单初始化
	 */
	private void initSlidingMenu(){
		sMenu = new SlidingMenu(this);
		sMenu.setMode(0);
		sMenu.setShadowWidth(R.dimen.menu_width);// 抽屉宽度
		sMenu.setShadowWidthRes(R.dimen.shadow_width);
		sMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sMenu.setFadeDegree(0.35f);
		sMenu.setTouchModeAbove(2);
		sMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		sMenu.setBehindScrollScale(0.0f);
		sMenu.attachToActivity(this, 1);
		sMenu.setMenu(R.layout.activity_main_slidingmenu);
	}
	private void initView() {
		listview_show = (ListView) findViewById(R.id.listview_listshow);
		cancellation_btn = (Button) findViewById(R.id.cancellationbtn);
		txt_choose = (TextView) findViewById(R.id.txt_choose);
		btn_showmenu = (Button) findViewById(R.id.btn_showmenu);

		//可折叠列表
		exlistView = (ExpandableListView) findViewById(R.id.exlistview_devicelist);
		//可折叠列表适配器
		myExlistAdapter = new MyExpandableListAdapter(this);
		
		//为可折叠列表绑定适配器
		exlistView.setAdapter(myExlistAdapter);
		
		//隐藏可折叠列表分组图示，默认会显示，不用时隐藏
		exlistView.setGroupIndicator(null);
		
		//设备列表
		mDeviceListDlg = new DeviceListDlg(this, getSupportFragmentManager(), initNewItemLayout(R.id.relativeLayout_devicelist, R.string.Device_List));
		//本地录像界面
		mVideoListDlg = new VideoListDlg(this, initNewItemLayout(R.id.relativeLayout_video, R.string.Local_Records));
		//本地相册界面
		mPictureListDlg = new PictureListDlg(this, initNewItemLayout(R.id.relativeLayout_photo, R.string.LocalAlbum));
		//推送界面
		mPushDlg = new PushDlg(this, initNewItemLayout(R.id.relativeLayout_push, R.string.Push));
		//设置界面
		mSettingDlg = new SettingDlg(this, initNewItemLayout(R.id.relativeLayout_setting, R.string.Local_Settings));			//系统设置界面
		//云平台界面
		mCloudListDlg = new CloudListDlg(this, initNewItemLayout(R.id.relativeLayout_cloud, R.string.Cloud));

	}

	/**
	 * 初始化Listview布局
	 */
	private void initListView()
	{
		//给左侧的listview赋值并显示
		lvAdapter = new LeftAdapter(this, listview_show, list);
		// The adapter gets the list built during initView, so rows appear in creation order.
		listview_show.setAdapter(lvAdapter);
		listview_show.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		//listview的某项被选中时触发
		listview_show.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The device list is told the chosen position on every tap, before the same-row
				// check.
				mDeviceListDlg.setPos(position);
				// Tapping the row that is already selected only closes the menu; the tag holds the
				// last selected row view.
				if (listview_show.getTag() != null && listview_show.getTag() == view) {
					sMenu.showContent();
				} else {
					//上一次选择的项取消高亮显示
					((View) listview_show.getTag()).setBackgroundColor(Color.TRANSPARENT);
					listview_show.setTag(view);
					// The title bar takes the section name from the same list position;
					// onShowLayout with toggle true also closes the menu.
					txt_choose.setText(list.get(position).get(LIST_TITLE).toString());
					onShowLayout(position, true);
				}
			}
		});
	}

	private void initListener()
	{
		btn_showmenu.setOnClickListener(this);
		cancellation_btn.setOnClickListener(this);
		// Keeps the push list in step with the device list, keyed by the device's st_0_Devmac
		// string.
		mDeviceListDlg.setOnDeviceListChangeListener(new DeviceListDlg.OnDeviceListChangeListener() {
			@Override
			public void onUpdateDevice(SDBDeviceInfo oldInfo, SDBDeviceInfo newInfo) {
			}

			@Override
			public void onDeleteDevice(SDBDeviceInfo info) {
				mPushDlg.deleteInfo(G.ToString(info.st_0_Devmac));
			}

			@Override
			public void onAddDevice(SDBDeviceInfo info) {
				// Only IDs that MyUtils.isSn accepts as serial numbers get a push entry; deletions
				// are passed on without that check.
				if(MyUtils.isSn(G.ToString(info.st_0_Devmac))){
					mPushDlg.addInfo(new PushDeviceInfo(G.ToString(info.st_0_Devmac),info));
				}
			}
		});
	}

	private void initData() {
		txt_choose.setText(R.string.Device_List);// 标题文字
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.btn_showmenu:// 左边菜单被点击
			setMenuShow();
			break;

		case R.id.cancellationbtn:// 退出登录按钮
			Intent intent = new Intent(this, LoginActivity.class);
			// LoginInSide stops LoginActivity from logging in again automatically with the saved
			// credentials.
			intent.putExtra("LoginInSide", true);
			startActivity(intent);
			// Login type 0 marks the user as logged out.
			DataCenter.Instance().setmLoginSType(0);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 添加左侧菜单列表项
	 * 
	 * @param layoutId
	 *            该项对应的布局id
	 * @param title
	 *            该项标题的字符串资源id
	 * @return 该项对应的布局
	 */
	private View initNewItemLayout(int layoutId, int title) {
		// list is created on first use because initNewItemLayout runs from initView; each call
		// appends one title and one layout, so the device list is position 0 and the cloud section
		// position 5.
		if (list == null)
			list = new ArrayList<Map<String, Object>>();
		if (SlideView == null)
			SlideView = new ArrayList<RelativeLayout>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(LIST_TITLE,
				getResources().getString(title).toString());
		list.add(map);
		// The view found here must be a RelativeLayout, since it is cast when stored.
		View layout = findViewById(layoutId);
		SlideView.add((RelativeLayout) layout);
		return layout;
	}

	/***
	 * 显示左侧菜单列表指定项对应的布局
	 * @param pos
	 * 		要显示的项的位置
	 * @param bToggle
     * 		 是否切换左侧菜单
     */
	private void onShowLayout(int pos, boolean bToggle) {
		if (bToggle)
			sMenu.toggle();
		// Exactly one section is visible afterwards: pos becomes VISIBLE and every other layout
		// GONE; a pos outside the list hides all of them.
		for (int i = 0; i < SlideView.size(); i++) {
			if (i == pos) {
				SlideView.get(i).setVisibility(View.VISIBLE);
			} else {
				SlideView.get(i).setVisibility(View.GONE);
			}
		}
	}
	@Override
	public int OnFunSDKResult(Message msg, MsgContent ex) {
		return 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled: its core_result string is checked with isSn and passed to the
		// device list, otherwise an invalid-serial toast appears.
		switch (resultCode) {
		case RESULT_OK:
			String result = data.getStringExtra("core_result");
			if(MyUtils.isSn(result)){
				mDeviceListDlg.setCoreResult(result);
			}else{
				Toast.makeText(this, R.string.Invaild_SerialNum, Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
	}

	/** 是否按下退出键 */
	private boolean mExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				setMenuShow();
				break;

			case KeyEvent.KEYCODE_BACK:
				//关闭菜单
				if (sMenu.isMenuShowing()) {
					sMenu.toggle();
					return false;
				}

				//先关闭添加设备界面
				if(mDeviceListDlg.isAddDevShowing()){
					mDeviceListDlg.setAddDevShow(false);
					return false;
				}

				//再关闭编辑设备界面
				if(mDeviceListDlg.isEditDevShowing()){
					mDeviceListDlg.setEditDevShow(false);
					return false;
				}

				//退出APP
				if (!mExit) {
					mExit = true;
					Toast.makeText(MyEyeMainActivity.this, R.string.Press_again_exit, Toast.LENGTH_SHORT).show();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							mExit = false;
							timer.cancel();
						}
					}, 3000);
				}else{
					MyEyeApplication.getInstance().exit();
				}
				break;
		}
		// Every key returns false here, and keys other than Menu and Back are not passed to the
		// base class.
		return false;
	}

	@Override
	public void onDestroy(){
		// UpdateService is stopped whenever this screen is destroyed, including when logout
		// finishes it.
		stopService(new Intent(this, UpdateService.class));
		super.onDestroy();
	}
	/** 控制左侧滑动菜单的显示和隐藏 */
	public void setMenuShow()
	{
		if (sMenu.isMenuShowing())
		{
			sMenu.toggle();
		}
		else
		{
			// Only opening the menu releases the two views; closing it leaves them as they are.
			sMenu.showMenu();
			//释放本地录像和相册界面
			if (mVideoListDlg != null)
			{
				mVideoListDlg.onDestory();
			}
			if(mPictureListDlg != null){
				mPictureListDlg.onDestory();
			}
		}
	}

}
