/*
 * Robolectric tests follow alarm push through the app: the push panel's per-device switches link
 * or unlink devices through PushService, alarms of linked devices raise notices, and
 * PushResultActivity lists a day's alarms, filters them by date and channel and opens a picture
 * screen. Tests share state through the DataCenter singleton, the "device_push_<serial>"
 * preferences and PushService's static openedVector and closedVector, so setUp clears DataCenter
 * and turns every known serial's switch off. The three serial constants refer to devices the park
 * knows or, for GONE, does not know. Time runs on the paused main looper, plus real sleeps where
 * PushService works on its own thread.
 */
package com.mobile.hyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.activity.PushResultActivity;
import com.mobile.hyt.activity.PushResultPictureActivity;
import com.mobile.hyt.dialog.PushDlg;
import com.mobile.hyt.entity.AlarmInfo;
import com.mobile.hyt.entity.PushDeviceInfo;
import com.mobile.hyt.service.PushService;
import com.mobile.hyt.utils.SPUtil;
import com.mobile.hyt.view.MyListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PushAlarmTest {
    private static final String DOOR = "5f3a9c0e12b4d678"; // park: VideoMotion on channel 0
    private static final String YARD = "8c1e4b7a2d90f356"; // park: 4 channels, 2 alarms
    private static final String GONE = "0123456789abcdef"; // not in the park

    private Application app;
    private SPUtil sp;
    /**
     * Holds the message content of the latest answer to the signed-in user's calls; the sign-in
     * test reads its pData after idle.
     */
    private MsgContent last;

    @Before
    public void setUp() {
        DataCenter.Clear();
        app = RuntimeEnvironment.getApplication();
        sp = SPUtil.getInstance(app);
        for (String sn : new String[] {DOOR, YARD, GONE}) {
            // Writing false, rather than relying on a missing key, makes every test start with all
            // three switches off whatever an earlier test stored.
            sp.setSettingParam("device_push_" + sn, false);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addDevice(int user, String id) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        // The serial, or for one device an IP, goes into st_0_Devmac; the struct is then turned
        // into bytes with G.ObjToBytes for SysAddDevice.
        G.SetValue(info.st_0_Devmac, id);
        FunSDK.SysAddDevice(user, G.ObjToBytes(info), "", "", 0);
    }

    private void tapSwitch(ListView list, int pos) {
        // Row pos sits at child pos + 1 because the list's first child is the extra entry counted
        // in getCount() (1 + 3); idle lets the switch's answer run.
        list.getChildAt(pos + 1).findViewById(R.id.iv_push_button).performClick();
        idle();
    }

    @Test
    public void pushSwitchLinksOrUnlinksAndPullFetchesDeviceListAgain() {
        // Signed in (as LoginActivity does) to an account holding three serials and an IP device.
        String name = "push" + System.nanoTime();
        // A new name per run, built from System.nanoTime(), keeps the account free of devices left
        // by an earlier run.
        sp.setSettingParam("user_username", name);
        DataCenter.Instance().strPassword = "pw";
        // The callback keeps only the last message content, so the test relies on the second
        // device-list answer being the last one delivered before UpdateData reads it.
        int user = FunSDK.RegUser((msg, ex) -> {
            last = ex;
            return 0;
        });
        FunSDK.SysInitNet("203.0.113.10", 15010);
        FunSDK.SysUserRegister(user, name, "pw", "", 0);
        FunSDK.SysGetDevList(user, name, "pw", 0);
        for (String id : new String[] {DOOR, YARD, "192.168.1.20", GONE}) {
            addDevice(user, id);
        }
        // The list is fetched again after the four devices are added; only this answer holds them
        // all.
        FunSDK.SysGetDevList(user, name, "pw", 0);
        idle();
        DataCenter.Instance().UpdateData(last.pData);

        // The push panel, as MyEyeMainActivity builds it; PushDlg starts PushService.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.layout_push);
        // The panel is built on a bare activity from layout_push, and building it sends a start
        // intent for PushService.
        new PushDlg(activity, activity.findViewById(R.id.relativeLayout_push));
        Intent start = shadowOf(app).getNextStartedService();
        // Robolectric does not run a started service on its own, so the test builds PushService
        // from the intent the panel sent.
        PushService service = Robolectric.buildService(PushService.class, start).create().get();
        idle();
        MyListView list = activity.findViewById(R.id.lv_push_list);
        // One extra entry plus the three serial devices; the device added by IP gets no row.
        assertEquals(1 + 3, list.getCount());
        // Rows follow the order the devices were added: DOOR at child 1, YARD at child 2, GONE at
        // child 3.
        assertEquals(YARD, ((TextView) list.getChildAt(2).findViewById(R.id.tv_push_dev_sn))
                .getText().toString());

        tapSwitch(list, 0);
        // The default false means the check only passes if the switch really wrote true.
        assertTrue(sp.getSettingParam("device_push_" + DOOR, false));
        ImageView icon = list.getChildAt(1).findViewById(R.id.iv_push_button);
        assertEquals(R.drawable.checked_yes, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Linking DOOR makes it the first entry of the service's static opened list.
        assertEquals(DOOR, PushService.openedVector.get(0).getSn());

        tapSwitch(list, 0);
        // The default true means a missing key would fail here; the switch must write false.
        assertFalse(sp.getSettingParam("device_push_" + DOOR, true));
        assertTrue(PushService.openedVector.isEmpty());

        // A failed link goes to PushService, which drops the device from its lists to link it
        // again on its next pass.
        tapSwitch(list, 2);
        // GONE's link fails, and the failure comes back as a service start intent carrying the
        // serial in "sn" and pushFlag true.
        Intent failed = shadowOf(app).getNextStartedService();
        assertEquals(GONE, failed.getStringExtra("sn"));
        assertTrue(failed.getBooleanExtra("pushFlag", false));
        // The failure intent is handed to the running service by hand, with startId 2.
        service.onStartCommand(failed, 0, 2);
        // The lookup builds a PushDeviceInfo with a null device, so the check relies on
        // PushDeviceInfo.equals matching on the serial.
        assertFalse(PushService.closedVector.contains(new PushDeviceInfo(GONE, null)));

        addDevice(user, "3d6f0a8b2c7e1945"); // from another phone
        idle();
        // AsyncTask background work now runs at once on the calling thread, while its result is
        // still posted to the main looper, which is why the count stays 4 until the next idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Down at y 10, move to y 300, up: a 290-pixel pull down the list starts its refresh of
        // the device list.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
        assertEquals(4, DataCenter.Instance().GetDevList().size());
        idle();
        assertEquals(5, DataCenter.Instance().GetDevList().size());
        // After the refresh's result runs, the list is out of its refreshing state.
        assertFalse(list.isRefresh());
    }

    @Test
    public void alarmsOfLinkedDevicesShowNoticesEachOpeningItsDevice() throws Exception {
        // Both switches on, and both devices in the push vector, is what the service reads to
        // decide which devices to link.
        sp.setSettingParam("device_push_" + DOOR, true);
        sp.setSettingParam("device_push_" + YARD, true);
        for (String sn : new String[] {DOOR, YARD}) { // as PushDlg lists them
            SDBDeviceInfo info = new SDBDeviceInfo();
            G.SetValue(info.st_0_Devmac, sn);
            DataCenter.Instance().getPushVector().add(new PushDeviceInfo(sn, info));
        }
        Robolectric.buildService(PushService.class).create();
        // Polls up to 250 times 20 ms, about 5 s of real time, stopping as soon as both devices
        // are opened.
        for (int i = 0; i < 250 && PushService.openedVector.size() < 2; i++) {
            Thread.sleep(20); // the link pass runs on the pool's thread
            idle();
        }
        assertEquals(2, PushService.openedVector.size());

        // A day of alarms, an hour at a time: DOOR's VideoMotion at 08:15, YARD's at 12:30 and
        // 21:05. Each notice opens the alarm list of the device it names.
        NotificationManager nm = (NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Set<String> titles = new HashSet<>();
        // 24 one-hour steps cover a day; every notice uses ID 1, so a later one replaces an
        // earlier, and the manager is read after each hour rather than once at the end.
        for (int h = 0; h < 24; h++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
            // A null notice just means nothing new arrived this hour; the loop goes on.
            Notification notice = shadowOf(nm).getNotification(1);
            if (notice != null) {
                // getSavedIntent gives the intent inside the notice's PendingIntent, which must
                // target PushResultActivity with the device's serial in "sn_val".
                Intent open = shadowOf(notice.contentIntent).getSavedIntent();
                assertEquals(new ComponentName(app, PushResultActivity.class), open.getComponent());
                String sn = open.getStringExtra("sn_val");
                assertTrue(text(notice, Notification.EXTRA_TEXT).endsWith(sn));
                // Each entry joins the serial with the notice's title, so the set below checks
                // that each alarm type arrived for the right device and ignores order and repeats.
                titles.add(sn + " " + text(notice, Notification.EXTRA_TITLE));
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(DOOR + " " + app.getString(R.string.video_motion),
                YARD + " " + app.getString(R.string.video_loss),
                YARD + " " + app.getString(R.string.video_blind))), titles);
    }

    private static String text(Notification n, String key) {
        // Throws if the notice has no entry for key, failing the test.
        return n.extras.getCharSequence(key).toString();
    }

    /** Picks yesterday in the alarm list's picker; the list searches that day again. */
    private Calendar searchYesterday(Activity a) {
        Dialog picker = openPicker(a);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) picker.findViewById(R.id.dp_date_number_date)).updateDate(
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // OK starts the search for the picked day; idle lets its answer fill the list.
        picker.findViewById(R.id.btn_date_number_ok).performClick();
        idle();
        return day;
    }

    private Dialog openPicker(Activity a) {
        // Tapping the check-value row opens the date-and-number picker; the newest dialog shown is
        // taken to be that picker.
        a.findViewById(R.id.rl_push_result_check_val).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void alarmListNewestFirstPickerSearchesAgainAndRowOpensPicture() {
        Intent intent = new Intent(app, PushResultActivity.class).putExtra("sn_val", YARD)
                .putExtra("channel_val", 4);
        // setup() runs create, start and resume; idle then lets the first search answer.
        PushResultActivity a = Robolectric.buildActivity(PushResultActivity.class, intent)
                .setup().get();
        idle();

        // Yesterday, every channel: both of the day's alarms, newest first (+ the blank last row).
        Calendar day = searchYesterday(a);
        ListView list = a.findViewById(R.id.lv_push_result);
        assertEquals(3, list.getCount());
        // Newest first: index 0 ends with 21:05:00 and index 1 with 12:30:00.
        assertTrue(((AlarmInfo) list.getItemAtPosition(0)).getStartTime().endsWith("21:05:00"));
        assertTrue(((AlarmInfo) list.getItemAtPosition(1)).getStartTime().endsWith("12:30:00"));
        // %tY/%<tm/%<td reuses the same Calendar for each field with "<", giving a four-digit year
        // and two-digit month and day joined by "/".
        assertEquals(String.format("%tY/%<tm/%<td", day),
                ((TextView) a.findViewById(R.id.tv_push_result_check_date)).getText().toString());

        // Picker number 2 = channel 1: only the VideoLoss alarm.
        Dialog picker = openPicker(a);
        NumberPicker number = picker.findViewById(R.id.np_date_number_num);
        // Only the screen's listener hears the change from 0 to 2; the picker's own value is not
        // set, so the screen must take the channel from that listener.
        shadowOf(number).getOnValueChangeListener().onValueChange(number, 0, 2);
        picker.findViewById(R.id.btn_date_number_ok).performClick();
        idle();
        // One alarm plus the blank last row.
        assertEquals(2, list.getCount());
        AlarmInfo alarm = (AlarmInfo) list.getItemAtPosition(0);
        assertEquals("VideoLoss", alarm.getEvent());

        shadowOf(list).performItemClick(0);
        Intent show = shadowOf(a).getNextStartedActivity();
        // The row's click starts PushResultPictureActivity; the test then builds that screen
        // itself from the same intent.
        assertEquals(PushResultPictureActivity.class.getName(), show.getComponent().getClassName());
        PushResultPictureActivity p = Robolectric.buildActivity(PushResultPictureActivity.class,
                show).setup().get();
        idle();
        ImageView image = p.findViewById(R.id.iv_qrcode);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(image.getDrawable() != null);
        // The picture is also saved to disk as <alarm ID>.jpg in the push photo folder, and the
        // file must be non-empty.
        assertTrue(new File(com.mobile.hyt.config.Config.PATH_PUSH_PHOTO, alarm.getId() + ".jpg")
                .length() > 0);
    }

    @Test
    public void alarmWithoutPictureToastsAndInvalidSerialCloses() {
        Intent intent = new Intent(app, PushResultActivity.class).putExtra("sn_val", DOOR);
        PushResultActivity a = Robolectric.buildActivity(PushResultActivity.class, intent)
                .setup().get();
        idle();
        // DOOR's alarm comes without a picture (park: "picture": false).
        searchYesterday(a);
        ListView list = a.findViewById(R.id.lv_push_result);
        // DOOR has one alarm that day, plus the blank last row.
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(app.getString(R.string.No_Push_Pic), ShadowToast.getTextOfLatestToast());
        // No picture means a toast and nothing started.
        assertNull(shadowOf(a).getNextStartedActivity());

        // putExtra replaces "sn_val" in the same intent; every other extra stays.
        intent.putExtra("sn_val", "not-a-serial");
        // Only create runs, and the activity already finishes there for a serial it cannot use.
        assertTrue(Robolectric.buildActivity(PushResultActivity.class, intent).create().get()
                .isFinishing());
    }

    @Test
    public void pushAnswerAfterAnEarlierDeviceWasDeletedTouchesNoOtherDevice() {
        for (String sn : new String[] {DOOR, YARD, GONE}) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            G.SetValue(info.st_0_Devmac, sn);
            // The three devices go straight into DataCenter's list, in the order the panel shows
            // them.
            DataCenter.Instance().GetDevList().add(info);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.layout_push);
        PushDlg dlg = new PushDlg(activity, activity.findViewById(R.id.relativeLayout_push));
        // The service is built from the start intent the panel just sent.
        Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create();
        idle();
        ListView list = activity.findViewById(R.id.lv_push_list);
        // YARD and GONE switched on; DOOR is deleted (as the device list does) before the answers.
        list.getChildAt(2).findViewById(R.id.iv_push_button).performClick();
        // Both switches are tapped with no idle in between, so both answers are still queued when
        // DOOR is deleted.
        list.getChildAt(3).findViewById(R.id.iv_push_button).performClick();
        // Deleting DOOR shifts every later row up by one before the answers run; GONE, whose link
        // fails in the park, must still not end up among the opened devices.
        dlg.deleteInfo(DOOR);
        idle();
        assertFalse(PushService.openedVector.contains(new PushDeviceInfo(GONE, null)));
    }
}
