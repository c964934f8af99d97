/*
 * Drives the live-view screen under Robolectric after registering a device through the same SDK
 * calls the device list makes, then checks window layout, buffering, pausing, tool buttons, PTZ,
 * intercom and navigation. Two shadow classes replace the SDK's PTZ, media-pause and talk-data
 * calls with recorders that append to static fields. setUp empties those fields before each test,
 * so every assertion sees only its own test's calls. Each test must call open before any helper
 * that reads a or wnds. The helpers then advance the main looper by fixed amounts, so timed SDK
 * callbacks and delayed UI work land before the assertions run.
 */
package com.mobile.hyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.FunSDKDevice;
import com.lib.FunSDKMedia;
import com.lib.decoder.VideoDecoder;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.activity.RemotePlayBack;
import com.mobile.hyt.activity.WindowViewDlg;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.other.FileUpdate;
import com.mobile.hyt.setting.DevSettingActivity;
import com.mobile.hyt.utils.SPUtil;
import com.mobile.hyt.view.ChildViewPager;
import com.mobile.hyt.view.PlayVideoWnd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** WindowViewDlg, opened on a park device's channel the way the device list opens it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = {LiveViewTest.Ptz.class, LiveViewTest.Media.class})
public class LiveViewTest {
    private static final String HALL = "8c1e4b7a2d90f356"; // 4 channels
    private static final String NVR = "a47d2f1c9e6b0835"; // 8 channels

    /** Calls that get no answer, as the device received them. */
    static final List<int[]> ptz = new ArrayList<>();
    // Each entry is {handle, pause flag}, in call order; the tests read a flag of 1 as a pause and
    // 0 as a resume.
    static final List<int[]> pauses = new ArrayList<>();
    // Running total of the lengths passed to DevSendTalkData; atomic because the intercom test
    // polls it from the test thread while the data arrives asynchronously.
    static final AtomicInteger talkBytes = new AtomicInteger();

    // Records each PTZ command instead of sending it; only channel, command and the stop flag are
    // kept, so speed and sequence go unchecked.
    @Implements(FunSDKDevice.class)
    public static class Ptz {
        @Implementation
        protected static int DevPTZControl(int user, String devId, int chn, int cmd, int stop,
                int speed, int seq) {
            ptz.add(new int[] {chn, cmd, stop});
            return 0;
        }
    }

    // Returning 0 reports success, so the screen carries on as if the device accepted each call.
    @Implements(FunSDKMedia.class)
    public static class Media {
        @Implementation
        protected static int MediaPause(int handle, int pause, int seq) {
            pauses.add(new int[] {handle, pause});
            return 0;
        }

        @Implementation
        protected static int DevSendTalkData(String devId, byte[] data, int len) {
            // Only the length is summed: the intercom test asserts that some microphone data left,
            // not what it held.
            talkBytes.addAndGet(len);
            return 0;
        }
    }

    private ActivityController<WindowViewDlg> controller;
    private WindowViewDlg a;
    // Set by open; wnd, tap and swipeLeft all reach the windows through it.
    private VideoWndCtrl wnds;

    // The recorders are static so the shadow methods can reach them; clearing them here keeps one
    // test's calls out of the next.
    @Before
    public void setUp() {
        ptz.clear();
        pauses.clear();
        talkBytes.set(0);
    }

