package com.mobile.hyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lib.FunSDK;
import com.lib.Park;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_NetWifiConfig;
import com.mobile.hyt.activity.AddDeviceBySearchActivity;
import com.mobile.hyt.activity.CaptureActivity;
import com.mobile.hyt.activity.DirectLinkActivity;
import com.mobile.hyt.activity.LoginActivity;
import com.mobile.hyt.activity.MyEyeMainActivity;
import com.mobile.hyt.activity.QuickConfigResultActivity;
import com.mobile.hyt.activity.SearchDeviceResultActivity;
import com.mobile.hyt.adapter.MyExpandableListAdapter;
import com.mobile.hyt.entity.WiFiDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** Issue 10: adding devices by QR scan, Wi-Fi setup, direct link and LAN search. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceFlowsTest {
    private static final String CAM1 = "c91f5e3a7b08d264"; // park: waits for Wi-Fi setup
    private static final String CAM2 = "7b0e4d2a9f1c6358"; // park: waits for Wi-Fi setup
    private static final String GATE = "8c1e4b7a2d90f356"; // park: on the LAN
    private static final String LOBBY = "3d6f0a8b2c7e1945"; // park: on the LAN
    private static final String WPA2 = "[WPA2-PSK-CCMP][ESS]";

    private ActivityController<MyEyeMainActivity> main;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private WifiManager wifi;

    /** Signs in locally and opens the add-device page of the device list. */
    @Before
    public void setUp() {
        DataCenter.Clear();
        // The device list's adapter is a singleton holding DataCenter's list.
        ReflectionHelpers.setStaticField(MyExpandableListAdapter.class, "instance", null);
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnLocal).performClick();
        idle();
        main = Robolectric.buildActivity(MyEyeMainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        main.get().findViewById(R.id.add_dev_btn).performClick();
        idle();
    }

    /** Destroys what was started, so no countdown (a real Timer) outlives its test. */
    @After
    public void tearDown() {
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        System.clearProperty("hyt.park");
        for (String sn : new String[] {CAM1, CAM2}) { // joined the network in the test: waiting again
            Park.find(sn).waitingWifi = true;
            Park.find(sn).online = false;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Waits (real time) for work of other threads (countdown, Wi-Fi join) to reach the UI. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.call());
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        idle();
        return c;
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static ScanResult ap(String ssid, String capabilities) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = String.format("02:00:00:00:00:%02x", ssid.hashCode() & 0xff);
        r.capabilities = capabilities;
        return r;
    }

    private static WifiInfo connection(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        return info;
    }

    /** The phone is on "Home" (a WPA2 network it knows) and sees the access points given. */
    private void phoneOnHome(ScanResult... others) {
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        wifi.addNetwork(home);
        shadowOf(wifi).setConnectionInfo(connection("Home"));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0101A8C0;
        shadowOf(wifi).setDhcpInfo(dhcp);
        List<ScanResult> scan = new ArrayList<>(Arrays.asList(others));
        scan.add(ap("Home", WPA2));
        shadowOf(wifi).setScanResults(scan);
    }

    /** Wi-Fi page of the add page: types the password and starts; QuickConfigResultActivity opens. */
    private ActivityController<QuickConfigResultActivity> startWifiSetup(String password) {
        main.get().findViewById(R.id.ip_btn).performClick();
        idle();
        ((EditText) main.get().findViewById(R.id.et_wifi_pwd)).setText(password);
        main.get().findViewById(R.id.btn_wifi_start).performClick();
        Intent it = next(main.get());
        assertEquals(password, it.getStringExtra("password"));
        assertEquals(0, it.getIntExtra("linkType", -1));
        assertEquals("\"Home\"", ((WifiInfo) it.getParcelableExtra("wifiInfo")).getSSID());
        return start(QuickConfigResultActivity.class, it);
    }

    /** The device icons placed beside the countdown. */
    private static List<View> icons(Activity qcr) {
        ViewGroup content = qcr.findViewById(R.id.content);
        List<View> icons = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getId() == View.NO_ID) {
                icons.add(content.getChildAt(i));
            }
        }
        return icons;
    }

    /** Submits the add form with a blank name and user; the main screen comes back. */
    private void submitBlank(AddDeviceBySearchActivity add, String sn) {
        assertEquals(str(R.string.SerialNumber2) + sn, text(add.findViewById(R.id.tv_info)));
        ((EditText) add.findViewById(R.id.et_device_username)).setText("");
        add.findViewById(R.id.submit_btn).performClick();
        idle();
        assertEquals(str(R.string.Add_dev_s), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        Intent back = next(add);
        assertEquals(MyEyeMainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        main.pause().resume();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The device list's last row is sn, named by its serial, with user admin. */
    private void assertListed(String sn) {
        ExpandableListView list = main.get().findViewById(R.id.exlistview_devicelist);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        View row = adapter.getGroupView(adapter.getGroupCount() - 1, false, null, list);
        assertEquals(sn, text(row.findViewById(R.id.txt_device)));
        assertEquals(sn, text(row.findViewById(R.id.txt_ip)));
        assertEquals("admin", text(row.findViewById(R.id.txt_sn)));
    }

    /** A 640x480 NV21 preview frame (the camera's default size) showing text as a QR code. */
    private static byte[] frame(String text) throws Exception {
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, (byte) 255);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (m.get(x, y)) {
                        f[(y + 90) * 640 + x + 170] = 0;
                    }
                }
            }
        }
        return f;
    }

    /** Scan on the add page: the camera shows codeText, the result goes back to the main screen. */
    private void scan(String codeText) throws Exception {
        main.get().findViewById(R.id.btn_scan).performClick();
        Intent it = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        CaptureActivity capture = start(CaptureActivity.class, it).get();
        SurfaceView preview = capture.findViewById(R.id.sv_capture);
        for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(preview.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        shadowOf(camera).invokePreviewCallback(frame(null));
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(codeText));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(main.get()).receiveResult(it, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    @Test
    public void scanPutsSerialInAddPage() throws Exception {
        EditText sn = main.get().findViewById(R.id.et_dev_sn);
        scan(CAM1);
        assertEquals(CAM1, sn.getText().toString());

        scan("http://example.com/x");
        assertEquals(str(R.string.Invaild_SerialNum), ShadowToast.getTextOfLatestToast());
        assertEquals(CAM1, sn.getText().toString());
    }

    @Test
    public void wifiQuickConfigAddsWaitingDevice() throws Exception {
        phoneOnHome();
        ActivityController<QuickConfigResultActivity> ctl = startWifiSetup("secret");
        QuickConfigResultActivity qcr = ctl.get();
        waitFor(() -> "60'".equals(text(qcr.findViewById(R.id.tvSecond))));
        waitFor(() -> "59'".equals(text(qcr.findViewById(R.id.tvSecond))));

        idleFor(3);
        assertEquals(1, icons(qcr).size());
        idleFor(2);
        assertEquals(2, icons(qcr).size());
        // Back from the add screen the setup starts again: each device still shows once.
        ctl.pause().resume();
        idleFor(5);
        assertEquals(2, icons(qcr).size());

        icons(qcr).get(0).performClick();
        submitBlank(start(AddDeviceBySearchActivity.class, next(qcr)).get(), CAM1);
        assertListed(CAM1);
        // On the network now: it opens (attributes and channels answered), no offline error.
        ExpandableListView list = main.get().findViewById(R.id.exlistview_devicelist);
        int last = list.getExpandableListAdapter().getGroupCount() - 1;
        list.performItemClick(null, 1 + last, 1 + last);
        idle();
        assertTrue(list.isGroupExpanded(last));
    }

    @Test
    public void wifiTimeoutOffersDirectLinkThatSendsWifiConfig() throws Exception {
        WiFiDevice saved = new WiFiDevice();
        saved.ssid = "HYT_old";
        saved.mac = ap("HYT_old", "").BSSID;
        saved.save();
        phoneOnHome(ap("HYT_cam1", "[ESS]"), ap("IPC_cam2", "[ESS]"), ap("HYT_old", "[ESS]"),
                ap("Office", WPA2));
        QuickConfigResultActivity qcr = startWifiSetup("secret").get();
        // The countdown's next tick is its last: no device has joined yet.
        ReflectionHelpers.setField(qcr, "N_MAX_TIME", 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_my_alert_title) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.Go_To_Direct_Config), text(ask.findViewById(R.id.tv_my_alert_title)));
        ask.findViewById(R.id.btn_my_alert_negative).performClick();
        assertTrue(qcr.isFinishing());

        DirectLinkActivity link = start(DirectLinkActivity.class, next(qcr)).get();
        ListView list = link.findViewById(R.id.lv_pderect_link_list);
        assertEquals(3, list.getCount()); // header + HYT_cam1 + IPC_cam2
        assertEquals("HYT_cam1", ((WiFiDevice) list.getItemAtPosition(1)).ssid);
        assertEquals("IPC_cam2", ((WiFiDevice) list.getItemAtPosition(2)).ssid);

        list.performItemClick(null, 1, 0);
        assertEquals("\"HYT_cam1\"", shadowOf(wifi).getWifiConfiguration(
                shadowOf(wifi).getLastEnabledNetwork().first).SSID);
        shadowOf(wifi).setConnectionInfo(connection("HYT_cam1"));
        waitFor(() -> shadowOf(link).peekNextStartedActivity() != null);
        Intent it = next(link);
        assertEquals(1, it.getIntExtra("linkType", -1));
        QuickConfigResultActivity linked = start(QuickConfigResultActivity.class, it).get();

        SDK_NetWifiConfig cfg = new SDK_NetWifiConfig();
        G.BytesToObj(cfg, FunSDK.wifiConfig);
        assertEquals("Home", G.ToString(cfg.st_01_sSSID));
        assertEquals("AES", G.ToString(cfg.st_05_sEncrypType));
        assertEquals("WPA2", G.ToString(cfg.st_06_sAuth));
        assertEquals("secret", G.ToString(cfg.st_08_sKeys));
        idleFor(1);
        // The device has the settings: the phone goes back to Home.
        assertEquals(str(R.string.Wifi_Search_Wait_Device_Connect), text(linked.findViewById(R.id.tv_description)));
        assertEquals("\"Home\"", shadowOf(wifi).getWifiConfiguration(
                shadowOf(wifi).getLastEnabledNetwork().first).SSID);

        idleFor(2);
        icons(linked).get(0).performClick();
        submitBlank(start(AddDeviceBySearchActivity.class, next(linked)).get(), CAM1);
        assertListed(CAM1);
        assertEquals("HYT_cam1", WiFiDevice.findBySN(CAM1).get(0).ssid);
    }

    @Test
    public void lanSearchListsDevicesOnce() throws Exception {
        main.get().findViewById(R.id.btn_search).performClick();
        SearchDeviceResultActivity search = start(SearchDeviceResultActivity.class, next(main.get())).get();
        ListView list = search.findViewById(R.id.pslv_search_result);
        assertEquals(3, list.getCount()); // header + GATE + LOBBY
        assertEquals(GATE, G.ToString(((SDK_CONFIG_NET_COMMON_V2) list.getItemAtPosition(1)).st_14_sSn));
        // Pull to refresh: the same devices are found again, and not listed twice.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 400, 0));
        idle();
        assertEquals(3, list.getCount());

        list.performItemClick(null, 2, 0);
        submitBlank(start(AddDeviceBySearchActivity.class, next(search)).get(), LOBBY);
        assertListed(LOBBY);
    }

    @Test
    public void lanSearchWithNoneFoundShowsNoDevice() throws Exception {
        File park = File.createTempFile("park", ".json");
        park.deleteOnExit();
        Files.write(park.toPath(), ("{\"devices\": [{\"serial\": \"" + CAM1
                + "\", \"waitingWifi\": true, \"channels\": [\"Cam\"]}]}").getBytes("UTF-8"));
        System.setProperty("hyt.park", park.getPath());
        main.get().findViewById(R.id.btn_search).performClick();
        SearchDeviceResultActivity search = start(SearchDeviceResultActivity.class, next(main.get())).get();
        assertEquals(str(R.string.No_device), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((ListView) search.findViewById(R.id.pslv_search_result)).getCount());
    }
}
