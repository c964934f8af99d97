/*
 * Tests the media panels and the update download: the local record and photo grids, the
 * full-screen picture viewer, the cloud clip list and UpdateService. Each panel is built inside a
 * bare Activity by constructing its dialog class on the panel layout, after the matching folder
 * has been emptied so counts start known. FileUpdate is the shared announcer: tests call its
 * update methods as the live view would, and the grids must add the new file. The download tests
 * serve or refuse an APK on a loopback port and poll notification 101 until its text or intent
 * shows the outcome.
 */
package com.mobile.hyt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.cloud.SMediaFileInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.activity.PictureListActivity;
import com.mobile.hyt.activity.RemotePlayBack;
import com.mobile.hyt.adapter.MediaAdapter;
import com.mobile.hyt.adapter.SectionEXListAdapter;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.dialog.CloudListDlg;
import com.mobile.hyt.dialog.PictureListDlg;
import com.mobile.hyt.dialog.VideoListDlg;
import com.mobile.hyt.other.FileUpdate;
import com.mobile.hyt.service.UpdateService;
import com.mobile.hyt.view.SectionEXListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaListsTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The folder, emptied. */
    private static File fresh(String path) {
        File dir = new File(path);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        return dir;
    }

    /**
     * The file holds its own name as bytes, so it is non-empty but not valid media.
     */
    private static File file(File dir, String name) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), name.getBytes());
        return f;
    }

    /** A screen holding the panel layout, as MyEyeMainActivity holds it. */
    private static Activity panel(int layout) {
        // A plain Activity taken through the full lifecycle, then given the panel layout that the
        // dialog class wires up.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(layout);
        return activity;
    }

    /**
     * The edit menu is a popup, so the application's latest popup window is taken to be it;
     * showing it also puts the grid cells into delete mode.
     */
    private static PopupWindow editMenu(Activity activity) {
        activity.findViewById(R.id.edit_btn).performClick();
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void localRecordsOpenAnnounceAndDelete() throws Exception {
        // Two timestamp-named records are listed; the one whose name starts with tmp stays out of
        // the grid and out of delete-all.
        File dir = fresh(Config.PATH_VIDEO);
        File second = file(dir, "20240102030405.mp4");
        File first = file(dir, "20240101000000.mp4");
        File temp = file(dir, "tmp20240101.mp4");
        Activity activity = panel(R.layout.layout_video);
        new VideoListDlg(activity, activity.findViewById(R.id.relativeLayout_video));
        idle();
        GridView grid = activity.findViewById(R.id.videolv);
        assertEquals(2, grid.getCount());

        // Cell 1 holds the later name, so the list is in ascending name order; clicking opens the
        // system viewer on that file as video/mp4.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.fromFile(second), play.getData());
        assertEquals("video/mp4", play.getType());

        // A recording made on the live view is announced and takes the next cell.
        File made = file(dir, "20240103101112.mp4");
        // The new path becomes cell 2, and its 14-digit name is shown as date and time with dashes
        // and colons.
        FileUpdate.getInstance().onUpdateVideoFile(1, made.getPath());
        idle();
        assertEquals(3, grid.getCount());
        assertEquals("2024-01-03 10:11:12",
                ((TextView) grid.getChildAt(2).findViewById(R.id.description)).getText().toString());

        PopupWindow menu = editMenu(activity);
        assertTrue(menu.isShowing());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.delete_ib).getVisibility());
        // Select-all then delete removes every listed file and leaves the unlisted tmp file.
        menu.getContentView().findViewById(R.id.selectallbtn).performClick();
        menu.getContentView().findViewById(R.id.deletebtn).performClick();
        idle();
        assertEquals(0, grid.getCount());
        assertFalse(first.exists() || second.exists() || made.exists());
        assertTrue(temp.exists());

        // A picked record that cannot be deleted (a folder) leaves the other pick's file to go.
        File stuck = new File(dir, "20240104000000.mp4");
        // A non-empty folder under a record's name, which File.delete cannot remove.
        new File(stuck, "x").mkdirs();
        File kept = file(dir, "20240105000000.mp4");
        File picked = file(dir, "20240106000000.mp4");
        for (File f : new File[] {stuck, kept, picked}) {
            FileUpdate.getInstance().onUpdateVideoFile(1, f.getPath());
        }
        idle();
        // Cells 0 and 2, stuck and picked, are marked; the failure on stuck must not stop picked
        // from going, and the unmarked kept survives.
        grid.getChildAt(0).findViewById(R.id.delete_ib).performClick();
        grid.getChildAt(2).findViewById(R.id.delete_ib).performClick();
        menu.getContentView().findViewById(R.id.deletebtn).performClick();
        idle();
        assertTrue(stuck.exists() && kept.exists());
        assertFalse(picked.exists());

        // A long press on a cell opens the edit menu only, not the player.
        View cell = grid.getChildAt(1);
        // Centre of cell 1; holding it for a second before release makes a long press.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A new list handed to the grid replaces the one it shows.
        ((MediaAdapter) grid.getAdapter()).updateData(
                new ArrayList<String>(Arrays.asList(kept.getPath())), new LruCache<String, Bitmap>(1));
        idle();
        assertEquals(1, grid.getCount());
    }

    private static File jpeg(File dir, String name) throws Exception {
        File f = new File(dir, name);
        // A blank 240 by 240 JPEG, so thumbnail size can be checked against a known source width.
        ImageIO.write(new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void localAlbumViewerShareAnnounceAndDelete() throws Exception {
        File dir = fresh(Config.PATH_PHOTO);
        File first = jpeg(dir, "1.jpg");
        File second = jpeg(dir, "2.jpg");
        Activity activity = panel(R.layout.layout_photo);
        new PictureListDlg(activity, activity.findViewById(R.id.relativeLayout_photo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // thumbnails, once drawn
        GridView grid = activity.findViewById(R.id.picturelv);
        assertEquals(2, grid.getCount());
        ImageView thumb = grid.getChildAt(1).findViewById(R.id.picture);
        // Thumbnails are scaled to 120 px wide, half the source width.
        assertEquals(120, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

        // Clicking cell 1 starts PictureListActivity, which is built from that intent and opens on
        // the second of two pictures.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        PictureListActivity viewer = Robolectric.buildActivity(PictureListActivity.class, open)
                .setup().get();
        assertEquals("2/2", text(viewer, R.id.tv_pic_list_current));
        ((ViewPager) viewer.findViewById(R.id.vp_pic_list_list)).setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.tv_pic_list_current));
        // Share starts a wrapping intent whose EXTRA_INTENT carries ACTION_SEND with the current
        // picture's URI.
        viewer.findViewById(R.id.iv_pic_list_share).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(first), share.getParcelableExtra(Intent.EXTRA_STREAM));
        View page = ((ViewPager) viewer.findViewById(R.id.vp_pic_list_list)).getChildAt(0);
        // A short tap on the page, followed by 400 ms so any delayed handling runs, closes the
        // viewer.
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(viewer.isFinishing());

        // A snapshot taken on the live view is announced; then the first picture is deleted.
        File snap = jpeg(dir, "3.jpg");
        FileUpdate.getInstance().onUpdateImageFile(0, snap.getPath());
        idle();
        assertEquals(3, grid.getCount());
        PopupWindow menu = editMenu(activity);
        // Cell 0 is 1.jpg, so only that file is removed.
        grid.getChildAt(0).findViewById(R.id.delete_ib).performClick();
        menu.getContentView().findViewById(R.id.deletebtn).performClick();
        idle();
        assertEquals(2, grid.getCount());
        assertFalse(first.exists());
        assertTrue(second.exists() && snap.exists());
    }

    @Test
    public void cloudListFetchesClipsOfOpenedDeviceAndPlaysOne() throws Exception {
        // Signed in (as LoginActivity does) to an account holding two park devices.
        DataCenter.Clear();
        // SectionEXListAdapter keeps a static instance; it is reset by reflection so the list is
        // built from this test's devices only.
        java.lang.reflect.Field single = SectionEXListAdapter.class.getDeclaredField("instance");
        single.setAccessible(true);
        single.set(null, null);
        // A new account name on each run, so registration does not clash with an earlier account.
        String name = "cloud" + System.nanoTime();
        MsgContent[] last = new MsgContent[1];
        // The callback keeps the last message content; after the second SysGetDevList its pData is
        // the device list that UpdateData loads.
        int user = FunSDK.RegUser((msg, ex) -> {
            last[0] = ex;
            return 0;
        });
        FunSDK.SysInitNet(Config.SERVER_IP, Config.SERVER_PORT);
        FunSDK.SysUserRegister(user, name, "pw", "", 0);
        FunSDK.SysGetDevList(user, name, "pw", 0);
        for (String id : new String[] {"5f3a9c0e12b4d678", "8c1e4b7a2d90f356"}) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            G.SetValue(info.st_0_Devmac, id);
            FunSDK.SysAddDevice(user, G.ObjToBytes(info), "", "", 0);
        }
        // Fetched again after both devices are added, since the first fetch ran before any were
        // added.
        FunSDK.SysGetDevList(user, name, "pw", 0);
        idle();
        DataCenter.Instance().UpdateData(last[0].pData);

        Activity activity = panel(R.layout.layout_cloud);
        new CloudListDlg(activity, activity.findViewById(R.id.relativeLayout_cloud));
        idle();
        ExpandableListView list = activity.findViewById(R.id.exlistview_devicelist);
        // Two group rows, one per device; the second row shows its serial in txt_ip.
        assertEquals(2, list.getCount());
        assertEquals("8c1e4b7a2d90f356",
                ((TextView) list.getChildAt(1).findViewById(R.id.txt_ip)).getText().toString());

        // Expanding the second device fetches its clips, adding two child rows.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(2 + 2, list.getCount()); // its two alarm clips
        String clip = ((TextView) list.getChildAt(2).findViewById(R.id.child_list)).getText().toString();
        assertTrue(clip, clip.endsWith("12:30:00 ch1"));

        // Clicking a child opens RemotePlayBack with media_type 1 and the clip's info, whose name
        // must match the row.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, RemotePlayBack.class), play.getComponent());
        assertEquals(1, play.getIntExtra("media_type", 0));
        assertEquals(clip, G.ToString(((SMediaFileInfo) play.getSerializableExtra("media_info")).st_0_name));

        // The first device's row is pinned at the top; a tap on it opens that device instead.
        list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        // Drawing the list once lays out the pinned header, held in the private mHeaderView and
        // read by reflection.
        java.lang.reflect.Field pinned = SectionEXListView.class.getDeclaredField("mHeaderView");
        pinned.setAccessible(true);
        TextView serial = ((View) pinned.get(list)).findViewById(R.id.txt_ip);
        assertEquals("5f3a9c0e12b4d678", serial.getText().toString());
        assertTrue(serial.getWidth() > 0); // drawn, not 0 px wide
        long t = SystemClock.uptimeMillis();
        // A tap at (10, 10) lands on the pinned header: it expands the first device and collapses
        // the second, leaving two group rows plus the first device's one clip.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals(1 + 1 + 1, list.getCount());
        assertTrue(list.isGroupExpanded(0) && !list.isGroupExpanded(1));

        // Opened again, the new screen's list pins nothing over its closed first device.
        Activity again = panel(R.layout.layout_cloud);
        new CloudListDlg(again, again.findViewById(R.id.relativeLayout_cloud));
        idle();
        list = again.findViewById(R.id.exlistview_devicelist);
        list.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        serial = ((View) pinned.get(list)).findViewById(R.id.txt_ip);
        // An empty txt_ip means the header carries no device.
        assertEquals("", serial.getText().toString());
    }

    private static String text(Notification n) {
        // Inflates the notification's RemoteViews to read noti_tv, where the service writes its
        // status text.
        View v = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) v.findViewById(R.id.noti_tv)).getText().toString();
    }

    /** Starts the update download (as SettingDlg's OK does) and waits until its notice is done. */
    private static Notification download(Predicate<Notification> done) throws Exception {
        // The download runs off the main thread, so the loop alternates draining the main looper
        // with 20 ms sleeps, up to 500 tries, about 10 s.
        Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 500; i++) {
            idle();
            Notification n = shadowOf(nm).getNotification(101);
            if (n != null && done.test(n)) {
                Thread.sleep(200); // the download thread's last notify
                return n;
            }
            Thread.sleep(20);
        }
        // Reached only when no notice met the predicate in time.
        fail("no notice");
        return null;
    }

    @Test
    public void updateDownloadsApkWithProgressNotice() throws Exception {
        // 100 KiB of bytes from a fixed seed, so the saved APK can be compared byte for byte.
        byte[] apk = new byte[100 * 1024];
        new Random(7).nextBytes(apk);
        // Port 0 lets the system pick a free loopback port, which is read back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", x -> {
            x.sendResponseHeaders(200, apk.length);
            x.getResponseBody().write(apk);
            x.close();
        });
        server.start();
        try {
            Config.APK_DOWNLOAD_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
            // A content intent appears only once the download has finished, and it must point at
            // the saved file.
            Notification n = download(x -> x.contentIntent != null);
            File file = new File(Environment.getExternalStorageDirectory(), Config.UPDATE_SERVERAPK);
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
            assertEquals("下载完成，请点击安装", text(n));
            assertEquals(Uri.fromFile(file), shadowOf(n.contentIntent).getSavedIntent().getData());

            // A server without the file answers 404 with a page: that is a failed download.
            Config.APK_DOWNLOAD_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/gone.apk";
            // The 404 must end in the failure text, and the file from the first download must stay
            // byte-identical.
            download(x -> "下载失败！ ".equals(text(x)));
            assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void updateFromUnreachableAddressEndsInFailureText() throws Exception {
        // Binding and then closing a socket yields a loopback port with nothing listening, so the
        // connection is refused.
        ServerSocket unused = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        unused.close();
        Config.APK_DOWNLOAD_URL = "http://127.0.0.1:" + unused.getLocalPort() + "/app.apk";
        download(x -> "下载失败！ ".equals(text(x)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a real decoder, which gives no picture for text
    public void albumThumbnailsLoadPastAPictureThatCannotBeRead() throws Exception {
        // 1.jpg holds text that the native decoder cannot read; 2.jpg must still get its 120 px
        // thumbnail in cell 1.
        File dir = fresh(Config.PATH_PHOTO);
        file(dir, "1.jpg"); // not a picture
        jpeg(dir, "2.jpg");
        Activity activity = panel(R.layout.layout_photo);
        new PictureListDlg(activity, activity.findViewById(R.id.relativeLayout_photo));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        GridView grid = activity.findViewById(R.id.picturelv);
        ImageView thumb = grid.getChildAt(1).findViewById(R.id.picture);
        assertEquals(120, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
    }
}
