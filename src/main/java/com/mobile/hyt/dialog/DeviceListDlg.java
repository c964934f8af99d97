/*
 * Runs the device list screen: an expandable list of the devices held in DataCenter, a two-page
 * pager for adding devices, and a form for editing one device. The class registers itself with
 * FunSDK, and every request carries mUser plus a seq value, usually a list position. That seq
 * comes back in OnFunSDKResult, which changes the list and then calls onResume to redraw. Opening
 * a group with no channels takes two steps: DevGetAttr, then DevGetChnName from the 5109 branch,
 * and only then the 5100 branch stores the channels and expands the group. Deletes and edits
 * change the list only when their success result arrives, and the OnDeviceListChangeListener is
 * told about adds, edits and deletes.
 */
package com.mobile.hyt.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.R;
import com.mobile.hyt.activity.CaptureActivity;
import com.mobile.hyt.activity.WindowViewDlg;
import com.mobile.hyt.adapter.AddDeviceAdapter;
import com.mobile.hyt.adapter.MyExpandableListAdapter;
import com.mobile.hyt.entity.WiFiDevice;
import com.mobile.hyt.fragment.AddDeviceFragment;
import com.mobile.hyt.fragment.QuickConfigFragment;
import com.mobile.hyt.jni.EphemeralData;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.view.MyExpandableListView;
import com.mobile.hyt.view.MyExpandableListView.IXListViewListener;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加设备,修改设备及设备列表界面
 * 
 */
public class DeviceListDlg implements View.OnClickListener, IFunSDKResult {

    private static final String TAG = DeviceListDlg.class.getName();
    /**
     * Handle returned by FunSDK.RegUser(this); it is the first argument of every FunSDK call here,
     * so that the results reach OnFunSDKResult.
     */
    private int mUser;
    private RelativeLayout mAddDevLayout;
    private ImageButton mShowAddDevBtn;
    private ScrollView mDeviceEditSv;
    private DeviceEditHolder mDeviceEditHolder;
    private OnDeviceListChangeListener mOnDeviceListChangeListener;
    private Activity mActivity;
    private FragmentManager fragmentManager;
    /**
     * Taken once from DataCenter.Instance().GetDevList() in the constructor. Group positions in
     * the list view and the seq values of SDK requests are indexes into this list.
     */
    private List<SDBDeviceInfo> deviceList;
    /**
     * Last rotation built by animRotate; its end listener reads this field.
     */
    private RotateAnimation animationRotate;
    private ImageView assistant;
    private FrameLayout devicelist;
    private ViewPager vpAdd;
    private Button snBtn, ipBtn;
    private AddDeviceFragment addSnDeviceFragment, addIpDeviceFragment;
    
    /**设备列表ExpandableListView */
	private MyExpandableListAdapter myExAdapter = null;
	private MyExpandableListView  expandableListView = null;
	/**
	 * Group that is currently open or was last acted on, or -1 for none. It lets the group click
	 * collapse the previous group, and lets edits and SDK results collapse the current one.
	 */
	private int mCurGroupSel = -1;
	/**
	 * Device loaded by initEdit. editDevInfo changes it in place, and the 5005 result puts it back
	 * into the list.
	 */
	private SDBDeviceInfo info;
	/**
	 * Index of the device being edited, set by initEdit. It holds 0 until then, and the 5005
	 * result sets it to -1 so that a later result does not replace the entry again.
	 */
	private int mCurrentEdit;
	private View mView = null;
	protected EphemeralData mEphemeralData;
	
	/**
	 * Pull-to-refresh handler. It asks for online state at most once every 10 s, sending all
	 * device IDs joined with ';' (two devices A and B give "A;B;"). For example, a refresh at 0 ms
	 * sends, one at 4000 ms is skipped, and one at 12000 ms sends again.
	 */
	private IXListViewListener iXListViewLs = new IXListViewListener() {
		// Starts at 0, so the first refresh always sends, because the current time is far past
		// 10000 ms.
		long _lLastTime = 0;

		@Override
		public void onRefresh() {
			long cur = System.currentTimeMillis();
			if (cur - _lLastTime > 10000) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < deviceList.size(); i++) {
					sb.append(G.ToString(deviceList.get(i).st_0_Devmac) + ";");
				}
				FunSDK.SysGetDevState(mUser, sb.toString(), 0);
				_lLastTime = cur;
			}

