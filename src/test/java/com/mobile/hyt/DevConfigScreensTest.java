/*
 * Tests the device configuration screens against park devices through FunSDK. openChannel mimics
 * picking a channel in the device list: it loads a one-entry list into DataCenter, waits for the
 * device's attributes, then sets the channel and device id that the screens read. It must
 * therefore run before launch. After a screen saves, deviceConfig reads the setting back through
 * the SDK to show what reached the device. Every helper idles the main looper until nothing is
 * due.
 */
package com.mobile.hyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.basic.G;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.Park;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_BLINDDETECTCONFIG;
import com.lib.sdk.struct.SDK_CONFIG_ENCODE_SIMPLIIFY;
import com.lib.sdk.struct.SDK_EncodeConfigAll_SIMPLIIFY;
import com.lib.sdk.struct.SDK_MOTIONCONFIG;
import com.lib.sdk.struct.SDK_VIDEOLOSSCONFIG;
import com.mobile.hyt.setting.DevAboutActivity;
import com.mobile.hyt.setting.DevAlarmSettingActivity;
import com.mobile.hyt.setting.DevEncodeSettingActivity;
import com.mobile.hyt.setting.DevVideoSettingActivity;
import com.mobile.hyt.setting.QRCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device configuration screens (record, alarm, encoding, about) on park devices. Settings a
 * test saves stay on the device for the run, so each test uses its own device or channel.
 */
@RunWith(RobolectricTestRunner.class)
public class DevConfigScreensTest {
    /** Online park devices: 4 channels and 2 channels, login admin with no password. */
    static final String DEV = "8c1e4b7a2d90f356";
    /**
     * Used only by the reboot test, so its saved 1080P main stream does not change the lists the
     * other encoding test expects from DEV.
     */
    static final String DEV2 = "3d6f0a8b2c7e1945";

    @Before
    public void setUp() {
        // Clearing first keeps openChannel's single entry at index 0.
        DataCenter.Clear();
    }

    @Test
    public void recordSettingsLoadAndSave() {
        openChannel(DEV, 1);
        DevVideoSettingActivity a = launch(DevVideoSettingActivity.class);
        // Labels show the value with its unit: 5 seconds of pre-record and packets of 60 minutes.
        assertEquals("5" + a.getString(R.string.Second), text(a, R.id.st_0_iPreRecord_tv));
        assertEquals("60" + a.getString(R.string.Minite), text(a, R.id.st_4_iPacketLength_tv));
        assertEquals(1, a.GetIntValue(R.id.st_5_iRecordMode));

        ((SeekBar) a.findViewById(R.id.st_0_iPreRecord)).setProgress(10);
        ((SeekBar) a.findViewById(R.id.st_4_iPacketLength)).setProgress(0);
        // Progress 0 shows as 1 minute and reads back as 1, so the packet length is one more than
        // the seek bar progress.
        assertEquals("1" + a.getString(R.string.Minite), text(a, R.id.st_4_iPacketLength_tv));
        // Toggles record mode from 1 to 0, as the reopened screen confirms.
        click(a, R.id.st_5_iRecordMode);
        click(a, R.id.iv_dev_video_setting_save_btn);
        assertTrue(a.isFinishing());

        // A new screen reads the values from the device again, so these asserts check what was
        // saved.
        DevVideoSettingActivity b = launch(DevVideoSettingActivity.class);
        assertEquals(10, b.GetIntValue(R.id.st_0_iPreRecord));
        assertEquals(1, b.GetIntValue(R.id.st_4_iPacketLength));
        assertEquals(0, b.GetIntValue(R.id.st_5_iRecordMode));
    }