    /**
     * As the device list: the device is listed with its login, its attributes (5109) give its
     * channels, then a channel is tapped.
     */
    private void open(String serial, int channel) {
        // Drops device state left by an earlier test, so the device list and chosen channel come
        // only from this call.
        DataCenter.Clear();
        FunSDK.SysInitLocal(RuntimeEnvironment.getApplication().getFilesDir() + "/devices");
        SDBDeviceInfo dev = new SDBDeviceInfo();
        G.SetValue(dev.st_0_Devmac, serial);
        G.SetValue(dev.st_4_loginName, "admin");
        // Only the eight-channel device gets a password; the other logs in with an empty one.
        G.SetValue(dev.st_5_loginPsw, serial.equals(NVR) ? "nvr8" : "");
        // The answer to the DevGetAttr call below (type 4) is decoded into a device-info struct
        // and handed to DataCenter under the serial, passing msg.arg2 along; every other message
        // is ignored.
        int user = FunSDK.RegUser((msg, ex) -> {
            if (msg.what == 5109 && ex.arg3 == 4) {
                H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
                G.BytesToObj(info, ex.pData);
                DataCenter.Instance().UpdateDeviceInfo(ex.str, info, msg.arg2);
            }
            return 0;
        });
        FunSDK.SysAddDevice(user, G.ObjToBytes(dev), "", "", 0);
        FunSDK.DevGetAttr(user, serial, 4, -1, -1, 0, 0);
        // The attribute answer is delivered on the main looper, so it must be drained before the
        // activity reads DataCenter during setup.
        idle();
        // The screen reads the chosen channel and device from DataCenter when it is created, so
        // both must be set before buildActivity.
        DataCenter.Instance().nOptChannel = channel;
        DataCenter.Instance().strOptDevID = serial;
        controller = Robolectric.buildActivity(WindowViewDlg.class).setup();
        a = controller.get();
        wnds = (VideoWndCtrl) ((ViewGroup) a.findViewById(R.id.mywndviews)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // GetView returns the inner drawing view; two parents up is the PlayVideoWnd frame whose
    // visibility and overlays the tests check.
    private PlayVideoWnd wnd(int i) {
        return (PlayVideoWnd) wnds.GetView(i).getParent().getParent();
    }

    // Visibility of windows 0 to 7 as a fixed array, compared against only(...) so that a test
    // states exactly which windows show.
    private boolean[] shown() {
        boolean[] s = new boolean[8];
        for (int i = 0; i < 8; i++) {
            s[i] = wnd(i).getVisibility() == View.VISIBLE;
        }
        return s;
    }

    // A window counts as buffering while its layoutState overlay is visible.
    private boolean buffering(int i) {
        return wnd(i).findViewById(R.id.layoutState).getVisibility() == View.VISIBLE;
    }

    /** A view on a page of the tool pager, after swiping to that page. */
    private View page(int n, int id) {
        ((ChildViewPager) a.findViewById(R.id.banner)).setCurrentItem(n, false);
        // Drained so the page switch is laid out before the view is looked up.
        idle();
        return a.findViewById(id);
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    // The clicks go back to back, then 300 ms pass, so two taps inside that span act as a double
    // tap, which the tests use to maximise and restore a window.
    private void tap(int wnd, int times) {
        for (int i = 0; i < times; i++) {
            wnds.GetView(wnd).performClick();
        }
        idleFor(300);
    }

    // Returns the resource id the current drawable was loaded from, so icon state can be compared
    // with R.drawable ids.
    private int image(int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A fling to the left over the video windows, as they see it before their windows do. */
    private void swipeLeft() {
        // Three events 20 ms apart move from x 400 to x 100 at y 100, 300 px left in 40 ms, fed to
        // onInterceptTouchEvent so the container judges the fling itself.
        long t = SystemClock.uptimeMillis();
        int[][] moves = {{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250},
                {MotionEvent.ACTION_UP, 100}};
        for (int i = 0; i < moves.length; i++) {
            wnds.onInterceptTouchEvent(
                    MotionEvent.obtain(t, t + 20 * i, moves[i][0], moves[i][1], 100, 0));
        }
    }

    // A zero-time event at (1, 1); only the action matters to the PTZ buttons.
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    // Builds the expected eight-slot array with just the given windows true, so only(2) is true at
    // index 2 alone.
    private static boolean[] only(int... visible) {
        boolean[] s = new boolean[8];
        for (int i : visible) {
            s[i] = true;
        }
        return s;
    }

    @Test
    public void playsChosenChannelSplitsPagesMaximisesAndPausesHiddenWindows() {
        // Opening channel 2 of the eight-channel device shows that single window.
        open(NVR, 2);
        assertTrue(Arrays.equals(only(2), shown()));
        // The overlay appears within the first 100 ms of playback and is gone by 200 ms.
        idleFor(100);
        assertTrue(buffering(2)); // 5516
        idleFor(100);
        assertFalse(buffering(2)); // 5517

        // The split buttons sit on pager page 2.
        View four = page(2, R.id.btnWndSelect4);
        assertTrue(four.isEnabled());
        assertTrue(a.findViewById(R.id.btnWndSelect9).isEnabled());
        assertFalse(a.findViewById(R.id.btnWndSelect16).isEnabled()); // 8 channels
        four.performClick();
        idleFor(100);
        assertTrue(Arrays.equals(only(0, 1, 2, 3), shown()));
        View border = wnds.getChildAt(0); // the selection's top line, over channel 2's window
        // The border sits one pixel outside the selected window, so after the four-way split
        // channel 2 is still selected.
        assertEquals(wnd(2).getLeft() - 1, border.getLeft());
        assertEquals(wnd(2).getTop() - 1, border.getTop());
        assertTrue(buffering(0)); // the windows now shown play too
        idleFor(200);

        // A double tap maximises window 1; the three hidden windows are not paused at 4 s but are
        // paused by 5 s.
        tap(1, 2);
        assertTrue(Arrays.equals(only(1), shown()));
        idleFor(4000);
        assertTrue(pauses.isEmpty());
        idleFor(1000);
        assertEquals(3, pauses.size());
        // A second double tap restores the split and resumes exactly the handles that were paused,
        // compared without regard to order by sorting both.
        tap(1, 2);
        assertTrue(Arrays.equals(only(0, 1, 2, 3), shown()));
        assertEquals(6, pauses.size()); // the same three resume
        int[] paused = new int[3], resumed = new int[3];
        // The first three calls pause (flag 1) and the next three resume (flag 0).
        for (int i = 0; i < 3; i++) {
            assertEquals(1, pauses.get(i)[1]);
            assertEquals(0, pauses.get(i + 3)[1]);
            paused[i] = pauses.get(i)[0];
            resumed[i] = pauses.get(i + 3)[0];
        }
        Arrays.sort(paused);
        Arrays.sort(resumed);
        assertTrue(Arrays.equals(paused, resumed));

        // A left fling moves from windows 0 to 3 to windows 4 to 7, which start buffering as they
        // become visible.
        swipeLeft();
        idleFor(100);
        assertTrue(Arrays.equals(only(4, 5, 6, 7), shown()));
        assertTrue(buffering(5));
    }

    @Test
    public void ninthWindowOfEightChannelsIsNeitherPagedToNorSelected() {
        // With channel 5 chosen, the four-way split opens on windows 4 to 7, so the fling has no
        // further page to reach.
        open(NVR, 5);
        page(2, R.id.btnWndSelect4).performClick();
        swipeLeft();
        assertTrue(Arrays.equals(only(4, 5, 6, 7), shown())); // no page 8
        // In the nine-way split window 8 has no channel; tapping it must leave channel 5 selected,
        // which the voice button shows by toggling on for it.
        click(R.id.btnWndSelect9);
        tap(8, 1);
        click(R.id.btn_voice); // still the channel 5 window
        assertEquals(R.drawable.btn_voice_selected, image(R.id.btn_voice));
    }

    @Test
    public void hardDecodingUsesDecoderViewsAndAllowsNoNineOrSixteenWindows() {
        // Setting device_decoding_type to false before opening makes the screen draw through
        // VideoDecoder views.
        SPUtil.getInstance(RuntimeEnvironment.getApplication())
                .setSettingParam("device_decoding_type", false);
        open(NVR, 0);
        assertTrue(wnds.GetView(0) instanceof VideoDecoder);
        // With that setting only the four-way split stays enabled.
        assertTrue(page(2, R.id.btnWndSelect4).isEnabled());
        assertFalse(a.findViewById(R.id.btnWndSelect9).isEnabled());
        assertFalse(a.findViewById(R.id.btnWndSelect16).isEnabled());
    }

    @Test
    public void playPauseSoundStreamRefreshSnapshotAndRecord() {
        open(HALL, 1);
        // Lets the stream start before any button is pressed.
        idleFor(300);
        List<String> told = new ArrayList<>();
        // Both listeners collect paths in order, so told[0] is the snapshot and told[1] the
        // recording.
        FileUpdate.getInstance().setOnImageUpdateListener((type, path) -> told.add(path));
        FileUpdate.getInstance().setOnVideoUpdateListener((type, path) -> told.add(path));

        // The first press pauses: the icon shows play, the window's play button appears and a
        // flag-1 call is recorded; the second press resumes with flag 0.
        click(R.id.btn_play);
        assertEquals(R.drawable.btn_play_normal, image(R.id.btn_play));
        assertEquals(View.VISIBLE, wnd(1).getPlaybtn().getVisibility());
        click(R.id.btn_play);
        assertEquals(R.drawable.btn_pause, image(R.id.btn_play));
        assertEquals(View.INVISIBLE, wnd(1).getPlaybtn().getVisibility());
        assertEquals(1, pauses.get(0)[1]);
        assertEquals(0, pauses.get(1)[1]);

        click(R.id.btn_voice);
        assertEquals(R.drawable.btn_voice_selected, image(R.id.btn_voice));
        click(R.id.btn_voice);
        assertEquals(R.drawable.btn_voice_normal, image(R.id.btn_voice));

        // Switching the stream shows the HD icon and restarts buffering; refresh restarts it again
        // without changing the stream choice.
        click(R.id.tream);
        assertEquals(R.drawable.btn_hd, image(R.id.tream));
        idleFor(100);
        assertTrue(buffering(1)); // the HD stream starts
        idleFor(100);
        click(R.id.refresh);
        idleFor(100);
        assertTrue(buffering(1));
        idleFor(100);
        assertFalse(buffering(1));
        assertEquals(R.drawable.btn_hd, image(R.id.tream));

        // The snapshot must be a non-empty file directly in Config.PATH_PHOTO, and the toast must
        // start with the success text.
        click(R.id.btn_capture);
        File photo = new File(told.get(0));
        assertEquals(new File(Config.PATH_PHOTO), photo.getParentFile());
        assertTrue(photo.length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.Catch_image_success)));

        // Each press toggles the record icon; stopping writes a non-empty file in
        // Config.PATH_VIDEO.
        click(R.id.btn_record);
        assertEquals(R.drawable.btn_recording, image(R.id.btn_record));
        click(R.id.btn_record);
        assertEquals(R.drawable.btn_record, image(R.id.btn_record));
        File video = new File(told.get(1));
        assertEquals(new File(Config.PATH_VIDEO), video.getParentFile());
        assertTrue(video.length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.Record_success)));
    }