			// The header is closed at once, even when the request was skipped; the states come
			// back later through the 5009 branch.
			expandableListView.stopRefresh();
		}

		@Override
		public void onLoadMore() {
		}
	};
	/**
	 * Only stored and returned by setPos and getPos.
	 */
	private int mPosition;
    
    /**
     * mView has to be assigned before initLayout, because every widget is looked up inside it.
     * Online state is requested at start only when the login type is 1 and the list is not empty.
     */
    public DeviceListDlg(Activity activity, FragmentManager fragmentManager, View mView) {
    	mActivity = activity;
    	this.fragmentManager = fragmentManager;
    	deviceList = DataCenter.Instance().GetDevList();

    	this.mView = mView;

    	initLayout();

        // 注册SDK回调
        mUser = FunSDK.RegUser(this);

        if ( DataCenter.Instance().getmLoginSType() == 1 ) {

            if ( deviceList != null && deviceList.size() > 0 ){

                StringBuilder sb = new StringBuilder();
                for ( int i = 0; i < deviceList.size(); i++ ) {
                    sb.append(G.ToString(deviceList.get(i).st_0_Devmac) + ";");
                }
                FunSDK.SysGetDevState(mUser, sb.toString(), 0);

            }

        }

    }

    private void initLayout() {
    	mAddDevLayout = (RelativeLayout) mView.findViewById(R.id.all_dev_layout);
    	devicelist = (FrameLayout) mView.findViewById(R.id.devicelist_bg);
    	assistant = (ImageView) mView.findViewById(R.id.iv_assistant);
    	mDeviceEditSv = (ScrollView) mView.findViewById(R.id.device_edit);
    	// TranslateAnimation values are fractions of the view's own size: Y from -1.0 to 0.0
    	// slides the view in from one full height above. The next three animations slide out
    	// upward (0 to -1), in from below (1 to 0) and out downward (0 to 1).
    	mShowAnimationUpToDowm = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    	mHideAnimationDownToUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

    	mShowAnimationDownToUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    	mHideAnimationUpToDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
    	// X from -1.0 to 0.0 slides the view in from the left by its own width; the long press on
    	// a group uses this to reveal the delete button.
    	mShowAnimationRightToLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
    			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
    	mHideAnimationLeftToRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
    			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

    	// Each of the six slides runs for 500 ms.
    	mShowAnimationUpToDowm.setDuration(500);
    	mHideAnimationDownToUp.setDuration(500);
    	mShowAnimationDownToUp.setDuration(500);
    	mHideAnimationUpToDown.setDuration(500);
    	mShowAnimationRightToLeft.setDuration(500);
    	mHideAnimationLeftToRight.setDuration(500);
    	
		expandableListView = (MyExpandableListView) mView
				.findViewById(R.id.exlistview_devicelist);
		myExAdapter = MyExpandableListAdapter.getInstance(mActivity);
		expandableListView.setAdapter(myExAdapter);
		expandableListView.setPullLoadEnable(false);
		expandableListView.setPullRefreshEnable(true);
		expandableListView.setXListViewListener(iXListViewLs);
		// Tells the adapter it is scrolling once the last row is visible, and clears that when
		// scrolling stops. For example, with 10 items, first visible item 6 and 4 rows visible, 6
		// + 4 == 10, so the flag is set.
		expandableListView.setOnScrollListener(new OnScrollListener() {
			boolean isLastRow = false;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if ((firstVisibleItem + visibleItemCount) == totalItemCount
						&& totalItemCount > 0) {
					isLastRow = true;
					myExAdapter.isScrolling(true);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					isLastRow = false;
					myExAdapter.isScrolling(false);
				}
			}
		});
		// The chosen channel and device ID are placed in DataCenter rather than in the Intent,
		// which carries no extras.
		myExAdapter
				.setOnChanClickListener(new MyExpandableListAdapter.OnChanClickListener() {

					@Override
					public void onChanClick(View v, int groupPosition,
							int childPosition) {
						Intent it = new Intent(mActivity,
								WindowViewDlg.class);

						DataCenter.Instance().nOptChannel = childPosition;
						DataCenter.Instance().strOptDevID = G
								.ToString(DataCenter.Instance().getCurrentSDBDeviceInfo(groupPosition).st_0_Devmac);
						mActivity.startActivity(it);
						mCurGroupSel = groupPosition;
					}
				});

		// Keeps at most one group open: the previously selected group is collapsed. A device with
		// no channels is not expanded here; DevGetAttr is sent with the group position as seq, and
		// the 5100 branch expands the group later. Returning true stops the list's own expand and
		// collapse.
		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					// 组点击监听器
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						SDBDeviceInfo device = deviceList.get(groupPosition);
						if (!expandableListView.isGroupExpanded(groupPosition)) {

							if (device.getChannel() == null) {
								CheckActivityExist();
								// The progress dialog cannot be cancelled; it is hidden by the
								// 5100 result or by an error result.
								APP.setProgressCancelable(false);
								APP.ShowProgess(R.string.Logining2);
								FunSDK.DevGetAttr(mUser,
										G.ToString(device.st_0_Devmac),
										4, -1, -1, 0, groupPosition);
							} else {
								expandableListView.expandGroup(groupPosition);
							}
							if (mCurGroupSel != -1 && mCurGroupSel != groupPosition) {
								expandableListView.collapseGroup(mCurGroupSel);
							}
							mCurGroupSel = groupPosition;
						} else {
							// 收拢分组
							expandableListView.collapseGroup(groupPosition);
						}

						return true;
					}
				});

		// Every row must carry Integer tags R.id.grouppos and R.id.childpos. A negative childpos
		// marks a group row, where a long press toggles the delete button. A child row only
		// updates mCurGroupSel. Returning true stops any further click handling.
		expandableListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					// expandableListView的item被长时间点击触发
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						int grouppos = (Integer) view.getTag(R.id.grouppos);
						int childpos = (Integer) view.getTag(R.id.childpos);
						mCurGroupSel = grouppos;
						// 每个点击的是group
						if (childpos < 0) {
							MyExpandableListAdapter.ViewHolderGroup holder = (MyExpandableListAdapter.ViewHolderGroup) view
									.getTag();
							// 如果当前长按显示删除键,再次长按点击会取消删除法按钮显示
							if (holder.btn_delete.getVisibility() == View.GONE) {
								holder.btn_delete.setVisibility(View.VISIBLE);
								holder.btn_delete.startAnimation(mShowAnimationRightToLeft);
							} else {
								holder.btn_delete.setVisibility(View.GONE);
							}
						}
						return true;
					}
				});

		// Sends only the delete request, with the position as seq; the list changes when the 5006
		// result brings that seq back.
		myExAdapter
				.setOnDeleteListener(new MyExpandableListAdapter.OnDeleteListener() {

					@Override
					public void onDelete(int position) {
						SDBDeviceInfo info = deviceList.get(position);
						CheckActivityExist();
						APP.setProgressCancelable(true);
						APP.ShowProgess(R.string.Waiting2);
						FunSDK.SysDeleteDev(mUser,
								G.ToString(info.st_0_Devmac), "", "", position);

					}
				});
		myExAdapter
				.setOnEditListener(new MyExpandableListAdapter.OnEditListener() {

					@Override
					public void onEdit(int position) {
						initEdit(position);
						setEditDevShow(true);
					}
				});
    	
    	// 切换添加设备方式
    	snBtn = (Button) mView.findViewById(R.id.sn_btn);
    	snBtn.setOnClickListener(this);
    	ipBtn = (Button) mView.findViewById(R.id.ip_btn);
    	ipBtn.setOnClickListener(this);
    	vpAdd = (ViewPager) mView.findViewById(R.id.vp_add_device);
    	// Page 0 is AddDeviceFragment, hosted by this class, and page 1 is QuickConfigFragment.
    	// sn_btn and ip_btn select pages 0 and 1, and onPageSelected moves the highlight to match
    	// whichever way the page changed.
    	List<Fragment> list = new ArrayList<Fragment>();
    	addSnDeviceFragment = new AddDeviceFragment(this);
    	list.add(addSnDeviceFragment);
    	list.add(new QuickConfigFragment());
    	vpAdd.setAdapter(new AddDeviceAdapter(fragmentManager, list));
    	vpAdd.setCurrentItem(0);
		vpAdd.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				if(arg0 == 0) {
					ipBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
    				snBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_selected));
				} else {
					snBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_unselected));
					ipBtn.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.btn_ip_serial_selected));
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
    	
    	// Toggles the add panel; see onClick.
    	mShowAddDevBtn = (ImageButton) mView.findViewById(R.id.add_dev_btn);
    	mShowAddDevBtn.setOnClickListener(this);
    	
        mDeviceEditHolder = new DeviceEditHolder();
        mDeviceEditHolder.tv_info = (TextView) mView.findViewById(R.id.tv_info);
        mDeviceEditHolder.rl_edit_name = (RelativeLayout) mView.findViewById(R.id.rl_edit_name);
        mDeviceEditHolder.et_name = (EditText) mView.findViewById(R.id.et_name);
        mDeviceEditHolder.rl_edit_port = (RelativeLayout) mView.findViewById(R.id.rl_edit_port);
        mDeviceEditHolder.et_port = (EditText) mView.findViewById(R.id.et_port);
        mDeviceEditHolder.rl_edit_username = (RelativeLayout) mView.findViewById(R.id.rl_edit_username);
        mDeviceEditHolder.et_username = (EditText) mView.findViewById(R.id.et_username);
        mDeviceEditHolder.rl_edit_passwd = (RelativeLayout) mView.findViewById(R.id.rl_edit_passwd);
        mDeviceEditHolder.et_password = (EditText) mView.findViewById(R.id.et_passwd);
        mDeviceEditHolder.btn_ok = (Button) mView.findViewById(R.id.btn_confirm);
        mDeviceEditHolder.btn_cancel = (Button) mView.findViewById(R.id.btn_cancel);
        mDeviceEditHolder.btn_ok.setOnClickListener(this);
        mDeviceEditHolder.btn_cancel.setOnClickListener(this);
    	
    }
    
	/**
	 * Fills the form from the chosen device. The label prefix is the IP text if MyUtils.isIP
	 * accepts the ID, the serial-number text if isSn accepts it, and no prefix otherwise. The port
	 * field is first set to "0" and then overwritten with the stored port.
	 */
	private void initEdit(int pos) {
		/**
		 * 编辑界面处理(添加处理)
		 */
		info = deviceList.get(pos);
		mCurrentEdit = pos;
		mDeviceEditHolder.et_port.setText("0");
		String devInfo = G.ToString(info.st_0_Devmac);
		if (MyUtils.isIP(devInfo)) {
			mDeviceEditHolder.tv_info.setText(mActivity.getString(R.string.IP2)
					+ devInfo);
		} else if (MyUtils.isSn(devInfo)) {
			mDeviceEditHolder.tv_info.setText(mActivity
					.getString(R.string.SerialNumber2) + devInfo);
		} else {
			mDeviceEditHolder.tv_info.setText(devInfo);
		}
		mDeviceEditHolder.et_name.setText(G.ToString(info.st_1_Devname));
		mDeviceEditHolder.et_username.setText(G
				.ToString(info.st_4_loginName));
		mDeviceEditHolder.et_password.setText(G.ToString(info.st_5_loginPsw));
		mDeviceEditHolder.et_port.setText(info.st_6_nDMZTcpPort + "");
	}
    
    /**
     * Built in initLayout and null before it runs.
     */
    private TranslateAnimation mShowAnimationUpToDowm;
    private TranslateAnimation mHideAnimationDownToUp;
    private TranslateAnimation mShowAnimationDownToUp;
    private TranslateAnimation mHideAnimationUpToDown;
    private TranslateAnimation mShowAnimationRightToLeft;
    private TranslateAnimation mHideAnimationLeftToRight;
    
    
    /**
     * Reports whether the whole panel's root view is visible.
     */
    public boolean onShow(){
        return mView.getVisibility() == View.VISIBLE;
    }
    
    public void setShow(boolean bShow) {
    	if(bShow) {
    		mView.setVisibility(View.VISIBLE);
    	} else {
    		mView.setVisibility(View.GONE);
    	}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:// 取消编辑设备
                setEditDevShow(false);
                break;
            case R.id.btn_confirm:// 保存设备
                editDevInfo();
                break;
            case R.id.add_dev_btn:
            	// 取消或者添加
            	if(isAddDevShowing()) {
            		setAddDevShow(false);
            	} else {
            		setAddDevShow(true);
            	}
            	break;
            case R.id.return_btn:
            	setAddDevShow(false);
            	break;
            case R.id.sn_btn:
            	vpAdd.setCurrentItem(0);
            	break;
            case R.id.ip_btn:
            	vpAdd.setCurrentItem(1);
            	break;
        }
    }

    /**
     * The host activity receives request code 1 in onActivityResult.
     */
    public void startCore() {
        Intent it = new Intent(mActivity, CaptureActivity.class);
        mActivity.startActivityForResult(it, 1);
    }

    /**
     * APP's progress and error dialogs are given a live activity: if there is no current one, or
     * it is finishing, this screen's activity becomes current. Every ShowProgess call here is
     * preceded by this check.
     */
    private void CheckActivityExist(){
        if (APP.CurActive() == null
                || APP.CurActive().isFinishing()){
            APP.SetCurActive(mActivity);
        }
    }

    /**
     * Clones the device first, so the listener gets both the old and the new values. The edit is
     * then applied to info in place, and the change request is sent with mCurrentEdit as seq. The
     * listener is called right after sending, before the SDK reports success; replacing the entry
     * and hiding the form wait for the 5005 result.
     */
    private void editDevInfo() {
        if (info != null) {
        	
        	SDBDeviceInfo oldInfo = (SDBDeviceInfo) info.clone();
        	
            CheckActivityExist();
            APP.setProgressCancelable(false);
            APP.ShowProgess(R.string.Saving2);
            
            // Checked only while the name row is visible. An empty name hides the progress, marks
            // the field with an error and returns without sending anything.
            if (mDeviceEditHolder.rl_edit_name.getVisibility() != View.GONE) {
                String name = mDeviceEditHolder.et_name.getText().toString();
                if (MyUtils.isEmpty(name)) {
                    APP.HideProgess();
                    mDeviceEditHolder.et_name.setError(mActivity
                            .getString(R.string.Enter_Device_IP));
                    return;
                }

            }
            String port = mDeviceEditHolder.et_port.getText().toString();
            info.st_0_Devmac = oldInfo.st_0_Devmac;
            G.SetValue(info.st_1_Devname, mDeviceEditHolder.et_name
                    .getText().toString());
            // "8000" gives 8000, while "80a" or empty text keeps the old port at this step.
            if (MyUtils.notEmpty(port) && MyUtils.isInteger(port)) {
                info.st_6_nDMZTcpPort = Integer.parseInt(port);
            } else {
                info.st_6_nDMZTcpPort = oldInfo.st_6_nDMZTcpPort;
            }
            G.SetValue(info.st_4_loginName,
                    mDeviceEditHolder.et_username.getText().toString());
            G.SetValue(info.st_5_loginPsw,
                    mDeviceEditHolder.et_password.getText().toString());
            // This assignment is the port that stays. An empty field stores 0; other text keeps
            // the port checked above.
            info.st_6_nDMZTcpPort = Integer.parseInt(MyUtils
                    .isEmpty(mDeviceEditHolder.et_port.getText()
                            .toString()) ? "0"
                    : info.st_6_nDMZTcpPort + "");
            // Clearing the channels makes the next group click fetch them again through
            // DevGetAttr.
            info.setChannel(null);
            expandableListView.collapseGroup(mCurGroupSel);
            FunSDK.SysChangeDevInfo(mUser, G.ObjToBytes(info), "", "", mCurrentEdit);
            
            if (mOnDeviceListChangeListener != null){
            	mOnDeviceListChangeListener.onUpdateDevice(oldInfo, info);
            }
        }
    }

    /**
     * A null or empty list shows the assistant image instead of the list.
     */
    private void checkList() {
        if (deviceList != null && deviceList.size() > 0) {
            assistant.setVisibility(View.GONE);
            devicelist.setVisibility(View.VISIBLE);
        } else {
            assistant.setVisibility(View.VISIBLE);
            devicelist.setVisibility(View.GONE);
        }
    }

    public boolean isAddDevShowing() {
        return mAddDevLayout.getVisibility() == View.VISIBLE;
    }

    public boolean isEditDevShowing() {
        return mDeviceEditSv.getVisibility() == View.VISIBLE;
    }

    /**
     * Opening slides the panel up from below and turns the add button from 0 to -135 degrees;
     * closing turns it back and plays the upward slide after the panel is already set GONE.
     */
    public void setAddDevShow(boolean bShow) {
        if (bShow) {
            mAddDevLayout.setVisibility(View.VISIBLE);
            mAddDevLayout.startAnimation(mShowAnimationDownToUp);
            mShowAddDevBtn.startAnimation(animRotate(0.0f, -135.0f, 0.5f,
                    0.5f));
        } else {
            mShowAddDevBtn.startAnimation(animRotate(-135.0f, 0.0f, 0.5f,
                    0.5f));
            mAddDevLayout.setVisibility(View.GONE);
            mAddDevLayout.startAnimation(mHideAnimationDownToUp);

        }
    }
    
    /**
     * A null result is replaced by an empty SDBDeviceInfo, so the list never holds null. No SDK
     * request is made here: the device is added to the list, the listener is told, the view is
     * redrawn and the panel is closed.
     */
    public void addDevResult(SDBDeviceInfo info) {
        if (info == null) {
            info = new SDBDeviceInfo();
        }
        // 添加单例共享数据中
        deviceList.add(info);
        
        // 通知主界面添加了设备
        if (mOnDeviceListChangeListener != null){
        	mOnDeviceListChangeListener.onAddDevice(info);
        }
        
        onResume();
        setAddDevShow(false);
    }

    /**
     * When hiding, the soft keyboard is first closed from whichever view has focus; with no
     * focused view that step is skipped.
     */
    public void setEditDevShow(boolean flag) {
        if (flag) {
            mDeviceEditSv.setVisibility(View.VISIBLE);
            mDeviceEditSv.startAnimation(mShowAnimationDownToUp);
        } else {
            // 隐藏软键盘
            InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusView = mActivity.getCurrentFocus();
            if (focusView != null) {
                inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mDeviceEditSv.setVisibility(View.GONE);
            mDeviceEditSv.startAnimation(mHideAnimationDownToUp);
        }
    }

    /**
     * Forwards the text to the first pager page.
     */
    public void setCoreResult(String result) {
        if (addSnDeviceFragment != null) {
            addSnDeviceFragment.setCore(result);
        }
    }

    class DeviceEditHolder {
        TextView tv_info;
        RelativeLayout rl_edit_name;
        EditText et_name;
        RelativeLayout rl_edit_port;
        EditText et_port;
        RelativeLayout rl_edit_username;
        EditText et_username;
        RelativeLayout rl_edit_passwd;
        EditText et_password;
        Button btn_ok;
        Button btn_cancel;
    }

    /**
     * Pivot values of 0.5 relative to the view itself turn it about its centre over 300 ms.
     * Fill-after is set on the field in the end listener so the button stays at its final angle.
     */
    protected Animation animRotate(float fromDegrees, float toDegrees,
                                   float pivotX, float pivotY) {
        this.animationRotate = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF ,pivotY);
        this.animationRotate
                .setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        DeviceListDlg.this.animationRotate.setFillAfter(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {
                    }

                    @Override
                    public void onAnimationStart(Animation paramAnimation) {
                    }
                });
        this.animationRotate.setDuration(300L);
        return this.animationRotate;
    }

    public void setPos(int position) {
        this.mPosition = position;
    }

    public int getPos() {
        return mPosition;
    }

    /**
     * Called after every change to the list: it redraws the adapter and switches between the list
     * and the empty-state image.
     */
    public void onResume() {
        if ( myExAdapter != null ) {
            myExAdapter.notifyDataSetChanged();
        }
        checkList();
    }


    /**
     * onUpdateDevice comes from editDevInfo before the SDK confirms, onAddDevice from
     * addDevResult, and onDeleteDevice from the 5006 result before the entry is removed.
     */
    public interface OnDeviceListChangeListener {
        void onUpdateDevice(SDBDeviceInfo old_info, SDBDeviceInfo new_info);
        void onAddDevice(SDBDeviceInfo new_info);
        void onDeleteDevice(SDBDeviceInfo info);
    }
	/**
	 * A negative arg1 is handled the same for every message: show the SDK error, hide the
	 * progress, and change nothing else. Otherwise the result is dispatched on msg.what, and 0 is
	 * always returned.
	 */
	@Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
		if (msg.arg1 < 0) {
			APP.ShowSDKError(msg.what, msg.arg1, ex.str);
			APP.HideProgess();
		} else {
			switch (msg.what) {
			// Passes pData to DataCenter.UpdateData, then collapses the current group and redraws.
			case 5000: {
				APP.HideProgess();
				expandableListView.collapseGroup(mCurGroupSel);
				DataCenter.Instance().UpdateData(ex.pData);
				onResume();
			}
				break;
			case 5005: {/** 修改设备信息回调 */
				// Replaces the entry at the same index, so the list order stays the same; the
				// reset to -1 makes a repeated result skip this step.
				if (mCurrentEdit >= 0) {
					DataCenter.Instance().GetDevList().remove(mCurrentEdit);
					DataCenter.Instance().GetDevList().add(mCurrentEdit, this.info);
					mCurrentEdit = -1;
					onResume();
				}
				APP.HideProgess(); 
				setEditDevShow(false);
			}	
				break;

			// ex.seq is the position sent with SysDeleteDev. The listener receives the device
			// before it is removed. For a serial-number ID, every stored WiFiDevice found by that
			// serial is deleted before the list entry is removed.
			case 5006: {
				APP.HideProgess();
				expandableListView.collapseGroup(ex.seq);
				SDBDeviceInfo dInfo = DataCenter.Instance().GetDevList().get(ex.seq);
				if (mOnDeviceListChangeListener != null) {
					mOnDeviceListChangeListener.onDeleteDevice(dInfo);
				}
				
				String mac = G.ToString(dInfo.st_0_Devmac);
				if (MyUtils.isSn(mac)) {
					List<WiFiDevice> wifiList = WiFiDevice.findBySN(mac);
					if (null != wifiList && wifiList.size() > 0) {
						for (WiFiDevice wiFiDevice : wifiList) {
							wiFiDevice.delete();
						}
					}
				}
				DataCenter.Instance().GetDevList().remove(ex.seq);
				onResume();
				Toast.makeText(mActivity, R.string.Delete_dev_s, Toast.LENGTH_SHORT).show();
			}
				break;
			// ex.str is a device ID; arg1 == 1 marks it online and any other non-negative value
			// marks it offline, with a redraw for each matching entry.
			case 5009: {
				// 设备在线状态回调
				for (SDBDeviceInfo dev : deviceList) {
					if (G.ToString(dev.st_0_Devmac).equals(ex.str)) {
						dev.isOnline = (msg.arg1 == 1);
						onResume();
					}
				}
			}
				break;
			// arg1 is the channel count and seq is the group position passed through DevGetAttr
			// and DevGetChnName. With a count of 0 only the progress is hidden and the group stays
			// collapsed. A toast appears only when the connection type is 0 or 1.
			case 5100: {/** 获取设备通道名返回 */
				APP.HideProgess();
				if (msg.arg1 > 0) {
					SDK_ChannelNameConfigAll Channel = DataCenter
							.Instance().ChannelNameConfigAll(ex.pData);
					Channel.nChnCount = msg.arg1;
					deviceList.get(ex.seq).setChannel(Channel);
					onResume();
					if (expandableListView != null) {
						expandableListView.expandGroup(ex.seq);
						mCurGroupSel = ex.seq;
					}

					if (DataCenter.Instance().GetDevInfo(ex.str).nNetConnnectType == 0) {// 如果是P2P模式弹出toast提示出来
						String show = APP.GetString(R.string.Video_Mode)
								+ ":"
								+ APP.GetString(R.string.P2P_Mode);
						Toast.makeText(mActivity, show, Toast.LENGTH_SHORT)
								.show();
					} else if (DataCenter.Instance().GetDevInfo(ex.str).nNetConnnectType == 1) {
						String show = APP.GetString(R.string.Video_Mode)
								+ ":"
								+ APP.GetString(R.string.Transmit_Mode);
						Toast.makeText(mActivity, show,Toast.LENGTH_SHORT).show();

					}
				}
			}
				break;
			// Handles only ex.arg3 == 4, the same value the group click passes to DevGetAttr. Here
			// an arg1 of 0 is treated as an error too. On success the device info is stored and
			// channel names are requested with the same seq, so the progress dialog stays up until
			// the 5100 result.
			case 5109: {
				if (ex.arg3 == 4) {
					if (msg.arg1 <= 0) {
						APP.ShowSDKError(msg.what, msg.arg1, ex.str);
						APP.HideProgess();
						return 0;
					}

					H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
					G.BytesToObj(info, ex.pData);
					DataCenter.Instance().UpdateDeviceInfo(ex.str, info, msg.arg2);
					FunSDK.DevGetChnName(mUser, ex.str, "", "", ex.seq);

				}
				break;
			}
			default:
				break;
			}
		}
		return 0;
	}
	
	public void setOnDeviceListChangeListener(OnDeviceListChangeListener mOnDeviceListChangeListener){
		this.mOnDeviceListChangeListener = mOnDeviceListChangeListener;
	}
	
	public interface MyResult {
		public void onResult(int result, int param1, int param2, boolean state);
	}
}
