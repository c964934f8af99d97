/*
 * Tests DevDownloadActivity for channel 0 of DOOR, chosen through DataCenter before the activity
 * is built. The screen has two pages: a file list for a picked day, and a by-time page where a
 * range bar picks minutes around a chosen time. Selected files join a download queue that runs one
 * file at a time. Progress is driven by the main looper's clock: idle() runs only tasks that are
 * already due, and finishDownloads advances a full minute so the whole queue finishes. Files are
 * checked under Config.PATH_VIDEO, using the names MyUtils builds from each file record.
 */
package com.mobile.hyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lib.Park;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.rangebar.RangeBar;
import com.mobile.hyt.setting.DevDownloadActivity;
import com.mobile.hyt.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

/** DevDownloadActivity, opened for a device channel as the device settings menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String DOOR = "5f3a9c0e12b4d678"; // park device, one channel

    private DevDownloadActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        DataCenter.Clear();
        // The activity takes its device and channel from DataCenter, so both are set before it is
        // built.
        DataCenter.Instance().strOptDevID = DOOR;
        DataCenter.Instance().nOptChannel = 0;
        activity = Robolectric.buildActivity(DevDownloadActivity.class, new Intent()).setup().get();
        idle();
        list = activity.findViewById(R.id.file_download_list);
    }

    private static void idle() {
        // Unlike finishDownloads, this does not advance the clock, so running downloads do not
        // move forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finishDownloads() {
        // One minute of looper time is enough for the tests below to see every queued download
        // written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    }

    private H264_DVR_FILE_DATA item(int i) {
        // The list's adapter holds one H264_DVR_FILE_DATA record per file, in time order.
        return (H264_DVR_FILE_DATA) list.getAdapter().getItem(i);
    }

    private File video(String name) {
        return new File(Config.PATH_VIDEO, name);
    }

    private void check(int row) {
        // Clicks the check mark on a visible row. The rows must already be laid out, so it runs
        // after the list has loaded.
        list.getChildAt(row).findViewById(R.id.iv_file_list_checked).performClick();
    }

    private static Calendar yesterday() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c;
    }

    /** Picks yesterday (a whole day of 30-minute files) in the file list page's date dialog. */
    private Calendar showYesterday() {
        activity.findViewById(R.id.ib_check_date).performClick();
        DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = yesterday();
        // The dialog is set to yesterday and confirmed, and the list is then loaded again for that
        // day.
        dpd.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return day;
    }

    @Test
    public void fileListShowsTodayThenThePickedDay() {
        assertTrue(list.getAdapter().getCount() > 1);
        // Before any date is picked, the list shows today's files.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), item(0).st_3_beginTime.st_2_day);

        Calendar day = showYesterday();
        assertEquals(day.get(Calendar.DAY_OF_MONTH), item(0).st_3_beginTime.st_2_day);
        // The date is shown as yyyy/MM/dd. The month gets + 1 because Calendar months start at 0,
        // and addZero pads it; for example, month 2 becomes "03".
        String date = day.get(Calendar.YEAR) + "/" + MyUtils.addZero(day.get(Calendar.MONTH) + 1)
                + "/" + MyUtils.addZero(day.get(Calendar.DAY_OF_MONTH));
        View row = list.getChildAt(1);
        assertEquals(date, ((TextView) row.findViewById(R.id.tv_file_list_date)).getText().toString());
        // The files are 30 minutes long, so row 1, the second file, covers 00:30 to 01:00.
        assertEquals("00:30:00 ~ 01:00:00", ((TextView) row.findViewById(R.id.tv_file_list_time))
                .getText().toString());
    }

    @Test
    public void selectedFilesDownloadOneAfterAnotherUnderTheirFinalNames() {
        showYesterday();
        check(0);
        check(1);
        activity.findViewById(R.id.tv_download).performClick();
        assertEquals(activity.getString(R.string.Joined_To_Download_Queue), ShadowToast.getTextOfLatestToast());
        String first = MyUtils.getDownloadFileNameByData(item(0));
        String second = MyUtils.getDownloadFileNameByData(item(1));
        // After 250 ms the first file stands at 25. After 750 ms more, 1 s in total, it is written
        // out and the second file has not started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(25.0, item(0).currentPos, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(750));
        assertTrue(video(first).length() > 0); // the second starts only now
        assertFalse(video(second).exists());
        finishDownloads();
        assertTrue(video(first).length() > 0);
        assertTrue(video(second).length() > 0);
        // Only the two downloaded files are in the folder, with no partial or temporary file left
        // over.
        assertEquals(2, new File(Config.PATH_VIDEO).list().length);
    }

    @Test
    public void aFileAlreadyThereIsRefused() throws Exception {
        showYesterday();
        check(0);
        File there = video(MyUtils.getDownloadFileNameByData(item(0)));
        there.getParentFile().mkdirs();
        // The file the first record would be saved as already exists, so the download is refused
        // with File_Exists and no second file appears.
        new FileOutputStream(there).write(1);
        activity.findViewById(R.id.tv_download).performClick();
        assertEquals(activity.getString(R.string.File_Exists), ShadowToast.getTextOfLatestToast());
        finishDownloads();
        assertEquals(1, new File(Config.PATH_VIDEO).list().length);
    }

    @Test
    public void stoppingTheRunningDownloadMovesOnToTheNextQueued() {
        showYesterday();
        check(0);
        check(1);
        activity.findViewById(R.id.tv_download).performClick();
        idle();
        // Clicking the row that is downloading opens a stop dialog. Confirming it drops the file
        // and lets the next queued file run.
        list.getChildAt(0).performClick();
        AlertDialog stop = (AlertDialog) ShadowDialog.getLatestDialog();
        stop.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishDownloads();
        assertFalse(video(MyUtils.getDownloadFileNameByData(item(0))).exists());
        assertTrue(video(MyUtils.getDownloadFileNameByData(item(1))).length() > 0);
    }

    @Test
    public void aFailedStartLetsLaterDownloadsRun() {
        showYesterday();
        check(0);
        check(1);
        Park.Device door = Park.find(DOOR);
        // Park.find gives the device the park uses, so setting online to false makes the start
        // fail with -10006. The finally block restores it even if the assertion fails.
        door.online = false; // gone between listing and downloading
        try {
            activity.findViewById(R.id.tv_download).performClick();
            idle();
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("[Error=-10006]"));
        } finally {
            door.online = true;
        }
        // Clicking a second time with the device online again shows that the failed start did not
        // block the queue.
        activity.findViewById(R.id.tv_download).performClick();
        finishDownloads();
        assertTrue(video(MyUtils.getDownloadFileNameByData(item(1))).length() > 0);
    }

    /** Picks yesterday 10:00 in the by-time page's date and time dialogs. */
    private TextView pickYesterdayTen() {
        // ip_btn switches to the by-time page. Clicking tv_time opens a date dialog and then a
        // time dialog.
        activity.findViewById(R.id.ip_btn).performClick();
        idle();
        TextView time = activity.findViewById(R.id.tv_time);
        time.performClick();
        idle();
        Calendar day = yesterday();
        Dialog page = ShadowDialog.getLatestDialog();
        ((DatePicker) page.findViewById(R.id.dp_slide_date)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        page.findViewById(R.id.btn_slide_ok).performClick();
        idle();
        page = ShadowDialog.getLatestDialog();
        TimePicker tp = page.findViewById(R.id.tp_slide_time);
        tp.setCurrentHour(10);
        tp.setCurrentMinute(0);
        page.findViewById(R.id.btn_slide_ok).performClick();
        idle();
        return time;
    }

    private void downloadRange() {
        ((View) activity.findViewById(R.id.rl_dev_download).getParent()).findViewById(R.id.tv_download)
                .performClick();
    }

    /** Drags the range bar from tick "from" to tick "to" (0..60). */
    private void drag(int from, int to) {
        RangeBar bar = activity.findViewById(R.id.rangebar);
        // r is 10 dp in pixels, the bar's inset at each end. The remaining width is split into 60
        // ticks, so tick n sits at r + n * step.
        float r = 10 * activity.getResources().getDisplayMetrics().density;
        float step = (bar.getWidth() - 2 * r) / 60;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r + from * step, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, r + to * step, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, r + to * step, 5, 0));
    }

    @Test
    public void dateRangeDownloadWritesThatRangesFile() {
        TextView time = pickYesterdayTen();
        String day = MyUtils.date2Str("MM-dd", yesterday().getTime());
        // Picking 10:00 gives a 60-minute bar from 09:30, one tick per minute. drag(0, 20) moves
        // the start to 09:50, and drag(30, 35) moves the end from 10:00 to 10:05.
        assertEquals(day + " 09:30 ~ " + day + " 10:00", time.getText().toString());
        drag(0, 20);
        drag(30, 35);
        assertEquals(day + " 09:50 ~ " + day + " 10:05", time.getText().toString());
        // Picking the time again does not reset the bar, so the range shown is still the one that
        // gets downloaded.
        pickYesterdayTen(); // picked again: the bar's range stays the one shown
        assertEquals(day + " 09:50 ~ " + day + " 10:05", time.getText().toString());
        downloadRange();
        idle();
        // A second range is queued while the first is still downloading.
        drag(35, 40); // another range while this one downloads
        downloadRange();
        finishDownloads();
        String ymd = MyUtils.date2Str("yyyyMMdd", yesterday().getTime());
        // The range file is named start and end as yyyyMMddHHmmss, joined by "_", with ".mp4".
        assertTrue(video(ymd + "095000_" + ymd + "100500.mp4").length() > 0);
    }

    @Test
    public void aRangeEndingInTheSameMinuteIsRefused() {
        pickYesterdayTen();
        // Dragging tick 0 to tick 30 moves the start to 10:00, the same as the end, and the
        // download is refused with Time_Not_Equal.
        drag(0, 30);
        downloadRange();
        assertEquals(activity.getString(R.string.Time_Not_Equal), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void titleButtonsAndSwipingSwitchPages() {
        ViewPager pager = activity.findViewById(R.id.vp_add_device);
        View sn = activity.findViewById(R.id.sn_btn), ip = activity.findViewById(R.id.ip_btn);
        ip.performClick();
        assertEquals(1, pager.getCurrentItem());
        // The selected button's background comes from btn_ip_serial_selected and the other's from
        // btn_ip_serial_unselected, and they swap with the page.
        assertEquals(R.drawable.btn_ip_serial_selected, shadowOf(ip.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.btn_ip_serial_unselected, shadowOf(sn.getBackground()).getCreatedFromResId());
        sn.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.btn_ip_serial_selected, shadowOf(sn.getBackground()).getCreatedFromResId());
        pager.beginFakeDrag();
        // A fake drag of 70 % of the width to the left moves the pager to page 1, and the title
        // buttons follow it.
        pager.fakeDragBy(-pager.getWidth() * 0.7f);
        pager.endFakeDrag();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.btn_ip_serial_selected, shadowOf(ip.getBackground()).getCreatedFromResId());
    }

    @Test
    public void queuedFilesStillDownloadWhenTheDownloadPageIsOpenedAgain() {
        showYesterday();
        check(0);
        check(1);
        activity.findViewById(R.id.tv_download).performClick();
        idle();
        String second = MyUtils.getDownloadFileNameByData(item(1));
        // A second download screen is built, and the queued second file must still finish.
        Robolectric.buildActivity(DevDownloadActivity.class, new Intent()).setup();
        finishDownloads();
        assertTrue(video(second).length() > 0);
    }

    @Test
    public void aFileAddedBeforeTheDeviceAnswersWaitsItsTurn() {
        showYesterday();
        check(0);
        activity.findViewById(R.id.tv_download).performClick();
        // The second file is checked and queued before any idle, so it joins while the device has
        // not yet answered the first.
        check(1);
        activity.findViewById(R.id.tv_download).performClick();
        finishDownloads();
        assertTrue(video(MyUtils.getDownloadFileNameByData(item(0))).length() > 0);
        assertTrue(video(MyUtils.getDownloadFileNameByData(item(1))).length() > 0);
    }
}
