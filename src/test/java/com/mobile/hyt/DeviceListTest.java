/*
 * Tests the main screen's device list by running the whole app under Robolectric. Each test
 * registers a fresh account through FunSDK, adds device records to it, signs in through
 * LoginActivity, and builds MyEyeMainActivity from the intent that the login started. Rows and the
 * records behind them are then read back from the list view, DataCenter and the SDK's stored
 * account list. The device list and the adapter live in static state, so setUp empties both before
 * every test. Clicks and SDK calls post their results to the main looper, so the helpers idle it
 * before the tests check anything.
 */
package com.mobile.hyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.activity.LoginActivity;
import com.mobile.hyt.activity.MyEyeMainActivity;
import com.mobile.hyt.activity.WindowViewDlg;
import com.mobile.hyt.adapter.MyExpandableListAdapter;
import com.mobile.hyt.config.Config;
import com.mobile.hyt.dialog.DeviceListDlg;
import com.mobile.hyt.entity.WiFiDevice;
import com.mobile.hyt.view.MyExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

/** Issue 9: the main screen's device list: show, refresh, open, add, edit, delete. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {
    /**
     * Ids used as device macs. YARD is an address, and the list shows it with the port added,
     * while the serials are shown bare (see the txt_ip checks).
     */
    private static final String DOOR = "5f3a9c0e12b4d678"; // park: online, 1 channel
    private static final String YARD = "192.168.1.11"; // park: 4 channels Gate, Yard, Garage, Hall
    private static final String SHOP = "e2b8c5016f4a9d37"; // park: offline
    private static final String NVR = "a418e5e3e873446c"; // park: password "nvr8"
    private static final String LOBBY = "3d6f0a8b2c7e1945"; // park: online, 2 channels

    /**
     * Holds the last MsgContent the SDK passed to listener. The edit check reads its pData after
     * SysGetDevList to see what the account really stored.
     */
    private MsgContent last;
    /**
     * Uses System.nanoTime so every sign-in, including the second one in a single test, registers
     * a new account. It is kept so the account's list can be fetched again later.
     */
    private String name;
    /**
     * Set again on every call to mainScreen, so it always refers to the latest signed-in screen.
     */
    private MyEyeMainActivity main;

    @Before
    public void setUp() throws Exception {
        // The device list and its adapter are kept statically by the app.
        DataCenter.Clear();
        // Clears the adapter's private static "instance" so the next screen builds a new adapter.
        // Without this, rows from a screen left by an earlier test could be reused.
        Field f = MyExpandableListAdapter.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * idleFor also runs tasks posted with delays of up to 50 ms, which plain idle() would leave
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * This single callback serves every SDK user the tests register. It only records the content
     * and returns 0.
     */
    private final IFunSDKResult listener = (msg, ex) -> {
        last = ex;
        return 0;
    };

    /** Signs in through the login screen to an account holding the devices; opens the main screen. */
    private void mainScreen(String... ids) {
        name = "devlist" + System.nanoTime();
        // RegUser returns the handle passed to the Sys* calls that follow. Their answers arrive
        // through listener on the main looper, which is why idle() is called before the login.
        int user = FunSDK.RegUser(listener);
        FunSDK.SysInitNet("203.0.113.10", 15010);
        FunSDK.SysUserRegister(user, name, "pw", "", 0);
        FunSDK.SysGetDevList(user, name, "pw", 0);
        for (String id : ids) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            // Each record gets its id as mac and "dev-" plus the id's first four characters as
            // name. For example, DOOR becomes "dev-5f3a", as row 1 later shows.
            G.SetValue(info.st_0_Devmac, id);
            G.SetValue(info.st_1_Devname, "dev-" + id.substring(0, 4));
            G.SetValue(info.st_4_loginName, "admin");
            info.st_6_nDMZTcpPort = 34567;
            FunSDK.SysAddDevice(user, G.ObjToBytes(info), "", "", 0);
        }
        idle();
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUser)).setText(name);
        ((EditText) login.findViewById(R.id.etPwd)).setText("pw");
        login.findViewById(R.id.btnLogin).performClick();
        idle();
        // The main screen is built from the intent the login actually started, so it gets whatever
        // extras the login put there.
        Intent next = shadowOf(login).getNextStartedActivity();
        main = Robolectric.buildActivity(MyEyeMainActivity.class, next).setup().get();
        idle();
    }

    private MyExpandableListView list() {
        // getChildAt works on visible children. Positions therefore shift when the list scrolls,
        // as they do in the last test once the header is out of view.
        return (MyExpandableListView) main.findViewById(R.id.exlistview_devicelist);
    }

    /** The view of a list row; row 0 is the pull-to-refresh header. */
    private View row(int pos) {
        return list().getChildAt(pos);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    private void openGroup(int pos) {
        // The adapter position is passed as both position and id. Because of the header, row pos
        // is group pos - 1; for example, openGroup(2) expands group 1.
        list().performItemClick(row(pos), pos, pos);
        idle();
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private SDBDeviceInfo listed(int i) {
        // Index i follows the order in which the devices were added to the account.
        return DataCenter.Instance().GetDevList().get(i);
    }

    @Test
    public void listShowsDevicesRefreshesStatesAndOpensChannels() {
        mainScreen(DOOR, YARD, SHOP, NVR);
        // One header row plus four device groups, none of them expanded yet.
        assertEquals(1 + 4, list().getCount());
        assertEquals("dev-5f3a", text(row(1), R.id.txt_device));
        assertEquals(DOOR, text(row(1), R.id.txt_ip));
        assertEquals("admin", text(row(1), R.id.txt_sn));
        assertEquals(YARD + ":34567", text(row(2), R.id.txt_ip));
        // An online device has no drawable on its offline badge, while SHOP at row 3 does.
        assertNull(((ImageView) row(1).findViewById(R.id.offline)).getDrawable());
        assertNotNull(((ImageView) row(3).findViewById(R.id.offline)).getDrawable());

        // Pulled down, the list asks the devices' states again.
        listed(0).isOnline = false;
        MyExpandableListView list = list();
        // A down, a 290-pixel move and an up, given straight to onTouchEvent, act as the pull-down
        // gesture.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 300, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 300, 0));
        idle();
        assertTrue(listed(0).isOnline);

        // Opening a device fetches its attributes and channel names and shows its channels.
        openGroup(2);
        assertTrue(list.isGroupExpanded(1));
        // Expanding YARD puts its channel page right below it at row 3. Its slots tv_1 to tv_4
        // carry the four channel names.
        View page = row(3);
        assertEquals("Gate", text(page, R.id.tv_1));
        assertEquals("Hall", text(page, R.id.tv_4));
        // The second slot is channel index 1, and that index is what DataCenter holds when the
        // live view opens.
        click(page.findViewById(R.id.btn_2));
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(WindowViewDlg.class.getName(), live.getComponent().getClassName());
        assertEquals(YARD, DataCenter.Instance().strOptDevID);
        assertEquals(1, DataCenter.Instance().nOptChannel);

        // The device's password is not "", so it refuses the login.
        openGroup(5);
        // startsWith is used because the toast adds SDK code lines after the mapped text.
        assertTrue(toast().startsWith(main.getString(R.string.EE_LOGIN_ERROR)));
        assertFalse(list.isGroupExpanded(3));
    }

    @Test
    public void addEditDeleteFollowedByPushList() throws Exception {
        mainScreen(DOOR);
        ListView push = (ListView) main.findViewById(R.id.lv_push_list);
        // The push list has one row more than there are devices; the 2, 3, 2 counts below follow
        // the adds and deletes.
        assertEquals(1 + 1, push.getCount());

        // Add by serial; the same serial again is refused.
        for (int i = 0; i < 2; i++) {
            click(main.findViewById(R.id.add_dev_btn));
            ((EditText) main.findViewById(R.id.et_dev_sn)).setText(LOBBY);
            click(main.findViewById(R.id.btn_add_dev));
        }
        assertTrue(toast().startsWith(main.getString(R.string.EE_ADD_DEVICE_EXSIT_ERROR)));
        assertEquals(2, DataCenter.Instance().GetDevList().size());
        // A device added by serial alone shows that serial in the row's txt_ip.
        assertEquals(LOBBY, text(row(2), R.id.txt_ip));
        assertEquals(1 + 2, push.getCount());

        // Edit: the new values are saved; the listener gets the old record and the new one.
        DeviceListDlg dlg = field(main, "mDeviceListDlg");
        DeviceListDlg.OnDeviceListChangeListener mainListener = field(dlg, "mOnDeviceListChangeListener");
        final SDBDeviceInfo[] handed = new SDBDeviceInfo[2];
        dlg.setOnDeviceListChangeListener(new DeviceListDlg.OnDeviceListChangeListener() {
            public void onUpdateDevice(SDBDeviceInfo oldInfo, SDBDeviceInfo newInfo) {
                handed[0] = oldInfo;
                handed[1] = newInfo;
            }

            public void onAddDevice(SDBDeviceInfo info) {
                mainListener.onAddDevice(info);
            }

            public void onDeleteDevice(SDBDeviceInfo info) {
                mainListener.onDeleteDevice(info);
            }
        });
        click(row(2).findViewById(R.id.btn_edit));
        assertTrue(dlg.isEditDevShowing());
        ((EditText) main.findViewById(R.id.et_name)).setText("Lobby");
        ((EditText) main.findViewById(R.id.et_port)).setText("8000");
        ((EditText) main.findViewById(R.id.et_username)).setText("guest");
        ((EditText) main.findViewById(R.id.et_passwd)).setText("pw2");
        click(main.findViewById(R.id.btn_confirm));
        assertFalse(dlg.isEditDevShowing());
        assertEquals("Lobby", text(row(2), R.id.txt_device));
        // The old record's name is LOBBY because a device added by serial alone was stored with
        // the serial as its name.
        assertEquals(LOBBY, G.ToString(handed[0].st_1_Devname));
        assertEquals(34567, handed[0].st_6_nDMZTcpPort);
        assertEquals("Lobby", G.ToString(handed[1].st_1_Devname));
        // A new user handle fetches the account list again, showing the edit was saved on the
        // account and not only in the list.
        FunSDK.SysGetDevList(FunSDK.RegUser(listener), name, "pw", 0);
        idle();
        // This holds two records because the account has DOOR and LOBBY. Index 1 is LOBBY, in the
        // order they were added.
        SDBDeviceInfo[] saved = {new SDBDeviceInfo(), new SDBDeviceInfo()};
        G.BytesToObj(saved, last.pData);
        assertEquals("Lobby", G.ToString(saved[1].st_1_Devname));
        assertEquals(8000, saved[1].st_6_nDMZTcpPort);
        assertEquals("guest", G.ToString(saved[1].st_4_loginName));
        assertEquals("pw2", G.ToString(saved[1].st_5_loginPsw));

        // Delete: a long press shows the row's delete button; the device's Wi-Fi rows go too.
        WiFiDevice wifi = new WiFiDevice();
        wifi.ssid = "cam-ap";
        wifi.mac = "00:11:22:33:44:55";
        wifi.sn = LOBBY;
        wifi.save();
        View lobby = row(2);
        // The long-click listener is called directly with position 2 and id 1, and that call shows
        // the delete button on LOBBY's row.
        list().getOnItemLongClickListener().onItemLongClick(list(), lobby, 2, 1);
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.btn_delete).getVisibility());
        click(lobby.findViewById(R.id.btn_delete));
        assertEquals(1, DataCenter.Instance().GetDevList().size());
        assertEquals(1 + 1, list().getCount());
        assertTrue(WiFiDevice.findBySN(LOBBY).isEmpty());
        // The push list goes back to one device row plus its extra row.
        assertEquals(1 + 1, push.getCount());
    }

    @Test
    public void addRefusesBadSerialAndEditRefusesEmptyName() {
        mainScreen(DOOR);
        click(main.findViewById(R.id.add_dev_btn));
        EditText sn = (EditText) main.findViewById(R.id.et_dev_sn);
        // The serial is refused: the error is shown on the field and the device count stays at 1.
        sn.setText("12345");
        click(main.findViewById(R.id.btn_add_dev));
        assertEquals(main.getString(R.string.Invaild_SerialNum), sn.getError().toString());
        assertEquals(1, DataCenter.Instance().GetDevList().size());

        click(row(1).findViewById(R.id.btn_edit));
        EditText devName = (EditText) main.findViewById(R.id.et_name);
        // An empty name puts an error on the field and keeps the edit panel open. The stored name
        // is left unchanged.
        devName.setText("");
        click(main.findViewById(R.id.btn_confirm));
        assertNotNull(devName.getError());
        assertEquals(View.VISIBLE, main.findViewById(R.id.device_edit).getVisibility());
        assertEquals("dev-5f3a", G.ToString(listed(0).st_1_Devname));

        // A port that is no number keeps the stored one.
        devName.setText("Door");
        ((EditText) main.findViewById(R.id.et_port)).setText("80x");
        click(main.findViewById(R.id.btn_confirm));
        assertEquals(View.GONE, main.findViewById(R.id.device_edit).getVisibility());
        assertEquals(34567, listed(0).st_6_nDMZTcpPort);
    }

    @Test
    public void channelArrowsFollowTheSwipedRowAndARowDropsTheSnapshotOfItsLastDevice()
            throws Exception {
        // The snapshot file is named id + "_0.jpg" and is written before sign-in, so NVR's row has
        // an image to show.
        File snap = new File(Config.PATH_PHOTO_TEMP, NVR + "_0.jpg");
        snap.getParentFile().mkdirs();
        Files.write(snap.toPath(), new byte[] {1});
        mainScreen(NVR, DOOR);
        // NVR's password "nvr8" is stored through the edit dialog, so opening NVR logs in where
        // the earlier test was refused.
        click(row(1).findViewById(R.id.btn_edit));
        ((EditText) main.findViewById(R.id.et_passwd)).setText("nvr8");
        click(main.findViewById(R.id.btn_confirm));

        // Both opened before either answers: the recorder's 8 channels on two pages, DOOR's 1.
        list().performItemClick(row(1), 1, 1);
        list().performItemClick(row(2), 2, 2);
        idle();
        assertTrue(list().isGroupExpanded(0) && list().isGroupExpanded(1));
        // The rows are now NVR's group at 0, its pages at 1, and then DOOR.
        View pages = row(1); // the pull header has scrolled out: rows are the recorder's, DOOR's
        ((ViewPager) pages.findViewById(R.id.child_pager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, pages.findViewById(R.id.go_left).getVisibility());
        assertEquals(View.INVISIBLE, pages.findViewById(R.id.go_right).getVisibility());

        // The recorder (with a snapshot) deleted, its row shows DOOR, which has none.
        View recorder = row(0);
        list().getOnItemLongClickListener().onItemLongClick(list(), recorder, 1, 1);
        // Once NVR is deleted, the row view is reused for DOOR.
        click(recorder.findViewById(R.id.btn_delete));
        assertEquals(DOOR, text(row(1), R.id.txt_ip));
        // A null background shows the reused row let go of NVR's snapshot.
        assertNull(row(1).findViewById(R.id.img_device).getBackground());

        // Signed in again, the new screen's rows are its own, not the closed screen's.
        mainScreen(DOOR);
        // The second sign-in builds a new screen, and its rows must be built with that screen as
        // their context.
        assertSame(main, row(1).getContext());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