    @Test
    public void ptzButtonsStartAndStopTheirCommandOnTheSelectedChannel() {
        // Channel 3 of the four-channel device, so every PTZ call must carry channel 3.
        open(HALL, 3);
        // PTZ controls are on pager page 1; fl_ptz shows the landscape pad, whose fl_ buttons are
        // checked as well.
        page(1, R.id.ptz_up);
        click(R.id.fl_ptz); // the landscape pad
        // Each row pairs a button with the command code it must send; the pad arrows reuse the
        // codes of the matching ptz arrows.
        int[][] keys = {{R.id.ptz_up, 0}, {R.id.ptz_down, 1}, {R.id.ptz_left, 2},
                {R.id.ptz_right, 3}, {R.id.ptz_addn_zoom, 8}, {R.id.ptz_add_zoom, 9},
                {R.id.ptz_add_focus, 10}, {R.id.ptz_addn_focus, 11}, {R.id.ptz_add_aperture, 12},
                {R.id.ptz_addn_aperture, 13}, {R.id.fl_up, 0}, {R.id.fl_down, 1},
                {R.id.fl_left, 2}, {R.id.fl_right, 3}};
        for (int[] k : keys) {
            View v = a.findViewById(k[0]);
            // A press must send {3, code, 0} and the release {3, code, 1}, exactly two calls per
            // button.
            touch(v, MotionEvent.ACTION_DOWN);
            touch(v, MotionEvent.ACTION_UP);
            assertEquals(2, ptz.size());
            assertTrue(Arrays.equals(new int[] {3, k[1], 0}, ptz.get(0)));
            assertTrue(Arrays.equals(new int[] {3, k[1], 1}, ptz.get(1)));
            ptz.clear();
        }
        // A cancelled press, like a release, must end with a call whose stop flag is 1.
        View up = a.findViewById(R.id.ptz_up);
        touch(up, MotionEvent.ACTION_DOWN);
        touch(up, MotionEvent.ACTION_CANCEL); // the pager takes the press over
        assertTrue(Arrays.equals(new int[] {3, 0, 1}, ptz.get(1)));
    }

