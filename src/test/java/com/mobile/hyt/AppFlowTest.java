/*
 * Robolectric flow tests that drive the real screens (welcome, guide, login, register, password
 * change and the main screen with its menu and settings panel) by clicking views, then reading
 * toasts, started intents and stored settings. Accounts and devices are set up through FunSDK with
 * one listener that stores each reply's arg1 in lastResult, so ask() reports the newest answer
 * once the main looper has idled. Every UI step idles the looper so posted replies and UI updates
 * land before the assertions. setUp resets the app's static device store and adapter singletons.
 * tearDown points the SDK back at the network because one test switches it to a local database.
 */
package com.mobile.hyt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.hyt.activity.GuideActivity;
import com.mobile.hyt.activity.LoginActivity;
import com.mobile.hyt.activity.ModifypwdActivity;
import com.mobile.hyt.activity.MyEyeMainActivity;
import com.mobile.hyt.activity.RegitsterActivity;
import com.mobile.hyt.activity.WelcomeActivity;
import com.mobile.hyt.adapter.MyExpandableListAdapter;
import com.mobile.hyt.adapter.SectionEXListAdapter;
import com.mobile.hyt.dialog.SettingDlg;
import com.mobile.hyt.service.UpdateService;
import com.mobile.hyt.utils.MyUtils;
import com.mobile.hyt.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Issue 9: start, accounts, the main screen and its settings panel. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    /**
     * These ids are put into accounts; the login test expects the list to keep the order in which
     * they were added, so DOOR comes back first.
     */
    private static final String DOOR = "5f3a9c0e12b4d678"; // park: online, 1 channel
    private static final String YARD = "8c1e4b7a2d90f356"; // park: online, 4 channels

    /**
     * Written by listener on every reply to any handle registered with it; if a call gets no reply
     * during idling, it keeps the previous answer.
     */
    private int lastResult;

    /**
     * Without this reset, devices and adapter state from one test would carry into the next main
     * screen, for example a group count of 2 left over from the login test.
     */
    @Before
    public void setUp() throws Exception {
        // The device list and both list adapters are kept statically by the app.
        DataCenter.Clear();
        // Each adapter keeps its singleton in a static field named instance; nulling it forces a
        // fresh adapter. If that field is renamed, getDeclaredField throws and setup fails for
        // every test.
        for (Class<?> c : new Class<?>[] {MyExpandableListAdapter.class, SectionEXListAdapter.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void tearDown() {
        // The local-login test calls SysInitLocal; re-initialising the network here keeps the next
        // test's accounts on the account server.
        FunSDK.SysInitNet("203.0.113.10", 15010); // back from a local login
    }

    private static void idle() {
        // 50 ms of fake time also runs work posted with short delays, not only work that is due
        // now; longer delays such as the welcome fade need their own idleFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; intent may be null
        // for screens that read no extras.
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void click(View v) {
        // performClick runs the click listener synchronously; the idle afterwards delivers any SDK
        // replies or UI updates it posted.
        v.performClick();
        idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String toast() {
        // Null when no toast has been shown; because toasts pile up over a test, assertions
        // compare only the newest one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Asks the account server the way the app does and returns the answer's arg1. */
    private int ask(Runnable call) {
        // The reply must arrive within the 50 ms idle, or the value returned is the answer to an
        // earlier call.
        call.run();
        idle();
        return lastResult;
    }

    /**
     * Shared by every handle the helpers register, so account, addDevice and signIn all report
     * through lastResult.
     */
    private final IFunSDKResult listener = (msg, ex) -> {
        lastResult = msg.arg1;
        return 0;
    };

    /** An account on the server stand-in holding the given devices. */
    private void account(final String name, final String pwd, String... devIds) {
        // Registration is followed by a device-list request with the same credentials, which signs
        // the handle in so the SysAddDevice calls below land in this account. Neither result is
        // checked here.
        final int user = FunSDK.RegUser(listener);
        FunSDK.SysInitNet("203.0.113.10", 15010);
        ask(() -> FunSDK.SysUserRegister(user, name, pwd, name + "@example.com", 0));
        ask(() -> FunSDK.SysGetDevList(user, name, pwd, 0));
        for (String id : devIds) {
            addDevice(user, id);
        }
    }

    private void addDevice(final int user, String id) {
        final SDBDeviceInfo info = new SDBDeviceInfo();
        G.SetValue(info.st_0_Devmac, id);
        // The device name is "dev-" plus the first four characters of the id, so ids shorter than
        // four characters would throw.
        G.SetValue(info.st_1_Devname, "dev-" + id.substring(0, 4));
        G.SetValue(info.st_4_loginName, "admin");
        // The result is recorded in lastResult but not checked; tests see the device through the
        // screens or the device list.
        ask(() -> FunSDK.SysAddDevice(user, G.ObjToBytes(info), "", "", 0));
    }

    private int signIn(final String name, final String pwd) {
        final int user = FunSDK.RegUser(listener);
        FunSDK.SysInitNet("203.0.113.10", 15010);
        // A fresh handle per sign-in; the tests treat a result of 0 or more as accepted and a
        // negative one as refused.
        return ask(() -> FunSDK.SysGetDevList(user, name, pwd, 0));
    }

    /** Types the account into the login screen and signs in; returns the screen. */
    private LoginActivity login(String name, String pwd) {
        // Each call builds a new login screen, so earlier toasts and intents belong to the
        // previous instance.
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.etUser, name);
        type(login, R.id.etPwd, pwd);
        click(login, R.id.btnLogin);
        return login;
    }

    private MyEyeMainActivity mainScreen(String name, String... devIds) {
        account(name, "pw", devIds);
        // Signs in through the login screen, checks that it started the main screen, then starts
        // that screen with the very intent it produced.
        return start(MyEyeMainActivity.class, opened(login(name, "pw"), MyEyeMainActivity.class));
    }

    private static ExpandableListView deviceList(Activity main) {
        return (ExpandableListView) main.findViewById(R.id.exlistview_devicelist);
    }

    /**
     * Menu positions match the titles array in the menu test: 0 is the device list and 4 is the
     * settings panel. getChildAt needs the row laid out, which the click and idle provide.
     */
    private static void openMenuItem(MyEyeMainActivity main, int pos) {
        click(main, R.id.btn_showmenu);
        ListView menu = (ListView) main.findViewById(R.id.listview_listshow);
        menu.performItemClick(menu.getChildAt(pos), pos, pos);
        idle();
    }

    private static void back(Activity a) {
        // onKeyDown is called directly, so the activity's own back handling is tested, not the
        // framework's default.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** The screen a started: cls. */
    private static Intent opened(Activity a, Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the next
        // start. When nothing was started it returns null and the check fails with a
        // NullPointerException.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void startShowsGuideOnceThenLogin() {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        // The welcome screen starts the next screen only after its delays; 3 s of fake time covers
        // them with margin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // fade 1.5 s + 0.5 s
        Intent next = opened(welcome, GuideActivity.class);
        assertTrue(welcome.isFinishing());

        GuideActivity guide = start(GuideActivity.class, next);
        click(guide, R.id.btn_guide_start);
        // Leaving the guide stores guide_activity as false; the second welcome below then goes
        // straight to login, which shows that the flag is read.
        assertFalse(SPUtil.getInstance(guide).getSettingParam("guide_activity", true));
        opened(guide, LoginActivity.class);
        assertTrue(guide.isFinishing());

        welcome = start(WelcomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        opened(welcome, LoginActivity.class);
    }

    @Test
    public void helpInSettingsOpensGuideThatJustCloses() {
        MyEyeMainActivity main = mainScreen("flowHelp");
        // Position 4 opens the settings panel; its rows are found by their SettingType tag.
        openMenuItem(main, 4);
        click(main.findViewById(R.id.ll_settings).findViewWithTag(SettingDlg.SettingType.HELP));
        GuideActivity guide = start(GuideActivity.class, opened(main, GuideActivity.class));
        click(guide, R.id.btn_guide_start);
        assertTrue(guide.isFinishing());
        // Opened from help, the guide only closes: it starts no login, and the guide_activity flag
        // keeps its default of true.
        assertNull(shadowOf(guide).getNextStartedActivity());
        assertTrue(SPUtil.getInstance(guide).getSettingParam("guide_activity", true));
    }

    @Test
    public void registerChecksTheFormThenCreatesTheAccount() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btnReg);
        RegitsterActivity reg = start(RegitsterActivity.class, opened(login, RegitsterActivity.class));
        // Each row holds name, password, confirmation, email and the expected toast. The rows fail
        // in turn at one check each: empty name, name with a space, empty password, mismatch, bad
        // email, then a name the server already has. That last toast carries the SDK error code
        // appended.
        String[][] steps = {
                {"", "", "", "", reg.getString(R.string.UserNameEmpty)},
                {"a b", "", "", "", reg.getString(R.string.Invalid_Username)},
                {"flowReg", "", "", "", reg.getString(R.string.Password_empty)},
                {"flowReg", "pw1", "pw2", "", reg.getString(R.string.Password_not_same)},
                {"flowReg", "pw1", "pw1", "not-an-email", reg.getString(R.string.Invalid_Email)},
                {"flowTaken", "pw1", "pw1", "flow@example.com",
                        reg.getString(R.string.EE_USER_EXIST) + "\n[Error=-200003]"}};
        // Created before the loop so that the last row meets an existing name.
        account("flowTaken", "pw0");
        for (String[] s : steps) {
            // All four fields are retyped each round, so no row depends on what an earlier row
            // left behind.
            type(reg, R.id.username, s[0]);
            type(reg, R.id.passwd, s[1]);
            type(reg, R.id.surepwd, s[2]);
            type(reg, R.id.email, s[3]);
            click(reg, R.id.ok_btn);
            assertEquals(s[4], toast());
        }
        assertFalse(reg.isFinishing());

        // Only the name changes; password pw1 and the valid email from the last row remain, so
        // this submission passes every check.
        type(reg, R.id.username, "flowReg");
        click(reg, R.id.ok_btn);
        assertTrue(reg.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals("flowReg", shadowOf(reg).getResultIntent().getStringExtra("username"));
        // Confirms on the server side that the account was created with pw1.
        assertTrue(signIn("flowReg", "pw1") >= 0);
    }

    @Test
    public void loginChecksFieldsAndUnknownUser() {
        LoginActivity login = login("", "");
        assertEquals(login.getString(R.string.UserNameEmpty), toast());
        login = login("flowNobody", "");
        assertEquals(login.getString(R.string.Password_empty), toast());
        login = login("flowNobody", "pw");
        // Checked with startsWith because the message may carry an error suffix after the text.
        assertTrue(toast().startsWith(login.getString(R.string.User_not_exist)));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginOpensMainWithDevicesAndAutoLoginSignsInNextTime() {
        account("flowLogin", "pw", DOOR, YARD);
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.etUser, "flowLogin");
        type(login, R.id.etPwd, "pw");
        // Turning auto login on is expected to also turn password remembering on, as both stored
        // flags are checked below.
        click(login, R.id.tvAutoLogin);
        click(login, R.id.btnLogin);
        Intent next = opened(login, MyEyeMainActivity.class);
        assertTrue(login.isFinishing());

        MyEyeMainActivity main = start(MyEyeMainActivity.class, next);
        // One group per device added to the account.
        assertEquals(2, deviceList(main).getExpandableListAdapter().getGroupCount());
        assertEquals(DOOR, G.ToString(DataCenter.Instance().GetDevList().get(0).st_0_Devmac));

        SPUtil sp = SPUtil.getInstance(login);
        assertTrue(sp.getSettingParam("user_is_auto_login", false));
        assertTrue(sp.getSettingParam("user_is_remember_pwd", false));
        // With both flags stored, a new login screen fills the password and starts the main screen
        // on its own, without any click.
        LoginActivity again = start(LoginActivity.class, null);
        assertEquals("pw", ((TextView) again.findViewById(R.id.etPwd)).getText().toString());
        opened(again, MyEyeMainActivity.class);
    }

    @Test
    public void localLoginOpensMainWithTheLocalList() {
        LoginActivity login = start(LoginActivity.class, null);
        final int user = FunSDK.RegUser(listener);
        // Switches the SDK to a database file under the app's media path; the device added next
        // goes into that file instead of an account.
        FunSDK.SysInitLocal(MyUtils.getMediaPath(login) + "/DBFile.db");
        addDevice(user, YARD);

        click(login, R.id.btnLocal);
        MyEyeMainActivity main = start(MyEyeMainActivity.class, opened(login, MyEyeMainActivity.class));
        // Only the local device shows: one group.
        assertEquals(1, deviceList(main).getExpandableListAdapter().getGroupCount());
        assertEquals(YARD, G.ToString(DataCenter.Instance().GetDevList().get(0).st_0_Devmac));
    }

    @Test
    public void changePasswordNeedsTheOldOne() {
        account("flowPwd", "old");
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btnPwd);
        ModifypwdActivity pwd = start(ModifypwdActivity.class, opened(login, ModifypwdActivity.class));
        type(pwd, R.id.username, "flowPwd");
        type(pwd, R.id.oldpasswd, "wrong");
        type(pwd, R.id.newpasswd, "new");
        type(pwd, R.id.surepwd, "new");
        click(pwd, R.id.ok_btn);
        // The server refuses the wrong old password with an error-code suffix; the screen stays
        // open and the old password still signs in.
        assertEquals(pwd.getString(R.string.EE_PASSWORD_NOT_VALID) + "\n[Error=-200002]", toast());
        assertFalse(pwd.isFinishing());
        assertTrue(signIn("flowPwd", "old") >= 0);

        // The other fields are kept from the failed attempt, so only the old password needs
        // correcting.
        type(pwd, R.id.oldpasswd, "old");
        click(pwd, R.id.ok_btn);
        assertEquals(pwd.getString(R.string.Modify_pwd_success), toast());
        assertTrue(pwd.isFinishing());
        assertTrue(signIn("flowPwd", "new") >= 0);
        // After the change, only the new password is accepted.
        assertTrue(signIn("flowPwd", "old") < 0);
    }

    @Test
    public void menuSwitchesPanelsAndBackClosesPagesBeforeExit() {
        MyEyeMainActivity main = mainScreen("flowMain", DOOR);
        // Both arrays are indexed by menu position.
        int[] panels = {R.id.relativeLayout_devicelist, R.id.relativeLayout_video,
                R.id.relativeLayout_photo, R.id.relativeLayout_push, R.id.relativeLayout_setting,
                R.id.relativeLayout_cloud};
        int[] titles = {R.string.Device_List, R.string.Local_Records, R.string.LocalAlbum,
                R.string.Push, R.string.Local_Settings, R.string.Cloud};
        View menu = main.findViewById(R.id.listview_listshow);
        assertFalse(menu.isShown());
        // Starting at 1 means every pick changes the shown panel, and ending on 0 leaves the
        // device list showing for the back-key steps below.
        for (int i : new int[] {1, 2, 3, 4, 5, 0}) {
            openMenuItem(main, i);
            assertEquals(main.getString(titles[i]),
                    ((TextView) main.findViewById(R.id.txt_choose)).getText().toString());
            for (int j = 0; j < panels.length; j++) {
                // Exactly the chosen panel is shown and the menu closes after each pick.
                assertEquals(i == j, main.findViewById(panels[j]).isShown());
            }
            assertFalse(menu.isShown());
        }

        // Back closes the innermost open thing first: the menu, then the add-device layout, then
        // device editing.
        click(main, R.id.btn_showmenu);
        assertTrue(menu.isShown());
        back(main);
        assertFalse(menu.isShown());
        click(main, R.id.add_dev_btn);
        assertTrue(main.findViewById(R.id.all_dev_layout).isShown());
        back(main);
        assertFalse(main.findViewById(R.id.all_dev_layout).isShown());
        click(deviceList(main).getChildAt(1).findViewById(R.id.btn_edit));
        assertTrue(main.findViewById(R.id.device_edit).isShown());
        back(main);
        assertFalse(main.findViewById(R.id.device_edit).isShown());

        // With nothing open, the first back only warns with a toast; the second finishes the
        // screen.
        back(main);
        assertEquals(main.getString(R.string.Press_again_exit), toast());
        assertFalse(main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void signOutReturnsToLogin() {
        MyEyeMainActivity main = mainScreen("flowOut");
        click(main, R.id.btn_showmenu);
        // Signing out from the menu starts login with LoginInSide set and finishes the main
        // screen.
        click(main, R.id.cancellationbtn);
        Intent next = opened(main, LoginActivity.class);
        assertTrue(next.getBooleanExtra("LoginInSide", false));
        assertTrue(main.isFinishing());

        LoginActivity login = start(LoginActivity.class, next);
        // Clicking tvRePwd stops remembering the password: the sign-in still goes through, but the
        // stored password is empty afterwards.
        click(login, R.id.tvRePwd);
        click(login, R.id.btnLogin);
        opened(login, MyEyeMainActivity.class);
        assertEquals("", SPUtil.getInstance(login).getSettingParam("user_password", ""));
        // The session still signs in with it: a device added since shows after a refresh.
        addDevice(FunSDK.RegUser(listener), DOOR);
        DataCenter.Instance().getUserManager().updateDataFromNet();
        idle();
        // The account started empty, so a size of 1 shows the refresh fetched the new device.
        assertEquals(1, DataCenter.Instance().GetDevList().size());
    }

    @Test
    public void settingsShowVersionStoreDecodingAndCheckForUpdates() {
        MyEyeMainActivity main = mainScreen("flowSet");
        openMenuItem(main, 4);
        View panel = main.findViewById(R.id.relativeLayout_setting);
        // The panel title is the app name followed by the version.
        assertEquals(main.getString(R.string.app_name) + " v1.0",
                ((TextView) panel.findViewById(R.id.title)).getText().toString());

        // The decoding spinner is the first child of the value frame in the ENCODING row.
        Spinner decoding = (Spinner) ((ViewGroup) panel.findViewWithTag(
                SettingDlg.SettingType.ENCODING).findViewById(R.id.fl_setting_val)).getChildAt(0);
        // Choosing index 1 stores device_decoding_type as false.
        decoding.setSelection(1);
        idle();
        assertFalse(SPUtil.getInstance(main).getSettingParam("device_decoding_type", true));

        // The update server's newest version is the installed one: nothing to download.
        click(panel.findViewWithTag(SettingDlg.SettingType.UPDATE));
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.Version_newest), alertTitle(dlg));
        dlg.findViewById(R.id.btn_my_alert_positive).performClick();
        // Confirming the "newest version" dialog starts no download service.
        assertFalse(updateStarted(main));

        // A second account and main screen, so the next dialog comes from a fresh activity.
        main = mainScreen("flowSet2");
        openMenuItem(main, 4);
        System.setProperty("hyt.update.version", "9.9");
        // The property is set only for the click that runs the check and is cleared in finally, so
        // it cannot leak into later tests even if the click throws.
        try {
            click(main.findViewById(R.id.ll_settings).findViewWithTag(SettingDlg.SettingType.UPDATE));
        } finally {
            System.clearProperty("hyt.update.version");
        }
        dlg = ShadowDialog.getLatestDialog();
        assertTrue(alertTitle(dlg).contains("9.9"));
        dlg.findViewById(R.id.btn_my_alert_positive).performClick();
        // With a newer version offered, confirming starts the update service.
        assertTrue(updateStarted(main));
    }

    private static boolean updateStarted(Activity a) {
        Intent service;
        // Drains the started-service queue until it finds the update service; intents taken here
        // are gone for any later call.
        while ((service = shadowOf(a.getApplication()).getNextStartedService()) != null) {
            if (service.getComponent().getClassName().equals(UpdateService.class.getName())) {
                return true;
            }
        }
        return false;
    }

    private static String alertTitle(Dialog dlg) {
        // Reads the title view of the app's own alert layout.
        return ((TextView) dlg.findViewById(R.id.tv_my_alert_title)).getText().toString();
    }

    @Test
    public void helpScreenOpens() {
        // The help screen starts with no extras and does not close itself.
        assertFalse(start(com.mobile.hyt.activity.HelpActivity.class, null).isFinishing());
    }
}
