/*
 * Stand-in for the device SDK's runtime (part of com.lib.FunSDK, which extends this through
 * FunSDKMedia and FunSDKDevice): the registry of answer listeners, handles and the delivery of
 * answers on the main Looper. The SDK itself can't be had (README: stubs/).
 */
package com.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class FunSDKCore {
    private static final Map<Integer, IFunSDKResult> users = new HashMap<>();
    private static final Map<Integer, Integer> handleOwners = new HashMap<>();
    private static int nextUser = 1;
    private static int nextHandle = 1;
    private static Handler mainHandler;

    /** Registers a listener; the id it returns (> 0) is the one answers are posted for. */
    public static synchronized int RegUser(IFunSDKResult user) {
        int id = nextUser++;
        users.put(id, user);
        return id;
    }

    /** A new media/download/talk handle (> 0) whose answers go to the user that owns it. */
    protected static synchronized int newHandle(int owner) {
        int h = nextHandle++;
        handleOwners.put(h, owner);
        return h;
    }

    protected static synchronized int ownerOf(int handle) {
        Integer owner = handleOwners.get(handle);
        return owner == null ? 0 : owner;
    }

    protected static synchronized void closeHandle(int handle) {
        handleOwners.remove(handle);
    }

    /** Posts one answer to the main Looper for the listener registered as user. */
    protected static void post(int user, int what, int arg1, int arg2, MsgContent ex) {
        postDelayed(user, what, arg1, arg2, ex, 0);
    }

    protected static void postDelayed(final int user, int what, int arg1, int arg2,
            final MsgContent ex, long delayMs) {
        final Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                IFunSDKResult target;
                synchronized (FunSDKCore.class) {
                    target = users.get(user);
                }
                if (target != null) {
                    target.OnFunSDKResult(msg, ex);
                }
            }
        }, delayMs);
    }

    /** A MsgContent with the fields most answers fill. */
    protected static MsgContent content(int seq, String str, byte[] pData) {
        MsgContent ex = new MsgContent();
        ex.seq = seq;
        ex.str = str;
        ex.pData = pData;
        return ex;
    }

    private static synchronized Handler handler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** int[6] {year, month (1-12), day, hour, minute, second} in local time to seconds since 1970. */
    public static int ToTimeType(int[] time) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
        return (int) (c.getTimeInMillis() / 1000);
    }

    /** Seconds since 1970 into time[6] {year, month (1-12), day, hour, minute, second}, local. */
    public static int ToTime(int seconds, int[] time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000L);
        time[0] = c.get(Calendar.YEAR);
        time[1] = c.get(Calendar.MONTH) + 1;
        time[2] = c.get(Calendar.DAY_OF_MONTH);
        time[3] = c.get(Calendar.HOUR_OF_DAY);
        time[4] = c.get(Calendar.MINUTE);
        time[5] = c.get(Calendar.SECOND);
        return 0;
    }
}
