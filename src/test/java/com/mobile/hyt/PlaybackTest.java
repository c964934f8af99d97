/*
 * Robolectric tests drive the device settings menu and the RemotePlayBack screen through their own
 * views: menu rows, timeline drags, the play, sound, capture and record buttons, the date picker
 * and cloud clips. Every test starts from a cleared DataCenter with one device selected, and
 * FileUpdate's listeners are dropped afterwards because that singleton outlives the test. Time
 * moves only when a test moves it: idle and idleFor run the paused main looper, and Thread.sleep
 * adds real time where a test waits out the screen's delayed start. The drag and minuteColor
 * helpers share one map of minutes onto the timeline: width/40 pixels per minute, ten minutes per
 * cell, two padding cells first.
 */
package com.mobile.hyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.lib.cloud.SMediaFileInfo;
import com.mobile.hyt.activity.RemotePlayBack;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.other.FileUpdate;
import com.mobile.hyt.setting.DevSettingActivity;
import com.xm.library.horizontallistview.view.HorizontalListView;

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

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Before
    public void setUp() {
        // DataCenter is one shared instance, so it is cleared before every test so that no device
        // list or selection leaks from an earlier test; tests that pick no device of their own
        // work on the one set here.
        DataCenter.Clear();
        DataCenter.Instance().strOptDevID = "5f3a9c0e12b4d678";
    }

    @After
    public void tearDown() {
        // The capture-and-record test registers listeners that add to a list of its own; clearing
        // them keeps a later test's saved files from reaching that list.
        FileUpdate.getInstance().setOnImageUpdateListener(null);
        FileUpdate.getInstance().setOnVideoUpdateListener(null);
    }

    @Test
    public void deviceSettingsMenuOpensEachScreenAndLeavesRemoteViewOutFromPlayback() {
        // Each entry is "row title=simple class name of the screen it starts", in row order, so a
        // reordered, renamed or retargeted row fails the comparison.
        assertEquals(Arrays.asList("Encoding=DevEncodeSettingActivity", "Video=DevVideoSettingActivity",
                "Alarm=DevAlarmSettingActivity", "Remote view=RemotePlayBack",
                "Download=DevDownloadActivity", "About=DevAboutActivity"), menu(new Intent()));
        // With flags set to 1 the same rows come back in the same order, minus the Remote view
        // row.
        assertEquals(Arrays.asList("Encoding=DevEncodeSettingActivity", "Video=DevVideoSettingActivity",
                "Alarm=DevAlarmSettingActivity", "Download=DevDownloadActivity",
                "About=DevAboutActivity"), menu(new Intent().setFlags(1)));
    }

    @Test
    public void releasingTheTimelineOnARecordedMinutePlaysThereAfterTwoSeconds() throws Exception {
        DataCenter.Instance().strOptDevID = "8c1e4b7a2d90f356"; // 4 channels: the player's window stays 0
        // Channel 3 is the last of the device's four, counted from 0.
        DataCenter.Instance().nOptChannel = 3;
        ActivityController<RemotePlayBack> screen = Robolectric.buildActivity(RemotePlayBack.class,
                new Intent(RuntimeEnvironment.getApplication(), RemotePlayBack.class)).setup();
        RemotePlayBack act = screen.get();
        idle(); // 5102: the day's records
        HorizontalListView timeline = act.findViewById(R.id.listView);
        // 144 cells of ten minutes cover the day's 1440 minutes, with two padding cells on each
        // side; minuteColor adds 2 to step past the leading pair.
        assertEquals(2 + 144 + 2, ((LinearLayout) timeline.getChildAt(0)).getChildCount());
        Calendar now = Calendar.getInstance();
        // The park's devices record all day up to now.
        int minute = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 2;
        // minute is half of today's elapsed minutes, so it lies in the past whenever the test
        // runs: at 14:20 it is (14*60+20)/2 = 430, that is 07:10.
        assertEquals(act.getColor(R.color.holo_blue_light), minuteColor(timeline, minute));

        // Scrolling from minute 0 to minute and releasing puts the tip at that minute's first
        // second, "07:10:00" for minute 430.
        drag(timeline, 0, minute);
        String at = String.format("%02d:%02d:00", minute / 60, minute % 60);
        assertEquals(at, text(act, R.id.tv_tip));
        idle();
        assertEquals(R.drawable.btn_play_normal, playIcon(act)); // not yet: playback starts 2 s after the release
        Thread.sleep(3000);
        idleFor(300); // 5516, 5517
        assertEquals(R.drawable.btn_pause, playIcon(act));
        idleFor(3000); // progress answers
        // The tip is zero-padded HH:mm:ss, so comparing the strings orders them by time:
        // "07:10:03" sorts after "07:10:00".
        assertTrue(text(act, R.id.tv_tip).compareTo(at) > 0);

        drag(timeline, minute, minute / 2); // and the screen is left before the seek
        // The screen is destroyed inside the 2 s window after the release, so the delayed start
        // comes due after the screen is gone; the play icon after the wait shows it started
        // nothing.
        screen.pause().stop().destroy();
        Thread.sleep(3000);
        idleFor(300);
        assertEquals(R.drawable.btn_play_normal, playIcon(act)); // no stream started
    }

    @Test
    public void playPauseSoundCaptureAndRecordWorkOnTheStream() {
        RemotePlayBack act = launch(new Intent());
        idle();
        List<String> files = new ArrayList<>();
        // Both listeners append to one list, so its order is the order the files were saved: the
        // capture first, then the recording.
        FileUpdate.getInstance().setOnImageUpdateListener((type, path) -> files.add(path));
        FileUpdate.getInstance().setOnVideoUpdateListener((type, path) -> files.add(path));

        click(act, R.id.btn_play); // no stream yet: plays from the timeline's time
        idleFor(300);
        assertEquals(R.drawable.btn_pause, playIcon(act));
        // Once a stream runs, each tap only toggles between pause and play.
        click(act, R.id.btn_play);
        assertEquals(R.drawable.btn_play_normal, playIcon(act));
        click(act, R.id.btn_play);
        assertEquals(R.drawable.btn_pause, playIcon(act));
        click(act, R.id.btn_voice);
        assertEquals(R.drawable.btn_voice_selected, icon(act, R.id.btn_voice));

        // idle lets the capture finish and report its image path before recording starts.
        click(act, R.id.btn_capture);
        idle();
        click(act, R.id.btn_record);
        assertEquals(R.drawable.btn_recording, icon(act, R.id.btn_record));
        click(act, R.id.btn_record);
        idle();
        assertEquals(R.drawable.btn_record, icon(act, R.id.btn_record));
        assertEquals("Recording saved:" + Config.PATH_VIDEO, ShadowToast.getTextOfLatestToast());
        // Exactly two files: the capture (index 0) and the recording (index 1), each checked below
        // for its folder and for a non-zero size on disk.
        assertEquals(2, files.size());
        assertTrue(files.get(0).startsWith(Config.PATH_PHOTO + "/") && files.get(0).endsWith(".jpg"));
        assertTrue(files.get(1).startsWith(Config.PATH_VIDEO + "/"));
        assertTrue(new File(files.get(0)).length() > 0 && new File(files.get(1)).length() > 0);
    }

    @Test
    public void pickingAnotherDateSearchesAgainAndAnEmptyDayShowsNotFound() {
        RemotePlayBack act = launch(new Intent());
        idle();
        // Today's search finds records, so launching shows no toast; the "No recordings found"
        // toast below can only come from the new search.
        assertEquals(0, ShadowToast.shownToastCount());
        click(act, R.id.time_pick);
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar counts months from 0, so the label below shows m + 1 unpadded: month index 8
        // reads as 9.
        int y = tomorrow.get(Calendar.YEAR), m = tomorrow.get(Calendar.MONTH), d = tomorrow.get(Calendar.DAY_OF_MONTH);
        dlg.updateDate(y, m, d);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(y + "-" + (m + 1) + "-" + d, text(act, R.id.time_pick));
        assertEquals("No recordings found", ShadowToast.getTextOfLatestToast());
        // Colour 0 at minute 0 means the new day's empty result replaced the timeline's records.
        assertEquals(0, minuteColor(act.findViewById(R.id.listView), 0));
    }

    @Test
    public void searchOnAnOfflineDeviceShowsTheErrorAndNoTimeline() {
        DataCenter.Instance().strOptDevID = "e2b8c5016f4a9d37";
        RemotePlayBack act = launch(new Intent());
        idle();
        // The search error reaches the user as a toast carrying the error code in brackets.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("[Error=-10006]"));
        HorizontalListView timeline = act.findViewById(R.id.listView);
        // Not even the four padding cells are built when the search fails.
        assertEquals(0, ((LinearLayout) timeline.getChildAt(0)).getChildCount());
    }

    @Test
    public void cloudClipSectionsFillTheTimelineAndPlayFromTheCloud() {
        SMediaFileInfo clip = new SMediaFileInfo();
        // The clip's name holds today's date, a start time of 00:30:40 and a channel, written into
        // the fixed-size name field through G.SetValue.
        G.SetValue(clip.st_0_name, new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:30:40 ch0");
        RemotePlayBack act = launch(new Intent().putExtra("media_type", 1).putExtra("media_info", clip));
        idle(); // 6209: the clip's sections
        assertEquals("Cloud", text(act, R.id.wndno_title));
        HorizontalListView timeline = act.findViewById(R.id.listView);
        assertEquals(0, minuteColor(timeline, 29));
        // 00:30:40 falls in minute 30, which minuteColor reads as cell 2 + 30/10 = 5, bar child 30
        // % 10 = 0; minute 29 is the last bar of the cell before and stays uncoloured.
        assertEquals(act.getColor(R.color.holo_blue_light), minuteColor(timeline, 30));

        // Released before the clip while moving on, the timeline runs on to the clip.
        drag(timeline, 0, 20);
        // Released at minute 20 the tip would read "00:20:00"; it reads the clip's first minute
        // instead.
        assertEquals("00:30:00", text(act, R.id.tv_tip));
        click(act, R.id.btn_play);
        idleFor(300);
        assertEquals(R.drawable.btn_pause, playIcon(act));
        idleFor(3000); // progress answers
        // 00:30:40 plus the 3000 ms just idled gives 00:30:43.
        assertEquals("00:30:43", text(act, R.id.tv_tip)); // from the clip's start, not the minute's
    }

    @Test
    public void cloudPlaybackWithoutMediaInfoCloses() {
        // Without media_info a cloud launch ends the activity during setup, so it is already
        // finishing when returned.
        assertTrue(launch(new Intent().putExtra("media_type", 1)).isFinishing());
    }

    private static void idle() {
        // Runs only the main-looper tasks due now, without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the paused looper's clock by ms and runs every task that falls due on the way,
        // such as delayed posts and periodic progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static RemotePlayBack launch(Intent intent) {
        // setClass keeps the caller's extras and flags and only sets the target; setup() then
        // takes the activity through create, start and resume.
        intent.setClass(RuntimeEnvironment.getApplication(), RemotePlayBack.class);
        return Robolectric.buildActivity(RemotePlayBack.class, intent).setup().get();
    }

    /** Taps every row of the device settings menu: "title=screen it opens" per row. */
    @SuppressWarnings("unchecked")
    private static List<String> menu(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), DevSettingActivity.class);
        DevSettingActivity act = Robolectric.buildActivity(DevSettingActivity.class, intent).setup().get();
        ListView list = act.findViewById(R.id.DevSet_List);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The row is clicked with a null view; the started intent is taken right after, so
            // each row yields exactly one screen, and a row that starts nothing makes
            // getNextStartedActivity return null and fails the test.
            list.performItemClick(null, i, i);
            String screen = shadowOf(act).getNextStartedActivity().getComponent().getShortClassName();
            // The title is the row map's "MoreId" value; the screen name is cut after its last
            // '.', so ".setting.DevVideoSettingActivity" gives "DevVideoSettingActivity", and a
            // name without a dot is kept whole.
            rows.add(((Map<String, Object>) list.getItemAtPosition(i)).get("MoreId") + "="
                    + screen.substring(screen.lastIndexOf('.') + 1));
        }
        return rows;
    }

    /** A finger pressing the timeline at minute from, moving it to minute to and letting go. */
    private static void drag(HorizontalListView timeline, int from, int to) {
        // A screen width covers 40 minutes: with widthPixels 320, minute 430 sits at 320 * 430 /
        // 40 = 3440 px; multiplying before dividing keeps the integer division from dropping part
        // of a minute.
        int width = timeline.getResources().getDisplayMetrics().widthPixels;
        timeline.scrollTo(width * from / 40);
        // The scroll to the target happens between down and up, so the timeline sees a held finger
        // moving and then released at the target position.
        touch(timeline, MotionEvent.ACTION_DOWN);
        timeline.scrollTo(width * to / 40);
        touch(timeline, MotionEvent.ACTION_UP);
    }

    private static void touch(HorizontalListView timeline, int action) {
        long t = SystemClock.uptimeMillis();
        // The point (10, 10) does not matter: the position comes from scrollTo, and the events
        // only mark press and release.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** The colour the timeline shows for a minute of the day (0: none). */
    private static int minuteColor(HorizontalListView timeline, int minute) {
        // The timeline's first child is the row holding every cell; minute 430 maps to cell 2 + 43
        // = 45 and, below, bar child 430 % 10 = 0.
        LinearLayout cell = (LinearLayout) ((LinearLayout) timeline.getChildAt(0)).getChildAt(2 + minute / 10);
        LinearLayout bar = cell.findViewById(R.id.ll_record);
        // Each minute's bar background must be a ColorDrawable, or the cast fails the test.
        return ((ColorDrawable) bar.getChildAt(minute % 10).getBackground()).getColor();
    }

    private static void click(RemotePlayBack act, int id) {
        act.findViewById(id).performClick();
    }

    private static String text(RemotePlayBack act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    private static int playIcon(RemotePlayBack act) {
        return icon(act, R.id.btn_play);
    }

    private static int icon(RemotePlayBack act, int id) {
        // Icons are compared by the resource ID their drawable was loaded from, not by pixels.
        return shadowOf(((ImageView) act.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
