/*
 * Runs a countdown-limited Wi-Fi setup of a device and shows each device that reports back as an
 * animated icon around a radar view. The "linkType" extra picks the path. Type 0 starts AP config
 * with FunSDK.DevStartAPConfig, passing a packed SSID/password/type string and the phone's DHCP
 * details. Type 1 sends an SDK_NetWifiConfig to the device with DevSetWIFIConfig and lengthens the
 * countdown to 90 seconds. A Timer posts the remaining seconds to mHandler each second; at zero it
 * stops config and either reconnects the phone (type 1) or offers direct config if resultList is
 * still empty. SDK replies reach OnFunSDKResult, which decodes device structs and passes them to
 * addDevice.
 */
package com.mobile.hyt.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_NetWifiConfig;
import com.mobile.hyt.R;
import com.mobile.hyt.base.BaseActivity;
import com.mobile.hyt.entity.QuickConfigResult;
import com.mobile.hyt.entity.WiFiDevice;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.WifiConnect;
import com.mobile.hyt.view.MyAlertDialog;
import com.mobile.hyt.view.MyRadarView;
import com.ui.base.APP;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class QuickConfigResultActivity extends BaseActivity {
    private static final String TAG = QuickConfigResultActivity.class.getName();

    private RelativeLayout content;// 内部容器

    private ImageView back;// 返回按钮

    private MyRadarView radar;// 雷达

    private TextView _tvSecond;// 倒计时

    /**
     * Countdown start value; decremented on the Timer thread, raised to 90 for link type 1 and
     * reset to 60 when a countdown reaches zero.
     */
    private int N_MAX_TIME = 60;

    private Timer mTimer;

    private AnimatorSet animatorSet;

    private TextView description;// 提示如何操作的文字

    private String ssid;// ssid

    private String wifiPwd;// wifi密码

    private int pwdType;// 加密类型

    private int isBroad;// 广播和组播

    private DhcpInfo wifiDhcp;// 网关

    private ScanResult wifiResult;

    private WifiInfo wifiInfo;// wifi信息

    private WiFiDevice wifiDevice;

    private MyAlertDialog dialog;

    /**
     * 0:设备热点连接手机热点
     * <p>
     * 1:手机wifi连接设备wifi（局域网连接）
     */
    private int linkType;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // startFound reads wifiInfo and wifiResult on every resume for both link types, and
        // wifiDhcp for link type 0, so callers must supply these extras.
        linkType = getIntent().getIntExtra(
                "linkType", 0);
        wifiInfo = getIntent().getParcelableExtra("wifiInfo");
        wifiResult = getIntent().getParcelableExtra("wifiResult");
        wifiDhcp = getIntent().getParcelableExtra("wifiDhcp");
        wifiPwd = getIntent().getStringExtra("password");
        if (linkType == 1) {
            N_MAX_TIME = 90;
            wifiDevice = (WiFiDevice) getIntent().getSerializableExtra("wiFiDevice");
        }
        // Created before any SDK reply can arrive, since addDevice and the timeout handler both
        // read it.
        resultList = new ArrayList<>();
        setContentView(R.layout.activity_quick_config_result);
        content = (RelativeLayout) findViewById(R.id.content);
        radar = (MyRadarView) findViewById(R.id.radar);
        // Clears the flag that lets a view skip its own drawing, so the radar's onDraw runs.
        radar.setWillNotDraw(false);
        back = (ImageView) findViewById(R.id.iv_quick_config_result_back_btn);
        initAnimation();
        back.setOnClickListener(this);
        _tvSecond = (TextView) findViewById(R.id.tvSecond);
        description = (TextView) findViewById(R.id.tv_description);

        // The first countdown starts here; onResume only starts another when mTimer is null, so
        // the first resume does not add a second timer.
        initTimer();

    }

    private void initTimer() {
        mTimer = new Timer();
        // Zero delay and a 1000 ms period with post-decrement: the first message carries the full
        // value, so the label shows 60' down to 0' over 60 seconds, with msg.what carrying the
        // seconds.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(N_MAX_TIME--);
            }
        }, 0, 1000);
    }

    /**
     * Built during activity construction, so it is bound to the main looper and may update views
     * from the Timer's messages.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int _nSecond = msg.what;
            _tvSecond.setText(_nSecond + "\'");
            // Only the zero tick ends a run: it stops AP config and the radar sweep before
            // choosing what to do next.
            if (_nSecond == 0) {
                FunSDK.DevStopAPConfig();
                radar.setSearching(false);
                // In link type 1 the phone was moved onto the device's network, so it rejoins the
                // SSID from wifiInfo before closing.
                if (linkType == 1) {
                    Toast.makeText(QuickConfigResultActivity.this, R.string.WiFi_Config_Failed, Toast.LENGTH_SHORT).show();
                    WifiConnect.getInstanceByContext(QuickConfigResultActivity.this).connectByExists(wifiInfo.getSSID());
                    finish();
                } else {
                    // The dialog appears only when no device was added; if any icon is showing,
                    // the screen stays open with the countdown stopped.
                    if (resultList != null) {
                        if (resultList.size() <= 0) {
                            dialog = new MyAlertDialog(QuickConfigResultActivity.this);
                            dialog.setTitle(getString(R.string.Go_To_Direct_Config))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.Cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(QuickConfigResultActivity.this, R.string.WiFi_Config_Failed, Toast.LENGTH_SHORT).show();
                                            finish();
                                            dialog.dismiss();
                                        }
                                    }).setNegativeButton(getString(R.string.OK), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                    dialog.dismiss();
                                    Intent intent = new Intent(QuickConfigResultActivity.this, DirectLinkActivity.class);
                                    intent.putExtra("wifiInfo", wifiInfo);
                                    intent.putExtra("wifiResult", wifiResult);
                                    intent.putExtra("wifiDhcp", wifiDhcp);
                                    intent.putExtra("password", wifiPwd);
                                    startActivity(intent);
                                }
                            }).show();
                        }
                    }
                }
                // Cancelling and nulling mTimer lets onResume's null check start a fresh countdown
                // from 60 after returning from another screen.
                N_MAX_TIME = 60;
                mTimer.cancel();
                mTimer = null;
            }
        }

        ;
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so configuration restarts when returning from
        // AddDeviceBySearchActivity, with a new countdown if the last one has timed out.
        startFound();
        if (mTimer == null) {
            initTimer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped before AP config so that no new tick is scheduled after the
        // activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        FunSDK.DevStopAPConfig();
        // Whichever way the screen closes, link type 1 returns the phone to the network named in
        // wifiInfo.
        if (linkType == 1) {
            WifiConnect.getInstanceByContext(this).connectByExists(wifiInfo.getSSID());
        }

    }

    private void initAnimation() {
        // One set is shared by all icons; each addDevice replaces its children with playTogether
        // and restarts it, 400 ms per run.
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    /**
     * 开启广播，等待设备连接
     */
    private void startFound() {
        radar.setSearching(true);
        ssid = MyUtils.initSSID(wifiInfo.getSSID());
        pwdType = MyUtils.getEncrypPasswordType(wifiResult.capabilities);
        // 3: WEP password type
        if (pwdType == 3
                && (wifiPwd.length() == 10 || wifiPwd.length() == 26)) {

            wifiPwd = MyUtils.asciiToString(wifiPwd);
        }
        if (linkType == 0) {
            // Packs credentials as "S:<ssid>P:<password>T:<type>", e.g. "S:homeP:12345678T:"
            // followed by pwdType.
            StringBuffer data = new StringBuffer();
            data.append("S:").append(ssid).append("P:").append(wifiPwd)
                    .append("T:").append(pwdType);
            // WifiInfo link speed is in Mbps; above 80 sets isBroad to 1, otherwise it keeps its
            // current value, starting at 0.
            if (wifiInfo.getLinkSpeed() > 80) {
                isBroad = 1;
            }
            StringBuffer info = new StringBuffer();
            info.append("gateway:").append(Formatter.formatIpAddress(wifiDhcp.gateway))
                    .append(" ")
                    .append("ip:")
                    .append(Formatter.formatIpAddress(wifiDhcp.ipAddress))
                    .append(" ")
                    .append("submask:")
                    .append(Formatter.formatIpAddress(wifiDhcp.netmask))
                    .append(" ").append("dns1:")
                    .append(Formatter.formatIpAddress(wifiDhcp.dns1))
                    .append(" ").append("dns2:")
                    .append(Formatter.formatIpAddress(wifiDhcp.dns2))
                    .append(" ").append("mac:").append(wifiInfo.getMacAddress()).append(" ");
            int nGetType = 2;
            // Replies come back asynchronously through OnFunSDKResult for this activity's id.
            FunSDK.DevStartAPConfig(GetId(), nGetType,
                    ssid,
                    data.toString(), info.toString(),
                    Formatter.formatIpAddress(wifiDhcp.gateway),
                    pwdType,
                    isBroad, -1);
        } else {
            // Made visible so the progress texts set in OnFunSDKResult can be seen in link type 1.
            description.setVisibility(View.VISIBLE);
            SDK_NetWifiConfig cfg = new SDK_NetWifiConfig();
            cfg.st_00_bEnable = true;
            G.SetValue(cfg.st_01_sSSID, ssid);
            // Maps the scan's security to the device's encryption and auth strings; a type with no
            // case leaves both fields as constructed.
            switch (MyUtils.getEncrypType(wifiResult.capabilities)) {
                case WPA2_CCMP:
                    G.SetValue(cfg.st_05_sEncrypType, "AES");
                    G.SetValue(cfg.st_06_sAuth, "WPA2");
                    break;

                case WPA2_TKIP:
                    G.SetValue(cfg.st_05_sEncrypType, "TKIP");
                    G.SetValue(cfg.st_06_sAuth, "WPA2");
                    break;

                case WPA_TKIP:
                    G.SetValue(cfg.st_05_sEncrypType, "TKIP");
                    G.SetValue(cfg.st_06_sAuth, "WPA");
                    break;

                case WPA_CCMP:
                    G.SetValue(cfg.st_05_sEncrypType, "AES");
                    G.SetValue(cfg.st_06_sAuth, "WPA");
                    break;

                case WEP:
                    G.SetValue(cfg.st_05_sEncrypType, "WEP");
                    G.SetValue(cfg.st_06_sAuth, "SHARED");
                    break;

                case NONE:
                    G.SetValue(cfg.st_05_sEncrypType, "NONE");
                    G.SetValue(cfg.st_06_sAuth, "OPEN");
                    break;
            }

            // Key type is 0 only for a WEP network whose password is not 10 or 26 characters under
            // pwdType 3; every other case sends 1.
            if (wifiResult.capabilities.contains("WEP")) {

                if (pwdType == 3
                        && (wifiPwd.length() == 10 || wifiPwd.length() == 26)) {
                    cfg.st_07_nKeyType = 1;

                } else {
                    cfg.st_07_nKeyType = 0;
                }
            } else {
                cfg.st_07_nKeyType = 1;
            }
            G.SetValue(cfg.st_08_sKeys, wifiPwd);

            FunSDK.DevSetWIFIConfig(this.GetId(), G.ObjToBytes(cfg), 85, 0);
        }
    }

    @Override
    public void OnClicked(int id) {
        // Only the back arrow is handled; other ids fall through.
        switch (id) {
            case R.id.iv_quick_config_result_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * One entry per displayed device, holding its random position and device struct; the timeout
     * handler checks it to decide whether to offer direct config.
     */
    private List<QuickConfigResult> resultList;

    /**
     * 添加设备
     *
     * @param common
     */
    @SuppressLint("NewApi")
    private void addDevice(final SDK_CONFIG_NET_COMMON_V2 common) {
        ImageView device = new ImageView(this);
        QuickConfigResult qcr;
        // Draws offsets from MyUtils.getRamdom(0, 80) until the pair differs from every stored
        // position under QuickConfigResult.equals.
        qcr = new QuickConfigResult(MyUtils.getRamdom(0, 80),
                MyUtils.getRamdom(0, 80));
        while (resultList.contains(qcr)) {
            qcr = new QuickConfigResult(MyUtils.getRamdom(0, 80),
                    MyUtils.getRamdom(0, 80));
        }

        // A device struct equal to one already shown returns before anything is added, so repeated
        // reports do not stack icons.
        for (QuickConfigResult qr : resultList) {

            if (qr.getCommon().equals(common)) {
                return;
            }
        }
        qcr.setCommon(common);
        resultList.add(qcr);
        device.setImageDrawable(getResources().getDrawable(R.drawable.phone2));
        device.setLayoutParams(getLayoutParams(qcr));
        device.setVisibility(View.INVISIBLE);
        content.addView(device);
        List<Animator> animatorList = new ArrayList<>();
        // Scale 0 to 1.2 then 1.0 gives a short overshoot pop over the set's 400 ms.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(device, "ScaleX",
                new float[]{0, 1.2f, 1.0f});
        animatorList.add(scaleXAnimator);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(device, "ScaleY",
                new float[]{0, 1.2f, 1.0f});
        animatorList.add(scaleYAnimator);
        animatorSet.playTogether(animatorList);
        animatorSet.start();
        device.setVisibility(View.VISIBLE);
        // Tapping opens AddDeviceBySearchActivity with the device struct, wiFiDevice and linkType
        // in a bundle under "value"; returning triggers onResume, which restarts config.
        device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(QuickConfigResultActivity.this, AddDeviceBySearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("obj", common);
                bundle.putSerializable("wiFiDevice", wifiDevice);
                bundle.putInt("linkType", linkType);
                intent.putExtra("value", bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Builds a 50 sp square beside the countdown text: isCross chooses left or right, isVertical
     * above or below, and x/y become margins on both sides. For x=30, y=10, cross true, vertical
     * false, the icon sits left of and below tvSecond with 30 px and 10 px margins.
     */
    private RelativeLayout.LayoutParams getLayoutParams(
            QuickConfigResult qcr) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                MyUtils.sp2px(this, 50),
                MyUtils.sp2px(this, 50));
        if (qcr.isCross()) {

            lp.addRule(RelativeLayout.LEFT_OF, R.id.tvSecond);
        } else {
            lp.addRule(RelativeLayout.RIGHT_OF, R.id.tvSecond);
        }
        if (qcr.isVertical()) {
            lp.addRule(RelativeLayout.ABOVE, R.id.tvSecond);
        } else {

            lp.addRule(RelativeLayout.BELOW, R.id.tvSecond);
        }
        lp.setMargins(qcr.getX(), qcr.getY(), qcr.getX(), qcr.getY());
        return lp;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // For 5127, arg1 of 1 updates the text and tries to rejoin the original SSID, showing the
        // wait text if connectByExists returns true; other positive values decode ex.pData into a
        // device and add it; zero or negative shows the SDK error and closes.
        switch (msg.what) {
            case 5127:
                if (msg.arg1 == 1) {
                    description.setText(R.string.Wifi_Search_Find_Device);
                    if (WifiConnect.getInstanceByContext(this).connectByExists(wifiInfo.getSSID())) {
                        description.setText(R.string.Wifi_Search_Wait_Device_Connect);
                    }

                } else if (msg.arg1 > 0) {
                    SDK_CONFIG_NET_COMMON_V2 cfg = new SDK_CONFIG_NET_COMMON_V2();
                    G.BytesToObj(cfg, ex.pData);
                    addDevice(cfg);
                    description.setText(R.string.Wifi_Search_Device_Connected);
                } else {
                    APP.ShowSDKError(msg.what, msg.arg1, ex.str);
                    finish();
                }
                break;
            case 5106:
                // 5106 decodes and adds a device without checking arg1; addDevice drops
                // duplicates.
                SDK_CONFIG_NET_COMMON_V2 common = new SDK_CONFIG_NET_COMMON_V2();
                G.BytesToObj(common, ex.pData);
                addDevice(common);
                break;

            default:
                break;
        }

        return 0;
    }
}
