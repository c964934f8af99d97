/*
 * Shows live video from the channels of the device chosen in DataCenter. Each channel has a play
 * window inside a VideoWndCtrl, and a pager of control buttons sits below, with PTZ, talk, record
 * and snapshot actions. Each window carries a CPlayInfo whose play handle, pause state, stream
 * type, sound and record flags drive both the FunSDK calls and the button icons that UpdateState
 * draws for the selected window. Requests go out through FunSDK, and their results come back in
 * OnFunSDKResult, which finds the window again by matching the sender against stored play handles.
 * MyHandler pauses windows five seconds after they are hidden or the activity stops, unless the
 * window is shown or the activity resumed in the meantime. Talk needs CreateAudioRecord before
 * DevStarTalk, and the capture thread starts only when the talk result arrives.
 */
package com.mobile.hyt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_RECORDCONFIG;
import com.mobile.hyt.DataCenter;
import com.mobile.hyt.IClickVideoWindow;
import com.mobile.hyt.MyEyeApplication;
import com.mobile.hyt.R;
import com.mobile.hyt.VideoWndCtrl;
import com.mobile.hyt.adapter.BannerAdapter;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.other.FileUpdate;
import com.mobile.hyt.setting.DevSettingActivity;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.SPUtil;
import com.mobile.hyt.view.ChildViewPager;
import com.mobile.hyt.view.PlayVideoWnd;
import com.ui.base.APP;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Receives window events from VideoWndCtrl through IClickVideoWindow and button clicks through
 * OnClicked; the selected window's CPlayInfo is the target of most actions.
 */