    @Test
    public void alarmSwitchesLoadAndSaveWithChannelBits() {
        openChannel(DEV, 2);
        DevAlarmSettingActivity a = launch(DevAlarmSettingActivity.class);
        // Defaults: motion on with recording (channel bit set), blind off, loss on.
        assertEquals(1, a.GetIntValue(R.id.motion_st_0_bEnable));
        assertEquals(1, a.GetIntValue(R.id.motion_record_bEnable));
        assertEquals(0, a.GetIntValue(R.id.motion_image_bEnable));
        assertEquals(0, a.GetIntValue(R.id.blind_st_0_bEnable));
        assertEquals(1, a.GetIntValue(R.id.loss_st_0_bEnable));

        // One click each: motion recording off, motion snapshot on, blind detection on, blind
        // recording on, video loss off.
        for (int id : new int[] {R.id.motion_record_bEnable, R.id.motion_image_bEnable,
                R.id.blind_st_0_bEnable, R.id.blind_record_bEnable, R.id.loss_st_0_bEnable}) {
            click(a, id);
        }
        click(a, R.id.iv_dev_video_setting_save_btn);
        assertTrue(a.isFinishing());

        SDK_MOTIONCONFIG motion = deviceConfig(DEV, ECONFIG.MOTION, 2, new SDK_MOTIONCONFIG());
        assertTrue(motion.st_0_bEnable);
        assertFalse(motion.st_4_hEvent.st_10_bRecordEn);
        assertEquals(0, motion.st_4_hEvent.st_00_dwRecord);
        assertTrue(motion.st_4_hEvent.st_12_bSnapEn);
        // Channels map to bits of the mask: channel 2 is 1 << 2 = 4, and turning an action off
        // clears its mask to 0.
        assertEquals(1 << 2, motion.st_4_hEvent.st_03_dwSnapShot);
        SDK_BLINDDETECTCONFIG blind =
                deviceConfig(DEV, ECONFIG.SHELTER, 2, new SDK_BLINDDETECTCONFIG());
        assertTrue(blind.st_0_bEnable);
        assertTrue(blind.st_3_hEvent.st_10_bRecordEn);
        assertEquals(1 << 2, blind.st_3_hEvent.st_00_dwRecord);
        assertEquals(0, blind.st_3_hEvent.st_03_dwSnapShot);
        assertFalse(deviceConfig(DEV, ECONFIG.VIDEO_LOSS, 2, new SDK_VIDEOLOSSCONFIG()).st_0_bEnable);
    }

    @Test
    public void encodingListsFitChannelPowerAndChoicesAreSaved() {
        openChannel(DEV, 0);
        // Touched before the device's encode ability has come: no channel power, no rate fits.
        DevEncodeSettingActivity early = Robolectric.buildActivity(DevEncodeSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DevEncodeSettingActivity.class))
                .create().get();
        touch(early, R.id.sp_main_frame);
        assertEquals(0, items(early, R.id.sp_main_frame).size());
        DevEncodeSettingActivity a = launch(DevEncodeSettingActivity.class);
        assertEquals("720P", selected(a, R.id.sp_main_resolution));
        assertEquals("25", selected(a, R.id.sp_main_frame));
        assertEquals("CIF", selected(a, R.id.sp_sub_resolution));

        // Power 25,000,000 minus the smallest extra stream (QCIF at 1 fps): 1080P at 25 fps is out.
        touch(a, R.id.sp_main_resolution);
        // 1080P is left out; the order is the one the screen builds.
        assertEquals(Arrays.asList("D1", "CIF", "720P"), items(a, R.id.sp_main_resolution));
        // What 720P at 25 fps leaves (1,960,000) holds CIF at up to 19 fps.
        touch(a, R.id.sp_sub_frame);
        // One item per frame rate the remaining power allows.
        assertEquals(19, items(a, R.id.sp_sub_frame).size());

        // The touch rebuilds the main frame list so that "20" is among the options picked next.
        touch(a, R.id.sp_main_frame);
        pick(a, R.id.sp_main_frame, "20");
        pick(a, R.id.sp_sub_frame, "12");
        pick(a, R.id.sp_main_definition, a.getString(R.string.Best));
        click(a, R.id.ck_main_voice);
        click(a, R.id.ck_sub_voice);
        click(a, R.id.ck_sub_video);
        click(a, R.id.iv_dev_video_setting_save_btn);
        assertTrue(a.isFinishing());
        // Both voice boxes are clicked once: main audio ends on (1) and sub audio off (0),
        // matching the saved config below.
        assertEquals(0, a.GetIntValue(R.id.ck_sub_voice));

