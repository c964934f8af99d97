/*
 * Stand-in for the device SDK (part of com.lib.FunSDK): the calls that ask a device for its
 * attributes, channel names and settings, search the LAN and set up Wi-Fi. Devices are the park's
 * (Park); nothing here talks to a real device. A device answers when it is online and the login
 * the app lists for it (FunSDK.listedDevice; admin with no password when unlisted) is its own.
 * Settings start from plain defaults and keep what DevSetConfig stores, in memory.
 */
package com.lib;

import android.os.Handler;
import android.os.Looper;

import com.basic.G;
import com.lib.sdk.struct.CONFIG_EncodeAbility;
import com.lib.sdk.struct.H264_DVR_DEVICEINFO;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_BLINDDETECTCONFIG;
import com.lib.sdk.struct.SDK_CONFIG_ENCODE_SIMPLIIFY;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.lib.sdk.struct.SDK_ChannelNameConfigAll;
import com.lib.sdk.struct.SDK_EncodeConfigAll_SIMPLIIFY;
import com.lib.sdk.struct.SDK_MOTIONCONFIG;
import com.lib.sdk.struct.SDK_RECORDCONFIG;
import com.lib.sdk.struct.SDK_VIDEOLOSSCONFIG;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunSDKDevice extends FunSDKCore {
    /** What DevSetConfig stored, by "serial/channel/config id". */
    private static final Map<String, byte[]> configs = new HashMap<>();
    /** Runs the pending Wi-Fi setup answers; DevStopAPConfig drops them. */
    private static Handler apConfig;
    /** The Wi-Fi settings (SDK_NetWifiConfig) DevSetWIFIConfig last gave the linked device. */
    public static byte[] wifiConfig;

    /**
     * 5109, ex.arg3 = cmd: arg1 1, arg2 the net connect type (2 when devId is the device's IP,
     * else 0 = P2P), pData H264_DVR_DEVICEINFO; or arg1 < 0.
     */
    public static int DevGetAttr(int user, String devId, int cmd, int outLen, int chn, int timeout,
            int seq) {
        Park.Device d = Park.find(devId);
        int result = login(d, devId, "", "");
        MsgContent ex = content(seq, devId, null);
        ex.arg3 = cmd;
        if (result == 0) {
            H264_DVR_DEVICEINFO info = new H264_DVR_DEVICEINFO();
            G.SetValue(info.st_00_sSoftWareVersion, "V1.00.R01");
            info.st_03_tmBuildTime.st_0_year = 2016;
            info.st_03_tmBuildTime.st_1_month = 3;
            info.st_03_tmBuildTime.st_2_day = 1;
            info.st_03_tmBuildTime.st_4_hour = 10;
            G.SetValue(info.st_04_sSerialNumber, d.serial);
            info.st_05_iVideoInChanNum = d.channels();
            info.st_15_uiDeviceRunTime = 1440;
            G.SetValue(info.st_17_sHardWare, "HYT-" + d.channels() + "CH");
            ex.pData = G.ObjToBytes(info);
            result = 1;
        }
        post(user, 5109, result, result > 0 && devId.equals(d.ip) ? 2 : 0, ex);
        return 0;
    }

    /** 5100: arg1 = channel count, pData = SDK_ChannelNameConfigAll; name/pwd "" = as listed. */
    public static int DevGetChnName(int user, String devId, String name, String pwd, int seq) {
        Park.Device d = Park.find(devId);
        int result = login(d, devId, name, pwd);
        MsgContent ex = content(seq, devId, null);
        if (result == 0) {
            SDK_ChannelNameConfigAll names = new SDK_ChannelNameConfigAll();
            for (int i = 0; i < d.channels(); i++) {
                G.SetValue(names.st_channelTitle[i], d.channelNames[i]);
            }
            ex.pData = G.ObjToBytes(names);
            result = d.channels();
        }
        post(user, 5100, result, 0, ex);
        return 0;
    }

    /** 5107, ex.arg3 = id: pData = the config (stored or default), outLen bytes. */
    public static int DevGetConfig(int user, String devId, int id, int outLen, int chn,
            int timeout, int seq) {
        Park.Device d = Park.find(devId);
        int result = login(d, devId, "", "");
        MsgContent ex = content(seq, devId, null);
        ex.arg3 = id;
        if (result == 0) {
            byte[] data = configs.get(d.serial + "/" + chn + "/" + id);
            ex.pData = Arrays.copyOf(data != null ? data : defaults(d, id, chn), outLen);
        }
        post(user, 5107, result, 0, ex);
        return 0;
    }

    /**
     * 5108, ex.arg3 = id: stores data as the device's config id of channel chn; a new main stream
     * resolution is stored too but answers -11401 (the device restarts to apply it).
     */
    public static int DevSetConfig(int user, String devId, int id, byte[] data, int chn,
            int timeout, int seq) {
        Park.Device d = Park.find(devId);
        int result = login(d, devId, "", "");
        if (result == 0) {
            byte[] was = configs.put(d.serial + "/" + chn + "/" + id, data.clone());
            if (id == ECONFIG.SYSENCODE_SIMPLIIFY
                    && mainResChanged(was != null ? was : defaults(d, id, chn), data)) {
                result = EFUN_ERROR.EE_DVR_OPT_REBOOT;
            }
        }
        MsgContent ex = content(seq, devId, null);
        ex.arg3 = id;
        post(user, 5108, result, 0, ex);
        return 0;
    }

    /** 5126: arg2 = count, pData = SDK_CONFIG_NET_COMMON_V2[] of the park devices on the LAN. */
    public static int DevSearchDevice(int user, int timeout, int seq) {
        List<SDK_CONFIG_NET_COMMON_V2> found = new ArrayList<>();
        for (Park.Device d : Park.all()) {
            if (d.lan) {
                found.add(common(d));
            }
        }
        post(user, 5126, 0, found.size(),
                content(seq, null, G.ObjToBytes(found.toArray(new SDK_CONFIG_NET_COMMON_V2[0]))));
        return 0;
    }

    /**
     * Sends the Wi-Fi settings out for devices waiting for them: each waiting park device joins
     * (5127, arg1 2, pData its SDK_CONFIG_NET_COMMON_V2) 3 s after, then one every 2 s.
     */
    public static int DevStartAPConfig(int user, int getType, String ssid, String data,
            String info, String gateway, int pwdType, int isBroad, int seq) {
        DevStopAPConfig();
        joinWaiting(user, seq, 3000);
        return 0;
    }

    /** The phone is on a device's own Wi-Fi: 5127 arg1 1 after 1 s, then devices join as above. */
    public static int DevSetWIFIConfig(final int user, byte[] cfg, int timeout, final int seq) {
        DevStopAPConfig();
        wifiConfig = cfg;
        apConfig.postDelayed(new Runnable() {
            @Override
            public void run() {
                post(user, 5127, 1, 0, content(seq, null, null));
            }
        }, 1000);
        joinWaiting(user, seq, 3000);
        return 0;
    }

    /** Ends a Wi-Fi setup: no more 5127 answers. */
    public static synchronized int DevStopAPConfig() {
        if (apConfig != null) {
            apConfig.removeCallbacksAndMessages(null);
        }
        apConfig = new Handler(Looper.getMainLooper());
        return 0;
    }

    /** PTZ moves the camera; no answer. */
    public static int DevPTZControl(int user, String devId, int chn, int cmd, int stop, int speed,
            int seq) {
        return 0;
    }

    /** Each waiting device that joins the network is online on it and waits no more. */
    private static void joinWaiting(final int user, final int seq, long delay) {
        for (final Park.Device d : Park.all()) {
            if (d.waitingWifi) {
                final byte[] cfg = G.ObjToBytes(common(d));
                final String serial = d.serial;
                apConfig.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        d.online = true;
                        d.waitingWifi = false;
                        post(user, 5127, 2, 0, content(seq, serial, cfg));
                    }
                }, delay);
                delay += 2000;
            }
        }
    }

    private static SDK_CONFIG_NET_COMMON_V2 common(Park.Device d) {
        SDK_CONFIG_NET_COMMON_V2 c = new SDK_CONFIG_NET_COMMON_V2();
        G.SetValue(c.st_14_sSn, d.serial);
        return c;
    }

    /**
     * 0 when d is online and takes the login: name/pwd when name is given, else the one the app
     * lists for devId (an empty name is admin); else the error to answer.
     */
    private static int login(Park.Device d, String devId, String name, String pwd) {
        if (d == null || !d.online) {
            return EFUN_ERROR.EE_DVR_CONNECT_DEVICE_ERROR;
        }
        if (name.isEmpty()) {
            SDBDeviceInfo listed = FunSDK.listedDevice(devId);
            name = listed == null ? "" : G.ToString(listed.st_4_loginName);
            pwd = listed == null ? "" : G.ToString(listed.st_5_loginPsw);
        }
        return d.user.equals(name.isEmpty() ? "admin" : name) && d.password.equals(pwd) ? 0
                : EFUN_ERROR.EE_LOGIN_ERROR;
    }

    private static boolean mainResChanged(byte[] was, byte[] now) {
        SDK_EncodeConfigAll_SIMPLIIFY a = new SDK_EncodeConfigAll_SIMPLIIFY();
        SDK_EncodeConfigAll_SIMPLIIFY b = new SDK_EncodeConfigAll_SIMPLIIFY();
        G.BytesToObj(a, was);
        G.BytesToObj(b, now);
        for (int i = 0; i < a.st_0_vEncodeConfigAll.length; i++) {
            if (a.st_0_vEncodeConfigAll[i].st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution
                    != b.st_0_vEncodeConfigAll[i].st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution) {
                return true;
            }
        }
        return false;
    }

    /** The plain settings a park device starts with. */
    private static byte[] defaults(Park.Device d, int id, int chn) {
        switch (id) {
            case ECONFIG.RECORD: {
                SDK_RECORDCONFIG c = new SDK_RECORDCONFIG();
                c.st_0_iPreRecord = 5;
                c.st_4_iPacketLength = 60;
                c.st_5_iRecordMode = 1;
                return G.ObjToBytes(c);
            }
            case ECONFIG.MOTION: {
                SDK_MOTIONCONFIG c = new SDK_MOTIONCONFIG();
                c.st_0_bEnable = true;
                c.st_4_hEvent.st_10_bRecordEn = true;
                c.st_4_hEvent.st_00_dwRecord = 1 << Math.max(chn, 0);
                return G.ObjToBytes(c);
            }
            case ECONFIG.SHELTER:
                return G.ObjToBytes(new SDK_BLINDDETECTCONFIG());
            case ECONFIG.VIDEO_LOSS: {
                SDK_VIDEOLOSSCONFIG c = new SDK_VIDEOLOSSCONFIG();
                c.st_0_bEnable = true;
                return G.ObjToBytes(c);
            }
            case ECONFIG.SYSENCODE_SIMPLIIFY: {
                // Main stream 720P 25 fps, extra stream CIF 15 fps, audio off.
                SDK_EncodeConfigAll_SIMPLIIFY c = new SDK_EncodeConfigAll_SIMPLIIFY();
                for (int i = 0; i < d.channels(); i++) {
                    SDK_CONFIG_ENCODE_SIMPLIIFY e = c.st_0_vEncodeConfigAll[i];
                    e.st_0_dstMainFmt.st_0_vfFormat.st_1_iResolution = 11;
                    e.st_0_dstMainFmt.st_0_vfFormat.st_3_iQuality = 4;
                    e.st_0_dstMainFmt.st_0_vfFormat.st_4_nFPS = 25;
                    e.st_0_dstMainFmt.st_2_bVideoEnable = 1;
                    e.st_1_dstExtraFmt.st_0_vfFormat.st_1_iResolution = 3;
                    e.st_1_dstExtraFmt.st_0_vfFormat.st_3_iQuality = 3;
                    e.st_1_dstExtraFmt.st_0_vfFormat.st_4_nFPS = 15;
                    e.st_1_dstExtraFmt.st_2_bVideoEnable = 1;
                }
                return G.ObjToBytes(c);
            }
            case ECONFIG.ABILTY_ENCODE: {
                // Per channel 25,000,000 pixels a second; main D1, CIF, 720P, 1080P; extra CIF,
                // QCIF (the defaults above take 24,560,640; 1080P fits up to 12 fps).
                CONFIG_EncodeAbility c = new CONFIG_EncodeAbility();
                for (int i = 0; i < d.channels(); i++) {
                    c.st_2_nMaxPowerPerChannel[i] = 25000000;
                    c.st_3_ImageSizePerChannel[i] = 1 | 1 << 3 | 1 << 11 | 1 << 14;
                    Arrays.fill(c.st_8_ExImageSizePerChannelEx[i], 1 << 3 | 1 << 4);
                }
                return G.ObjToBytes(c);
            }
            default:
                return new byte[0];
        }
    }
}