    @Test
    public void intercomSendsMicrophoneDataAfterTheTalkStartsUntilToggledOff() throws Exception {
        Set<AudioRecord> mics = ConcurrentHashMap.newKeySet();
        // Every AudioRecord the screen creates is collected and given a source that blocks 40 ms
        // per read and reports a full buffer, so talk data flows at a steady pace.
        ShadowAudioRecord.setSourceProvider(mic -> {
            mics.add(mic);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                    SystemClock.sleep(40); // 640 bytes of 8 kHz 16-bit sound
                    return size;
                }
            };
        });
        open(HALL, 0);
        // Two rounds: the first ends the talk with the button, the second by destroying the
        // activity; both must release the microphone.
        for (int talk = 0; talk < 2; talk++) {
            click(R.id.intercom);
            assertEquals(R.drawable.btn_talk_normal, image(R.id.intercom));
            // Reset after the click so only this round's data counts; up to 100 waits of 20 ms,
            // about 2 s, are allowed for the first bytes.
            talkBytes.set(0);
            for (int i = 0; i < 100 && talkBytes.get() == 0; i++) {
                Thread.sleep(20);
            }
            assertTrue(talkBytes.get() > 0);
            if (talk == 0) {
                click(R.id.intercom);
                assertEquals(R.drawable.btn_talk_disabled, image(R.id.intercom));
            } else {
                controller.pause().stop().destroy(); // leaving the screen during a talk
            }
            for (AudioRecord mic : mics) { // the microphone is given back
                assertEquals(AudioRecord.STATE_UNINITIALIZED, mic.getState());
            }
        }
        // One AudioRecord per talk, so each talk creates its own rather than reusing the first.
        assertEquals(2, mics.size());
        // The source provider is static on ShadowAudioRecord, so it is cleared for the tests that
        // follow.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void playbackAndSettingsOpenForTheSelectedChannelAndLandscapeShowsTools() {
        open(HALL, 1);
        // After the four-way split, tapping window 3 selects channel 3, and playback then opens
        // for it.
        page(2, R.id.btnWndSelect4).performClick();
        tap(3, 1);
        page(0, R.id.playback).performClick();
        assertEquals(RemotePlayBack.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // DataCenter's channel is set to the selected window before RemotePlayBack starts.
        assertEquals(3, DataCenter.Instance().nOptChannel);
        click(R.id.btn_menu);
        assertEquals(DevSettingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // The button only requests landscape; Robolectric does not rotate, so the qualifiers and
        // configurationChange apply the new orientation by hand.
        click(R.id.full_wnd_btn);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.GONE, a.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.bottom_view).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.float_fucs).getVisibility());

        // Back in landscape returns to portrait and keeps the screen open; a second back in
        // portrait finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertFalse(a.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(View.VISIBLE, a.findViewById(R.id.title).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.float_fucs).getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
