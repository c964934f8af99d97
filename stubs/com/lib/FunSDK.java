/*
 * Stand-in for the device SDK's entry point (com.lib.FunSDK): Init, the account server's calls
 * and the update check. The media and device calls it inherits stand in FunSDKMedia and
 * FunSDKDevice, the runtime in FunSDKCore.
 *
 * The account server is a small working replacement kept in this process: accounts and their
 * device lists live in a static map (no network; SysInitNet only records the address). After
 * SysInitLocal(path) the device calls work on a local device list kept in that file instead.
 * The update server's newest version is the system property hyt.update.version (default 1.0).
 */
package com.lib;

import com.basic.G;
import com.lib.sdk.struct.APPUpdate;
import com.lib.sdk.struct.SDBDeviceInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunSDK extends FunSDKMedia {
    private static class Account {
        String password;
        final List<SDBDeviceInfo> devices = new ArrayList<>();
    }

    private static final Map<String, Account> accounts = new HashMap<>();
    /** The account of the last successful SysGetDevList. */
    private static Account signedIn;
    /** Set by SysInitLocal: the file holding the local device list, and that list. */
    private static String localPath;
    private static List<SDBDeviceInfo> localDevices;
    /** The account server's address as given to SysInitNet. */
    static String serverIp;
    static int serverPort;

    public static int Init() {
        return 0;
    }

    /** Uses the account server at ip:port (only recorded) and leaves the local device list. */
    public static synchronized int SysInitNet(String ip, int port) {
        serverIp = ip;
        serverPort = port;
        localPath = null;
        localDevices = null;
        return 0;
    }

    /** Uses the local device list kept in the file at path (empty if there is none yet). */
    public static synchronized int SysInitLocal(String path) {
        localPath = path;
        localDevices = new ArrayList<>();
        File file = new File(path);
        if (file.isFile()) {
            byte[] data;
            try {
                data = Files.readAllBytes(file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            SDBDeviceInfo[] list = new SDBDeviceInfo[data.length / G.Sizeof(new SDBDeviceInfo())];
            for (int i = 0; i < list.length; i++) {
                list[i] = new SDBDeviceInfo();
            }
            G.BytesToObj(list, data);
            localDevices.addAll(Arrays.asList(list));
        }
        return 0;
    }

    /** 5000: pData = SDBDeviceInfo[] of the account (or of the local list; name/pwd unused). */
    public static synchronized int SysGetDevList(int user, String name, String pwd, int seq) {
        if (localPath == null) {
            signedIn = null;
            Account account = accounts.get(name);
            if (account == null || !account.password.equals(pwd)) {
                post(user, 5000, account == null ? EFUN_ERROR.EE_USER_NOT_EXIST
                        : EFUN_ERROR.EE_PASSWORD_NOT_VALID, 0, content(seq, name, null));
                return 0;
            }
            signedIn = account;
        }
        List<SDBDeviceInfo> list = devices();
        post(user, 5000, list.size(), 0, content(seq, name,
                G.ObjToBytes(list.toArray(new SDBDeviceInfo[0]))));
        return 0;
    }

    /** 5001: a new account; a taken name fails. */
    public static synchronized int SysUserRegister(int user, String name, String pwd, String email,
            int seq) {
        int result = 0;
        if (accounts.containsKey(name)) {
            result = EFUN_ERROR.EE_USER_EXIST;
        } else {
            Account account = new Account();
            account.password = pwd;
            accounts.put(name, account);
        }
        post(user, 5001, result, 0, content(seq, name, null));
        return 0;
    }

    /** 5003: changes the account's password; a wrong old password fails. */
    public static synchronized int SysPswChange(int user, String name, String oldPwd,
            String newPwd, int seq) {
        Account account = accounts.get(name);
        int result = 0;
        if (account == null) {
            result = EFUN_ERROR.EE_USER_NOT_EXIST;
        } else if (!account.password.equals(oldPwd)) {
            result = EFUN_ERROR.EE_PASSWORD_NOT_VALID;
        } else {
            account.password = newPwd;
        }
        post(user, 5003, result, 0, content(seq, name, null));
        return 0;
    }

    /**
     * 5004: adds the SDBDeviceInfo in devInfo to the signed-in account's (or the local) list;
     * name and pwd are unused (callers pass ""). A device already listed fails with -99992.
     */
    public static synchronized int SysAddDevice(int user, byte[] devInfo, String name, String pwd,
            int seq) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        G.BytesToObj(info, devInfo);
        String devId = G.ToString(info.st_0_Devmac);
        int result = 0;
        if (devices() == null) {
            result = EFUN_ERROR.EE_USER_NOT_EXIST;
        } else if (indexOf(devId) >= 0) {
            result = EFUN_ERROR.EE_ADD_DEVICE_EXSIT_ERROR;
        } else {
            devices().add(info);
            saveLocal();
        }
        post(user, 5004, result, 0, content(seq, devId, null));
        return 0;
    }

    /** 5005: replaces the listed device with the same serial/IP by the SDBDeviceInfo given. */
    public static synchronized int SysChangeDevInfo(int user, byte[] devInfo, String name,
            String pwd, int seq) {
        SDBDeviceInfo info = new SDBDeviceInfo();
        G.BytesToObj(info, devInfo);
        String devId = G.ToString(info.st_0_Devmac);
        int index = indexOf(devId);
        if (index >= 0) {
            devices().set(index, info);
            saveLocal();
        }
        post(user, 5005, index >= 0 ? 0 : EFUN_ERROR.EE_DEV_NOT_EXIST, 0, content(seq, devId, null));
        return 0;
    }

    /** 5006: removes the device from the list; ex.seq is the seq (list position) passed. */
    public static synchronized int SysDeleteDev(int user, String devId, String name, String pwd,
            int seq) {
        int index = indexOf(devId);
        if (index >= 0) {
            devices().remove(index);
            saveLocal();
        }
        post(user, 5006, index >= 0 ? 0 : EFUN_ERROR.EE_DEV_NOT_EXIST, 0, content(seq, devId, null));
        return 0;
    }

    /** One 5009 per id in "A;B;": ex.str = id, arg1 1 online, 0 offline (or not in the park). */
    public static int SysGetDevState(int user, String devIds, int seq) {
        for (String devId : devIds.split(";")) {
            if (!devId.isEmpty()) {
                Park.Device device = Park.find(devId);
                post(user, 5009, device != null && device.online ? 1 : 0, 0,
                        content(seq, devId, null));
            }
        }
        return 0;
    }

    /**
     * 5007: app holds the installed APPUpdate (st_1_APPVision); the pictures and the server
     * address are not looked at. When the newest version is above it: arg1 1 and pData an
     * APPUpdate with st_0_SignUpdate 1 and a tip; else arg1 0 (SignUpdate 0).
     */
    public static int TestUpdate(int user, byte[] app, byte[] pics, int picCount, String ip,
            int port, int seq) {
        APPUpdate sent = new APPUpdate();
        G.BytesToObj(sent, app);
        String newest = System.getProperty("hyt.update.version", "1.0");
        APPUpdate answer = new APPUpdate();
        if (compareVersions(newest, G.ToString(sent.st_1_APPVision)) > 0) {
            answer.st_0_SignUpdate = 1;
            G.SetValue(answer.st_1_APPVision, newest);
            G.SetValue(answer.st_3_APPUpdateTip, "Version " + newest + " is available");
        }
        post(user, 5007, answer.st_0_SignUpdate, 0, content(seq, null, G.ObjToBytes(answer)));
        return 0;
    }

    /** The listed SDBDeviceInfo (signed-in account's or local) whose serial/IP is devId, or null. */
    static synchronized SDBDeviceInfo listedDevice(String devId) {
        int index = indexOf(devId);
        return index >= 0 ? devices().get(index) : null;
    }

    /** The list the device calls work on: the local one, else the signed-in account's (or null). */
    private static List<SDBDeviceInfo> devices() {
        if (localPath != null) {
            return localDevices;
        }
        return signedIn == null ? null : signedIn.devices;
    }

    private static int indexOf(String devId) {
        List<SDBDeviceInfo> list = devices();
        for (int i = 0; list != null && i < list.size(); i++) {
            if (G.ToString(list.get(i).st_0_Devmac).equals(devId)) {
                return i;
            }
        }
        return -1;
    }

    private static void saveLocal() {
        if (localPath == null) {
            return;
        }
        File file = new File(localPath);
        try {
            if (file.getParentFile() != null) {
                Files.createDirectories(file.getParentFile().toPath());
            }
            Files.write(file.toPath(), G.ObjToBytes(localDevices.toArray(new SDBDeviceInfo[0])));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Compares dotted versions ("v1.2.10") number by number; a missing number counts as 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }
}