@SuppressLint("SimpleDateFormat")
public class WindowViewDlg extends BaseActivity implements
        IClickVideoWindow {

    private static final String TAG = WindowViewDlg.class.getName();

    /**
     * Views of the main layout that change with orientation; filled by initLayout after
     * setContentView.
     */
    private FullWndHolder mFullWndHolder;

    private BottomHolder mBottomHolder;

    private LayoutInflater mInflater;

    /**
     * Screen density from MyOnCreate, used to turn the page dot sizes from dp into pixels.
     */
    private float mDensity;

    private FileUpdate mFileUpdate;

    /**
     * Channel windows; created in initLayout, so it is null until then.
     */
    VideoWndCtrl _videos = null;
    /**
     * Number of channels of the chosen device; it sizes the window control and bounds every
     * per-channel loop and getIndex.
     */
    int _nChnCount = 0;

    /**
     * Runs the delayed pauses; its queued messages hold CPlayInfo objects and are cleared in
     * onDestroy.
     */
    MyHandler _myHandler = new MyHandler();
    /**
     * Mic capture thread, set only after the talk start result succeeds and set back to null
     * whenever talk stops.
     */
    AudioRecordThread mRecordThread = null;

    /**
     * Talk session handle from DevStarTalk; 0 means no talk, which both the intercom button and
     * onDestroy test.
     */
    private int hTalkHandle = 0;
    private int maxTop = 460;

    private AudioManager mAudioManager;

    // 是否软解，软解时才可选9/16分屏
    private boolean _bSoftDec = true;

    // 对讲
    private AudioRecord mAudioRecord;

    /**
     * Delay in milliseconds, 5000, before a hidden window or a stopped activity is paused.
     */
    private static final int CLOSE_VIDEO_DELAY_TIME = 1000 * 5;

    SDK_RECORDCONFIG _cfg = new SDK_RECORDCONFIG();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read first because initLayout uses it to build the windows and their CPlayInfo objects.
        _nChnCount = DataCenter.Instance().GetDevInfo().info.GetChnCount();
        super.onCreate(savedInstanceState);
        mFileUpdate = FileUpdate.getInstance();

        RelativeLayout ll = (RelativeLayout) (this
                .findViewById(R.id.mywndviews));
        APP.ListenAllBtns(ll, _videos);
        // Starts the channel picked on the previous screen; other channels are started by
        // OnVisibility when their windows show.
        StartRealPlay(DataCenter.Instance().nOptChannel);

        mAudioManager = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
        MyEyeApplication.getInstance().addActivity(this);
    }

    /**
     * Opens the live stream of one channel into its window and keeps the returned handle; a
     * channel index with no CPlayInfo does nothing.
     */
    void StartRealPlay(int nChannel) {
        CPlayInfo info = (CPlayInfo) _videos.GetObject(nChannel);
        if (info != null) {
            // 设置码流类型
            info.nStreamType = GetStreamType();
            // 开始播放
            info.lPlayHandle = FunSDK.MediaRealPlay(GetId(),
                    DataCenter.Instance().strOptDevID, nChannel,
                    GetStreamType(), _videos.GetView(nChannel), nChannel);
        }
    }

    /**
     * Stops a channel's stream and zeroes its handle, since 0 is what the rest of the class reads
     * as not playing.
     */
    void StopRealPlay(int nChannel) {
        CPlayInfo info = (CPlayInfo) _videos.GetObject(nChannel);
        if (info.lPlayHandle != 0) {
            FunSDK.MediaStop(info.lPlayHandle);
            info.lPlayHandle = 0;
        }
    }

    // 通道翻看
    @Override
    public int OnWndRoll(int nStartIndex, int nDirect, int nCurShowType) {
        // VideoWndCtrl makes 9 windows for 8 channels: no paging onto a page without a channel.
        return nStartIndex < _nChnCount ? 0 : -1;
    }

    /**
     * Called when a window is shown or hidden. Shown: a window with no stream starts one, and a
     * window at nPause 1 (automatic pause) resumes, while a user pause (2) stays. Hidden: a
     * playing window gets a MSG_VIDEO_CLOSE_DELAY message five seconds later, and the handler
     * pauses it only if it is still hidden then.
     */
    @Override
    public void OnVisibility(Object object, boolean bVisibility) {
        if (object != null) {
            CPlayInfo info = (CPlayInfo) object;
            if (bVisibility) {
                if (info.lPlayHandle == 0) {
                    StartRealPlay(info.nChnnel);
                } else {
                    if (info.nPause == 1) {
                        FunSDK.MediaPause(info.lPlayHandle, 0, 0);
                        info.nPause = 0;
                    }
                }
            } else {
                if (info.lPlayHandle != 0) {
                    if (info.nPause == 0) {
                        // 延时暂停不可见的窗口
                        Message msg = Message.obtain();
                        msg.what = MyHandler.MSG_VIDEO_CLOSE_DELAY;
                        msg.arg1 = info.nChnnel;
                        msg.obj = info;
                        // Repeated hides can queue several messages; once the first one sets
                        // nPause to 1, the rest do nothing.
                        _myHandler.sendMessageDelayed(msg, CLOSE_VIDEO_DELAY_TIME);
                    }
                }
            }
        }
    }

    /**
     * A single tap on a window the user paused (nPause 2) resumes it; a double tap leaves it
     * paused. The button icons are redrawn for the selected window either way.
     */
    @Override
    public void OnClickWnd(Object object, boolean bDouble) {
        CPlayInfo playInfo = (CPlayInfo) object;
        if (playInfo != null) {
            if (true == (!bDouble & playInfo.nPause == 2)) {
                FunSDK.MediaPause(playInfo.lPlayHandle, 0, 0);
                playInfo.nPause = 0;
                _videos.setState(playInfo.nChnnel, PlayVideoWnd.E_STATE_PlAY);
            }

            UpdateState();
        }
    }

    // 设置码流
    int GetStreamType() {
        // Stream type for every play StartRealPlay opens; UpdateState shows type 1 with the btn_sd
        // icon and type 0 with btn_hd, and the tream button flips between them.
        return 1;
    }

    // 播放/暂停按钮
    @Override
    public void onClickPlayBtn(View v, int nId) {
        // Pause toggle for the selected window: MediaPause gets 1 to pause and 0 to resume, and
        // nPause moves between 2 (user pause) and 0 (playing).
        switch (nId) {
            case R.id.btnPlay0:
                // 获取被选中的通道信息
                CPlayInfo playInfo = (CPlayInfo) this._videos
                        .GetSelectedObject();
                if ((playInfo.nPause != 2)) {
                    FunSDK.MediaPause(playInfo.lPlayHandle, 1, 0);
                    playInfo.nPause = 2;
                    _videos.setState(playInfo.nChnnel, PlayVideoWnd.E_STATE_PAUSE);
                } else {
                    FunSDK.MediaPause(playInfo.lPlayHandle, 0, 0);
                    playInfo.nPause = 0;
                    _videos.setState(playInfo.nChnnel, PlayVideoWnd.E_STATE_PlAY);
                }
                UpdateState();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the screen: the layout comes first so the findViewById calls in initLayout resolve,
     * then initLayout, then UpdateState, which needs the window control that initLayout creates.
     */
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        mInflater = this.getLayoutInflater();
        setContentView(R.layout.wnds);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);// 初始化根据密度去计算点的大小
        // For example, density 2.0 makes each page dot 20 px wide with 10 px side margins.
        mDensity = dm.density;
        initLayout();
        UpdateState();
    }

    /**
     * PTZ arrow touch: pressing sends the move command with stop 0, lifting or cancel sends it
     * with stop 1, and a drag off the button stops it early. Returning false leaves the event to
     * the view's own handling.
     */
    private View.OnTouchListener onMyPTZTL = new View.OnTouchListener() {
        @SuppressLint("NewApi")
        public boolean onTouch(View v, MotionEvent event) {
            boolean bstop = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    bstop = false;
                    onContrlPTZ(v.getId(), bstop);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    bstop = true;
                    onContrlPTZ(v.getId(), bstop);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // getX and getY are relative to the button, so on a 100 px wide button x = 150
                    // stops; because of Math.abs, x = -30 does not, and only x below -100 does.
                    if (Math.abs(event.getX()) > v.getWidth()
                            || Math.abs(event.getY()) > v.getHeight()) {
                        bstop = true;
                        onContrlPTZ(v.getId(), bstop);
                    }
                    break;
            }
            return false;
        }
    };

    /**
     * Wires the floating PTZ pad, the three pager pages and their dots, then the channel windows,
     * then which window-count buttons are enabled.
     */
    private void initLayout() {
        // 初始化全屏的控件
        mFullWndHolder = new FullWndHolder(this);
        // 方向控制按钮的触摸监听
        APP.ListenPtzTouch(mFullWndHolder.mPtzView, onMyPTZTL);
        // 方向移动控件的点击移动
        mFullWndHolder.mPztCenter.setOnTouchListener(movingTouchListener);
        // 初始化底部区域控件
        mBottomHolder = new BottomHolder();
        // 制作三个View
        mBottomHolder.mList = new ArrayList<View>();
        // Page order sets the indices used below: index 1 gets the PTZ touch handler and index 2
        // holds the 1/4/9/16 window buttons.
        mBottomHolder.mList.add(mInflater.inflate(R.layout.layout3, null));
        mBottomHolder.mList.add(mInflater.inflate(R.layout.layout2, null));
        mBottomHolder.mList.add(mInflater.inflate(R.layout.layout1, null));
        for (int i = 0; i < mBottomHolder.mList.size(); i++) {
            APP.ListenAllBtns((ViewGroup) mBottomHolder.mList.get(i), this);
        }
        APP.ListenPtzTouch((ViewGroup) mBottomHolder.mList.get(1),
                onMyPTZTL);
        // 设置白色点
        mBottomHolder.mImageViews = new ImageView[mBottomHolder.mList.size()];
        // One dot per page; the array size matches the page list, so with three pages the loop
        // below fills every slot.
        mBottomHolder.mViewPoints = (LinearLayout) findViewById(R.id.banner_ll);
        // 只有一页时不需要设置白色点
        if (mBottomHolder.mImageViews.length > 1) {
            for (int i = 0; i < mBottomHolder.mImageViews.length; i++) {
                mBottomHolder.mImageViews[i] = new ImageView(this);
                // 设置按点的大小
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (10 * mDensity), (int) (10 * mDensity));
                lp.setMargins((int) (5 * mDensity), 0, (int) (5 * mDensity), 0);
                mBottomHolder.mImageViews[i].setLayoutParams(lp);
                // Page 0 starts selected; onPageSelected moves the highlighted dot later.
                if (i == 0) {
                    // 设置默认的点
                    mBottomHolder.mImageViews[i].setBackgroundResource(R.drawable.page_dian_1);
                } else {
                    mBottomHolder.mImageViews[i].setBackgroundResource(R.drawable.page_dian_3);
                }
                // 循环添加点
                mBottomHolder.mViewPoints.addView(mBottomHolder.mImageViews[i]);
            }
        }
        // 创建ViewPager的适配器
        mBottomHolder.mAdapter = new BannerAdapter(mBottomHolder.mList);
        // 进行banner赋值
        mBottomHolder.mBannerVP = (ChildViewPager) findViewById(R.id.banner);
        // 设置一些需要的方法，比如Adapter，监听才能运行
        mBottomHolder.mBannerVP.setAdapter(mBottomHolder.mAdapter);
        mBottomHolder.mBannerVP.setMove(true);
        // Keeps the dots in step with the page shown.
        mBottomHolder.mBannerVP.setOnPageChangeListener(new GuidePageChangeListener());

        // 继续操作视频的相关布局
        // 初始化数据、建立需要播放的窗口
        RelativeLayout ll = (RelativeLayout) (this.findViewById(R.id.mywndviews));
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Window control sized by the channel count; it must exist before the CPlayInfo loop and
        // UpdateState.
        _videos = new VideoWndCtrl(this, _nChnCount, this);
        ll.addView(_videos, lp2);

        // 更新数据
        for (int i = 0; i < _nChnCount; i++) {
            // One CPlayInfo per window, with nChnnel equal to its index; getIndex and
            // StartRealPlay rely on index and channel being the same.
            CPlayInfo info = new CPlayInfo();
            info.nChnnel = i;
            _videos.SetObject(i, info);
        }
        // 设置选中的窗口
        _videos.setSelect(DataCenter.Instance().nOptChannel);
        // 设置窗口的类型
        _videos.SetWndType(1);
        APP.ListenAllBtns(ll, _videos);

        ViewGroup viewGroup = (ViewGroup) mBottomHolder.mList.get(2);
        ImageView iv4 = (ImageView) viewGroup.findViewById(R.id.btnWndSelect4);
        // All three buttons are reset to full colour first, then the checks below grey out and
        // disable those that do not fit.
        APP.SetDrawableSaturation(iv4.getDrawable(), 1f);
        ImageView iv9 = (ImageView) viewGroup.findViewById(R.id.btnWndSelect9);
        APP.SetDrawableSaturation(iv9.getDrawable(), 1f);
        ImageView iv16 = (ImageView) viewGroup.findViewById(R.id.btnWndSelect16);
        APP.SetDrawableSaturation(iv16.getDrawable(), 1f);

        // 设置通道选择（小于4通道，就不显示4/9/16）
        if (_nChnCount < 4) {
            ImageView view4 = (ImageView) viewGroup.findViewById(R.id.btnWndSelect4);
            view4.setEnabled(false);
            APP.SetDrawableSaturation(view4.getDrawable(), 0f);
        }
        // Soft decoding defaults to true when unset. For example, an 8-channel device with soft
        // decoding keeps 4 and 9 enabled and greys out 16; with hardware decoding only 4 stays
        // enabled.
        _bSoftDec = SPUtil.getInstance(this).getSettingParam("device_decoding_type", true);
        if (!_bSoftDec || _nChnCount < 8) {
            ImageView view9 = (ImageView) viewGroup.findViewById(R.id.btnWndSelect9);
            view9.setEnabled(false);
            APP.SetDrawableSaturation(view9.getDrawable(), 0f);
        }
        if (!_bSoftDec || _nChnCount < 16) {
            ImageView view16 = (ImageView) viewGroup.findViewById(R.id.btnWndSelect16);
            view16.setEnabled(false);
            APP.SetDrawableSaturation(view16.getDrawable(), 0f);
        }
    }

    /**
     * Holds the views of the activity layout that onConfigurationChanged shows or hides; its
     * constructor must run after setContentView, or every lookup returns null.
     */
    private static class FullWndHolder {
        public RelativeLayout mTitle;
        public LinearLayout mTopView;
        public LinearLayout mCenter_Menu;
        public LinearLayout mBottomView;
        public RelativeLayout mBottom_menu;
        public RelativeLayout mPtzView;
        public Button mPztCenter;
        public ScrollView mFloatFucs;

        FullWndHolder(Activity activity) {
            // 竖屏時顯示圖標的布局
            mTitle = (RelativeLayout) activity.findViewById(R.id.title);
            mTopView = (LinearLayout) activity.findViewById(R.id.top_view);
            mCenter_Menu = (LinearLayout) activity.findViewById(R.id.center_menu);
            mBottomView = (LinearLayout) activity.findViewById(R.id.bottom_view);
            mBottom_menu = (RelativeLayout) activity.findViewById(R.id.bottom_rl);
            // 云台方向控制布局
            mPtzView = (RelativeLayout) activity.findViewById(R.id.ptz_rl);
            // 橫屏界面的中心點的按鈕
            mPztCenter = (Button) activity.findViewById(R.id.fl_center);
            mFloatFucs = (ScrollView) activity.findViewById(R.id.float_fucs);
        }
    }

    /**
     * Bottom pager pieces: the three inflated pages, the pager, its adapter and the dot
     * indicators.
     */
    class BottomHolder {
        // 存放三個需要顯示的View
        ArrayList<View> mList;
        // 底部滑动页
        ChildViewPager mBannerVP;
        // 小圓点父容器
        LinearLayout mViewPoints;
        // 小圓点
        ImageView[] mImageViews;
        // 适配器
        BannerAdapter mAdapter;
    }

    /**
     * Handles every button on the screen and on the pager pages. The selected window's CPlayInfo
     * is read once up front, and most cases act on it.
     */
    @Override
    public void OnClicked(int nId) {
        // 获取被选中的通道信息
        CPlayInfo playInfo = (CPlayInfo) this._videos.GetSelectedObject();
        switch (nId) {
            case R.id.back_btn:// 返回按钮
                finish();
                break;
            case R.id.btnWndSelect1:// 分窗显示选择1/4/9/16
                this._videos.MaxOrRestore();
                break;
            case R.id.btnWndSelect4: // 4分屏
                this._videos.SetWndType(4);
                break;
            case R.id.btnWndSelect9: // 9分屏
                this._videos.SetWndType(9);
                break;
            case R.id.btnWndSelect16: // 16分屏
                this._videos.SetWndType(16);
                break;
            case R.id.intercom:// 对讲
                try {
                    // Talk starts only when none is open and the recorder initialised; the capture
                    // thread starts later, when the talk start result arrives in OnFunSDKResult.
                    // Any other case ends talk: the thread stops before its recorder is released,
                    // and the handle goes back to 0.
                    if (0 == hTalkHandle && CreateAudioRecord()) {
                        hTalkHandle = FunSDK.DevStarTalk(GetId(), DataCenter.Instance().strOptDevID, 0);
                    } else {
                        if (mRecordThread != null) {
                            mRecordThread.Stop();
                            mRecordThread = null;
                        }
                        // Gives the microphone back; the next talk opens a new recorder.
                        if (mAudioRecord != null) {
                            mAudioRecord.release();
                        }
                        FunSDK.DevStopTalk(hTalkHandle);
                        hTalkHandle = 0;
                    }
                } catch (Exception e) {
                    // An exception from recorder setup lands here and leaves hTalkHandle
                    // unchanged.
                    e.printStackTrace();
                }
                // The icon follows the final handle: normal while talking, disabled otherwise.
                SetImageViewSrc(R.id.intercom,
                        hTalkHandle == 0 ? R.drawable.btn_talk_disabled : R.drawable.btn_talk_normal);
                break;
            case R.id.tream:// 码流（高清快清）
                // Switching stream needs a new play: an open recording is stopped and its file
                // passed to mFileUpdate before the stream is closed and the handle cleared.
                if (playInfo.lPlayHandle != 0) {
                    // 设置了回放录像，结束
                    if (playInfo.bRecord) {
                        FunSDK.MediaStopRecord(playInfo.lPlayHandle, 0);
                    }
                    FunSDK.MediaStop(playInfo.lPlayHandle);

                    if (playInfo.bRecord // 文件存在，则写入数据库
                            && MyUtils.notEmpty(playInfo.recordFileName)) {
                        mFileUpdate.onUpdateVideoFile(1,
                                playInfo.recordFileName);
                    }
                    playInfo.lPlayHandle = 0;
                    playInfo.bRecord = false;
                }
                // 選擇碼流模式（高清快清）
                playInfo.nStreamType = playInfo.nStreamType != 0 ? 0 : 1;
                // The type was flipped just before, so 1 becomes 0 or 0 becomes 1, and the window
                // reopens with it; the saved sound choice is then applied to the new handle.
                playInfo.lPlayHandle = FunSDK.MediaRealPlay(GetId(),
                        DataCenter.Instance().strOptDevID, playInfo.nChnnel,
                        playInfo.nStreamType, _videos.GetView(playInfo.nChnnel), 0);

                FunSDK.MediaSetSound(playInfo.lPlayHandle,
                        playInfo.bSound ? 100 : 0, 0);// 声音设置
                UpdateState();// 更新状态
                break;
            case R.id.refresh:// 刷新画面
                // 关闭此窗口
                if (playInfo.lPlayHandle != 0) {
                    // 设置了回放录像，结束
                    if (playInfo.bRecord) {
                        FunSDK.MediaStopRecord(playInfo.lPlayHandle, 0);
                    }
                    FunSDK.MediaStop(playInfo.lPlayHandle);

                    if (playInfo.bRecord // 文件存在，则写入数据库
                            && MyUtils.notEmpty(playInfo.recordFileName)) {
                        mFileUpdate.onUpdateVideoFile(1,
                                playInfo.recordFileName);
                    }
                    playInfo.lPlayHandle = 0;
                    playInfo.bRecord = false;
                }
                // Same close as the stream switch, then a reopen with the unchanged stream type.
                playInfo.lPlayHandle = FunSDK.MediaRealPlay(GetId(),
                        DataCenter.Instance().strOptDevID, playInfo.nChnnel,
                        playInfo.nStreamType, _videos.GetView(playInfo.nChnnel), playInfo.nChnnel);

                FunSDK.MediaSetSound(playInfo.lPlayHandle,
                        playInfo.bSound ? 100 : 0, 0);// 声音设置
                UpdateState();// 更新状态
                break;
            case R.id.playback:// 進入回放
                // Hands the channel to the next screen through DataCenter before starting it.
                DataCenter.Instance().nOptChannel = playInfo.nChnnel;
                startActivity(new Intent(this, RemotePlayBack.class));
                break;
            case R.id.fl_play: // 播放暂停
            case R.id.btn_play:
            case R.id.btnPlay0:
                // With no stream the button starts one; otherwise it toggles the user pause the
                // same way as onClickPlayBtn.
                if (playInfo.lPlayHandle == 0) {
                    StartRealPlay(playInfo.nChnnel);
                } else {
                    if ((playInfo.nPause != 2)) {
                        FunSDK.MediaPause(playInfo.lPlayHandle, 1, 0);
                        playInfo.nPause = 2;
                        _videos.setState(playInfo.nChnnel, PlayVideoWnd.E_STATE_PAUSE);
                    } else {
                        FunSDK.MediaPause(playInfo.lPlayHandle, 0, 0);
                        playInfo.nPause = 0;
                        _videos.setState(playInfo.nChnnel, PlayVideoWnd.E_STATE_PlAY);
                    }
                    UpdateState();
                }
                break;
            case R.id.fl_sound:// 声音/静音
            case R.id.btn_voice:
                if (playInfo.lPlayHandle != 0) { // 设备窗口
                    // Volume 100 turns sound on and 0 mutes; only a window with a stream can
                    // change it.
                    FunSDK.MediaSetSound(playInfo.lPlayHandle, playInfo.bSound ? 0 : 100, 0);
                    playInfo.bSound = !playInfo.bSound;
                    UpdateState();
                }
                break;
            case R.id.fl_capture:// 抓图
            case R.id.btn_capture:
                // The name is a second-resolution timestamp followed by the current millisecond
                // count, so two snaps in the same second still get different files. The result
                // comes back in OnFunSDKResult.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                String strDate = sdf.format(new Date());
                strDate = strDate + System.currentTimeMillis();
                FunSDK.MediaSnapImage(
                        playInfo.lPlayHandle,
                        Config.PATH_PHOTO + "/" + strDate + ".jpg",
                         0);
                break;
            case R.id.fl_record: // 录像
            case R.id.btn_record:
                if (playInfo.lPlayHandle != 0) {
                    // The flag is flipped first, so true here means start. Each start gets a new
                    // file name at second resolution; the stop result carries the file name, which
                    // OnFunSDKResult reports to mFileUpdate.
                    playInfo.bRecord = !playInfo.bRecord;
                    if (playInfo.bRecord) {// 开始录像
                        sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        strDate = sdf.format(new Date());
                        playInfo.recordFileName = Config.PATH_VIDEO + "/"
                                + strDate + ".mp4";
                        FunSDK.MediaStartRecord(playInfo.lPlayHandle,
                                playInfo.recordFileName, 0);
                    } else {// 停止录像
                        FunSDK.MediaStopRecord(playInfo.lPlayHandle, 0);
                    }
                    UpdateState();
                }
                break;
            case R.id.full_wnd_btn:// 设置横屏
                // Only asks for landscape; the view changes happen in onConfigurationChanged.
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case R.id.fl_ptz:// 方向移动控制
                // Shows or hides the floating PTZ pad.
                mFullWndHolder.mPtzView.setVisibility(mFullWndHolder.mPtzView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
            // 设置
            case R.id.btn_menu:
                // Passes the channel on, as for playback.
                DataCenter.Instance().nOptChannel = playInfo.nChnnel;
                startActivity(new Intent(this, DevSettingActivity.class));
                break;
            default:
                break;
        }
    }

    // 更新UI当前参数
    public void UpdateState() {
        // 获取被选中的通道信息
        CPlayInfo playInfo = (CPlayInfo) this._videos.GetSelectedObject();
        // The icons read nPause 2 as paused; a window at nPause 1 still shows the pause icon,
        // since that pause is automatic.
        if (playInfo != null) {
            SetImageButtonSrc(R.id.btn_play, playInfo.nPause == 2 ?
                    R.drawable.btn_play_normal : R.drawable.btn_pause);
            SetImageButtonSrc(R.id.fl_play, playInfo.nPause == 2 ?
                    R.drawable.btn_tool_play_normal : R.drawable.btn_tool_pause_normal);
            SetImageButtonSrc(R.id.btn_record, playInfo.bRecord ?
                    R.drawable.btn_recording : R.drawable.btn_record);
            SetImageButtonSrc(R.id.btn_voice, playInfo.bSound ?
                    R.drawable.btn_voice_selected : R.drawable.btn_voice_normal);

            SetImageButtonSrc(R.id.fl_record, playInfo.bRecord ?
                    R.drawable.btn_tool_record_highlighted
                    : R.drawable.btn_tool_record);
            SetImageButtonSrc(R.id.fl_sound, playInfo.bSound ?
                    R.drawable.btn_tool_voice_highlighted : R.drawable.btn_tool_voice_normal);
            SetImageViewSrc(R.id.tream, playInfo.nStreamType == 0 ?
                    R.drawable.btn_hd : R.drawable.btn_sd);
        }
    }

    /**
     * Receives FunSDK results; several cases show a negative arg1 as an SDK error. Results about a
     * play are tied back to their window by getIndex on ex.sender. Always returns 0.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5107: {
                break;
            }
            case 5111: {// 开始对讲
                if (msg.arg1 < 0) {
                    APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                } else {
                    // Talk is open, so mic capture starts now; CreateAudioRecord made the recorder
                    // earlier in the intercom click.
                    mRecordThread = new  AudioRecordThread();
                    mRecordThread.start();
                }
                break;
            }
            case 5501: {
                int chnIndex = getIndex(ex.sender);
                _videos.setState(chnIndex, PlayVideoWnd.E_STATE_PlAY);
                if (msg.arg1 < 0) {
                    APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                }
                break;
            }
            case 5505: {
                if (msg.arg1 < 0) {
                    APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                }
                break;
            }
            case 5506: {// 停止录像
                if (msg.arg1 < 0) {
                    APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                } else {
                    // On success ex.str holds the recorded file, which is passed to mFileUpdate.
                    mFileUpdate.onUpdateVideoFile(1, ex.str);
                    Toast.makeText(this,
                            getString(R.string.Record_success) + ":"
                                    + Config.PATH_VIDEO, Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            }
            case 5507: {// 抓图
                // Snaps sent with seq -1, the window thumbnails taken in case 5517, are skipped,
                // so they get no toast and no file record.
                if (ex.seq != -1) {
                    if (msg.arg1 < 0) {
                        APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                    } else {
                        mFileUpdate.onUpdateImageFile(0, ex.str);
                        Toast.makeText(this,
                                getString(R.string.Catch_image_success) + ":"
                                        + Config.PATH_PHOTO, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
            }
            case 5516: {
                int chnIndex = getIndex(ex.sender);
                if (chnIndex != -1) {
                    // Sets the window state to an empty string.
                    _videos.setState(chnIndex, "");
                }
                break;
            }
            case 5517: {
                int chnIndex = getIndex(ex.sender);
                _videos.setState(chnIndex, PlayVideoWnd.E_STATE_PlAY);
                if (chnIndex != -1) {
                    // Saves a thumbnail to the temp photo folder, named by device ID and channel,
                    // so channel 2 gives the ID followed by _2.jpg; seq -1 marks it for case 5507
                    // to skip.
                    FunSDK.MediaSnapImage(ex.sender, Config.PATH_PHOTO_TEMP
                            + "/" + DataCenter.Instance().strOptDevID + "_"
                            + chnIndex + ".jpg", -1);
                }
                break;
            }
            default:
                break;
        }

        return 0;
    }

    /**
     * 根据句柄获取当前窗口的下标
     */
    private int getIndex(int handler) {
        // Linear search over the windows for the one whose play handle matches; returns its
        // channel, or -1 if none does.
        int chnIndex = -1;
        for (int i = 0; i < _nChnCount; i++) {
            CPlayInfo info = (CPlayInfo) _videos.GetObject(i);
            if (info.lPlayHandle == handler) {
                chnIndex = info.nChnnel;
                break;
            }
        }
        return chnIndex;
    }

    /**
     * Per-window play state shared by all click, visibility and result handlers.
     */
    class CPlayInfo {
        // 目前播放所在的通道
        public int nChnnel;
        // 播放句柄
        public int lPlayHandle;
        // 码流
        public int nStreamType;
        // 是否是打开声音
        public boolean bSound;
        // 是否正在录像
        public boolean bRecord;
        // 录像文件名
        public String recordFileName;
        // 是否正在暂停，0正在播放，1切换时暂停不算用户手动暂停用于减少带宽，2用户手动暂停，！=0也就是2时，悬浮按钮显示播放按钮
        public int nPause;

        /**
         * New windows start stopped, on stream type 1, with sound off, not recording and not
         * paused.
         */
        public CPlayInfo() {
            this.lPlayHandle = 0;
            this.nStreamType = 1;
            this.bSound = false;
            this.bRecord = false;
            nPause = 0;
        }
    }

    // 初始化录音
    private boolean CreateAudioRecord() throws Exception {
        // 获取定频率、单位、编码以及获取MIC状态
        int frequency = 8000;
        int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
        // 8000 Hz mono 16-bit PCM with the smallest buffer the device allows. Each call makes a
        // new AudioRecord in mAudioRecord; the result is false when the mic could not be
        // initialised.
        int nBuf = AudioRecord.getMinBufferSize(frequency, channelConfig, audioEncoding);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, channelConfig, audioEncoding, nBuf);
        return mAudioRecord.getState() != AudioRecord.STATE_UNINITIALIZED;
    }

    /**
     * 对讲录音线程，循环采集并发送音频数据
     */
    class AudioRecordThread extends Thread {
        // 线程退出标志
        private volatile boolean mThreadExitFlag = false;

        /**
         * 设置线程退出标志
         */
        public void Stop() {
            // Only sets the flag; run ends after its current read returns.
            mThreadExitFlag = true;
        }

        /**
         * 音频采样处理，循环读取
         */
        @Override
        public void run() {
            // 开始录音
            mAudioRecord.startRecording();

            // 640 bytes is 320 16-bit samples, which is 40 ms of audio at 8000 Hz.
            int nStreamSize = 320 * 2;
            byte[] audiodata = new byte[nStreamSize];

            while (!mThreadExitFlag) {
                int readsize = mAudioRecord.read(audiodata, 0, nStreamSize);
                // Skips failed or empty reads.
                if (AudioRecord.ERROR_INVALID_OPERATION != readsize && readsize > 0) {
                    // 发送音频数据
                    FunSDK.DevSendTalkData(DataCenter.Instance().strOptDevID, audiodata, audiodata.length);
                }
            }
        }
    }

    /**
     * A drag on the floating pad's centre button scrolls the pad's content. Raw screen coordinates
     * are used so they do not shift with the scrolled view. Moving the finger 20 px right calls
     * scrollBy(-20, 0), which moves the content 20 px right. Returning true keeps the whole
     * gesture on this button.
     */
    @SuppressLint("ClickableViewAccessibility")
    View.OnTouchListener movingTouchListener = new View.OnTouchListener() {
        int currentX;
        int currentY;

        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    currentX = (int) event.getRawX();
                    currentY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int x2 = (int) event.getRawX();
                    int y2 = (int) event.getRawY();
                    mFullWndHolder.mPtzView.scrollBy(currentX - x2,
                            currentY - y2);
                    currentX = x2;
                    currentY = y2;
                    break;
            }
            return true;
        }

    };

    /**
     * Maps both the bottom-page PTZ buttons and the floating pad buttons to one command; ids with
     * no command leave -1 and send nothing. The command goes to the selected window's channel,
     * with stop set from bstop; the 4 and 0 arguments are fixed.
     */
    private void onContrlPTZ(int nId, boolean bstop) {
        int lPTZCommand = -1;
        switch (nId) {
            case R.id.ptz_up:
            case R.id.fl_up:
                lPTZCommand = Config.PTZ_ControlType.TILT_UP;
                break;
            case R.id.ptz_right:
            case R.id.fl_right:
                lPTZCommand = Config.PTZ_ControlType.PAN_RIGHT;
                break;
            case R.id.ptz_down:
            case R.id.fl_down:
                lPTZCommand = Config.PTZ_ControlType.TILT_DOWN;
                break;
            case R.id.ptz_left:
            case R.id.fl_left:
                lPTZCommand = Config.PTZ_ControlType.PAN_LEFT;
                break;
            case R.id.ptz_add_zoom:
                lPTZCommand = Config.PTZ_ControlType.ZOOM_IN;
                break;
            case R.id.ptz_addn_zoom:
                lPTZCommand = Config.PTZ_ControlType.ZOOM_OUT;
                break;
            case R.id.ptz_add_focus:
                lPTZCommand = Config.PTZ_ControlType.FOCUS_FAR;
                break;
            case R.id.ptz_addn_focus:
                lPTZCommand = Config.PTZ_ControlType.FOCUS_NEAR;
                break;
            case R.id.ptz_add_aperture:
                lPTZCommand = Config.PTZ_ControlType.IRIS_OPEN;
                break;
            case R.id.ptz_addn_aperture:
                lPTZCommand = Config.PTZ_ControlType.IRIS_CLOSE;
                break;
        }
        if (lPTZCommand >= 0) {
            // 获取被选中的通道信息
            CPlayInfo playInfo = (CPlayInfo) this._videos.GetSelectedObject();
            // 云台控制，bstop为true时停止
            FunSDK.DevPTZControl(
                    GetId(),
                    DataCenter.Instance().strOptDevID,
                    playInfo.nChnnel,
                    lPTZCommand,
                    bstop ? 1 : 0,
                    4,
                    0);
        }
    }

    /**
     * Landscape hides the title, menus and top and bottom areas and goes full screen; portrait
     * shows them and leaves full screen. Other orientations change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Title
            mFullWndHolder.mTitle.setVisibility(View.GONE);
            mFullWndHolder.mCenter_Menu.setVisibility(View.GONE);
            // 去底部
            mFullWndHolder.mBottom_menu.setVisibility(View.GONE);
            mFullWndHolder.mBottomView.setVisibility(View.GONE);
            // 不可见顶部
            mFullWndHolder.mTopView.setVisibility(View.GONE);
            setFullScreen(); // 横屏显示
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 可见Title
            mFullWndHolder.mTitle.setVisibility(View.VISIBLE);
            mFullWndHolder.mCenter_Menu.setVisibility(View.VISIBLE);
            // 显示底部
            mFullWndHolder.mBottom_menu.setVisibility(View.VISIBLE);
            mFullWndHolder.mBottomView.setVisibility(View.VISIBLE);
            // 可见顶部
            mFullWndHolder.mTopView.setVisibility(View.VISIBLE);
            quitFullScreen();
        }
        super.onConfigurationChanged(newConfig);
    }

    // 切换到横屏
    private void setFullScreen() {
        // 显示浮动按钮
        mFullWndHolder.mFloatFucs.setVisibility(mFullWndHolder.mFloatFucs.getVisibility() == View.GONE ? View.VISIBLE
                : View.GONE);
        // Hides the status bar. The line above toggles the floating buttons, so they appear when
        // coming from portrait, where quitFullScreen left them GONE.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 切回到竖屏
    private void quitFullScreen() {
        // 隐藏浮动按钮
        mFullWndHolder.mFloatFucs.setVisibility(View.GONE);
        // The PTZ pad is hidden too, so it does not stay up in portrait.
        mFullWndHolder.mPtzView.setVisibility(View.GONE);
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        // Clears the full-screen flag by masking it out of the current attributes.
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // In landscape, back returns to portrait instead of closing; only in portrait does
                // it finish.
                if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    finish();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks every window resumed, which makes any pause still queued from onStop do nothing.
        for (int i = 0; i < _nChnCount; i++) {
            _videos.setResume(i, true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // 程序退到後臺時，延時 5 秒再暫停
        for (int i = 0; i < _nChnCount; i++) {
            // Each playing window not yet paused gets a pause five seconds later; the handler
            // skips it if onResume has set the flag back. For example, leaving and returning after
            // 3 s pauses nothing.
            _videos.setResume(i, false);
            CPlayInfo info = (CPlayInfo) _videos.GetObject(i);
            if (info.lPlayHandle != 0 && info.nPause == 0) {
                Message msg = Message.obtain();
                msg.what = MyHandler.MSG_PAUSE_PLAY_DELAY;
                msg.arg1 = info.nChnnel;
                msg.obj = info;
                _myHandler.sendMessageDelayed(msg, CLOSE_VIDEO_DELAY_TIME);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the delayed pauses, whose handles are stopped below.
        _myHandler.removeCallbacksAndMessages(null);
        // The thread is stopped before its recorder is released.
        if (mRecordThread != null) {
            mRecordThread.Stop();
            mRecordThread = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
        }

        if (hTalkHandle != 0) {
            FunSDK.DevStopTalk(hTalkHandle);
            hTalkHandle = 0;
        }

        // Stops each stream still open.
        for (int i = 0; i < _nChnCount; i++) {
            CPlayInfo playInfo = (CPlayInfo) _videos.GetObject(i);
            if (playInfo.lPlayHandle != 0) {
                FunSDK.MediaStop(playInfo.lPlayHandle);
            }
        }
    }

    // 页面改变监听监听
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Highlights the dot of the shown page and dims all others.
            for (int i = 0; i < mBottomHolder.mImageViews.length; i++) {
                mBottomHolder.mImageViews[pos].setBackgroundResource(R.drawable.page_dian_1);
                if (pos != i) {
                    mBottomHolder.mImageViews[i].setBackgroundResource(R.drawable.page_dian_3);
                }
            }
        }
    }

    /**
     * 用于延时暂停视频
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * Pauses a window that is still hidden when the message fires, using nPause 1, so
         * OnVisibility resumes it when it shows.
         */
        public static final int MSG_VIDEO_CLOSE_DELAY = 100;
        /**
         * Pauses a window while the activity is still in the background, using nPause 2, the same
         * as a user pause, so it stays paused after return until tapped or its play button is
         * pressed.
         */
        private static final int MSG_PAUSE_PLAY_DELAY = 101;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_VIDEO_CLOSE_DELAY: {
                    CPlayInfo info = (CPlayInfo) msg.obj;
                    // Rechecks visibility when the message fires, so a window shown again within
                    // the delay keeps playing.
                    if (_videos.GetView(info.nChnnel).getVisibility() != View.VISIBLE && info.lPlayHandle != 0) {
                        // 由于窗口尺寸大小改变导致的视频显示隐藏
                        if (info.nPause == 0) {
                            FunSDK.MediaPause(info.lPlayHandle, 1, 0);
                            info.nPause = 1;
                        }
                    }
                }
                break;
                case MSG_PAUSE_PLAY_DELAY: {
                    // 程序仍在后台时暂停播放
                    CPlayInfo playInfo = (CPlayInfo) msg.obj;
                    // onStop sets this flag false and onResume sets it true.
                    if (!_videos.getResume(playInfo.nChnnel)) {
                        if (playInfo.nPause == 0) {
                            FunSDK.MediaPause(playInfo.lPlayHandle, 1, 0);
                            playInfo.nPause = 2;
                            _videos.setState(playInfo.nChnnel, PlayVideoWnd.E_STATE_PAUSE);
                        }
                        // Redraws the play icon; the other icons wait for the next UpdateState.
                        SetImageButtonSrc(R.id.btn_play, playInfo.nPause == 2 ?
                                R.drawable.btn_play_normal : R.drawable.btn_pause);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }
}