        // Channel -1 reads the config for all channels; entry [0] is channel 0.
        SDK_CONFIG_ENCODE_SIMPLIIFY c = deviceConfig(DEV, ECONFIG.SYSENCODE_SIMPLIIFY, -1,
                new SDK_EncodeConfigAll_SIMPLIIFY()).st_0_vEncodeConfigAll[0];
        assertEquals(11, c.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution);
        assertEquals(20, c.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS);
        assertEquals(6, c.st_0_dstMainFmt.st_0_vfFormat.st_3_iQuality);
        assertEquals(1, c.st_0_dstMainFmt.st_3_bAudioEnable);
        assertEquals(12, c.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS);
        assertEquals(0, c.st_1_dstExtraFmt.st_2_bVideoEnable);
        assertEquals(0, c.st_1_dstExtraFmt.st_3_bAudioEnable);
    }

    @Test
    public void aboutShowsDeviceInfoAndSerialQrCode() throws Exception {
        openChannel(DEV, 0);
        DevAboutActivity a = launch(DevAboutActivity.class);
        // The name comes from openChannel's list entry; the other fields come from the device's
        // attributes.
        assertEquals("Garden", text(a, R.id.tv_dev_about_name));
        assertEquals(a.getString(R.string.SerialNumber2) + DEV, text(a, R.id.tv_dev_about_sn));
        assertEquals("HYT-4CH", text(a, R.id.tv_dev_about_hardware_version));
        assertEquals("V1.00.R01", text(a, R.id.tv_dev_about_software_version));
        assertEquals("2016-3-1 10:0:0", text(a, R.id.tv_dev_about_last_update));
        assertEquals("1d 00:00", text(a, R.id.tv_dev_about_running_time));
        assertEquals(a.getString(R.string.P2P_Mode), text(a, R.id.tv_dev_about_video_type));

        // Tapping the serial row starts the QR screen, which is built here from that very intent.
        a.findViewById(R.id.rl_dev_about_sn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), next.getComponent().getClassName());
        QRCodeActivity q = Robolectric.buildActivity(QRCodeActivity.class, next).setup().get();
        ImageView image = q.findViewById(R.id.iv_qrcode);
        Bitmap bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The drawn bitmap's pixels are decoded with ZXing, so the assertion checks the code
        // really encodes the serial.
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] px = new int[w * h];
        bmp.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals(DEV, new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

        // A tap on the image: down, then up 50 ms later at the same point; one second of idling
        // lets the screen close.
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(q.isFinishing());
    }

    @Test
    public void failingGetShowsSdkErrorAndCloses() {
        openChannel(DEV, 3);
        Park.Device d = Park.find(DEV);
        // Set after openChannel, so the screen has the list entry and attributes, but its config
        // request fails.
        d.online = false; // the device drops off after the list opened it
        try {
            DevVideoSettingActivity a = launch(DevVideoSettingActivity.class);
            // The toast carries the SDK error code as a suffix, and the screen closes instead of
            // showing empty settings.
            assertEquals(a.getString(R.string.EE_DVR_CONNECT_DEVICE_ERROR) + "\n[Error=-10006]",
                    ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        } finally {
            // Restored in finally so later tests on DEV find it online even if an assertion fails.
            d.online = true;
        }
    }

    @Test
    public void newMainResolutionNeedsRebootAnswer() {
        openChannel(DEV2, 1);
        DevEncodeSettingActivity a = launch(DevEncodeSettingActivity.class);
        // At 10 fps 1080P fits the main stream, and then at most 12 fps do.
        touch(a, R.id.sp_main_frame);
        // Lowering the main frame rate first frees enough power for 1080P to appear in the
        // resolution list.
        pick(a, R.id.sp_main_frame, "10");
        touch(a, R.id.sp_main_resolution);
        assertEquals(Arrays.asList("D1", "CIF", "720P", "1080P"),
                items(a, R.id.sp_main_resolution));
        pick(a, R.id.sp_main_resolution, "1080P");
        touch(a, R.id.sp_main_frame);
        // Once 1080P is picked, the frame list shrinks to the 12 rates that still fit.
        assertEquals(12, items(a, R.id.sp_main_frame).size());

        click(a, R.id.iv_dev_video_setting_save_btn);
        // Saving a changed main resolution shows the success-with-reboot message and closes the
        // screen.
        assertEquals(a.getString(R.string.Configure_success_reboot),
                ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /** Picks channel chn of devId as the device list does: the list entry, its attributes, ids. */
    private static void openChannel(String devId, int chn) {
        SDBDeviceInfo entry = new SDBDeviceInfo();
        G.SetValue(entry.st_0_Devmac, devId);
        G.SetValue(entry.st_1_Devname, "Garden");
        DataCenter dc = DataCenter.Instance();
        // Replaces DataCenter's list with this one entry, named Garden.
        dc.UpdateData(G.ObjToBytes(new SDBDeviceInfo[] {entry}));
        // The reply decodes the attribute bytes into a device info and stores it under the id the
        // reply carries.
        FunSDK.DevGetAttr(FunSDK.RegUser((msg, ex) -> {
            H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
            G.BytesToObj(info, ex.pData);
            dc.UpdateDeviceInfo(ex.str, info, msg.arg2);
            return 0;
        }), devId, 4, -1, -1, 0, 0);
        // Delivers the attribute reply before the channel is chosen, so a screen launched next
        // sees the device's abilities.
        idle();
        dc.nOptChannel = chn;
        // The id is read back from list entry 0, as a screen opened from the list would get it.
        dc.strOptDevID = G.ToString(dc.getCurrentSDBDeviceInfo(0).st_0_Devmac);
    }

    private static <T extends Activity> T launch(Class<T> c) {
        // The intent names the screen explicitly; setup() takes it to resumed and visible before
        // the replies are idled in.
        T a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c))
                .setup().get();
        idle();
        return a;
    }

    /** The device's config id of channel chn, read through the SDK. */
    private static <T> T deviceConfig(String devId, int id, int chn, T cfg) {
        // cfg is filled in place by the reply and returned; if no reply arrives during the idle,
        // it comes back with its constructed defaults.
        FunSDK.DevGetConfig(FunSDK.RegUser((msg, ex) -> {
            G.BytesToObj(cfg, ex.pData);
            return 0;
        }), devId, id, G.Sizeof(cfg), chn, 5000, 0);
        idle();
        return cfg;
    }

    private static void idle() {
        // Runs everything due now but does not advance the clock, so delayed work waits; the QR
        // test advances the clock itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** A finger down on a spinner (the screen rebuilds its options then), lifted off it. */
    private static void touch(Activity a, int id) {
        View v = a.findViewById(id);
        long t = SystemClock.uptimeMillis();
        // Cancelling instead of lifting keeps the spinner from treating the touch as a click, so
        // no dropdown opens; only the rebuild on finger down happens.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
    }

    private static List<String> items(Activity a, int id) {
        SpinnerAdapter ad = ((Spinner) a.findViewById(id)).getAdapter();
        List<String> list = new ArrayList<>();
        // Each option as its toString text, in adapter order.
        for (int i = 0; i < ad.getCount(); i++) {
            list.add(ad.getItem(i).toString());
        }
        return list;
    }

    private static void pick(Activity a, int id, String item) {
        ((Spinner) a.findViewById(id)).setSelection(items(a, id).indexOf(item));
        idle();
    }

    private static String selected(Activity a, int id) {
        // The text of the spinner's current choice.
        return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
