/*
 * Stand-in for the device SDK (part of com.lib.FunSDK): live and recorded media, snapshots, local
 * recording, the recordings' search and download, and intercom. Video is not decoded or drawn;
 * the files it makes are real files with plain content.
 *
 * A park device (Park) records every channel continuously, as files of FILE_SECONDS from local
 * midnight, up to now. Answers about a handle go to its owner with ex.sender = the handle and stop
 * once the handle is stopped (MediaStop, DevStopDownLoad, DevStopTalk).
 */
package com.lib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.basic.G;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.H264_DVR_TIME;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_SearchByTime;
import com.lib.sdk.struct.SDK_SearchByTimeResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FunSDKMedia extends FunSDKDevice {
    /** Length of a park device's recording files, seconds. */
    private static final int FILE_SECONDS = 30 * 60;
    /** Recording rate, KB per second (file sizes and download totals). */
    private static final int KB_PER_SECOND = 64;
    /** A download answers 5118 this many times, this far apart, then 5117. */
    private static final int DOWNLOAD_STEPS = 4;
    private static final int DOWNLOAD_STEP_MS = 250;
    /** Playback plays at most this many seconds, one per second of looper time. */
    private static final int PLAY_SECONDS = 60;
    /** Length of a cloud clip, seconds (as CloudDirectory serves them). */
    private static final int CLOUD_CLIP = 60;

    /** An open live or recorded stream. */
    private static class Play {
        int handle;
        int seq;
        /** What is played, written into local recordings. */
        String source;
        /** Playback start, position and end, seconds since 1970 (all 0 for live video). */
        int start;
        int pos;
        int end;
        boolean started;
        boolean paused;
        String record;
        long recordFrom;
    }

    private static final Map<Integer, Play> plays = new HashMap<>();
    private static Handler handler;

    /** 5101: arg1 = count, pData = H264_DVR_FILE_DATA[] of the files overlapping the range. */
    public static synchronized int DevFindFile(int user, String devId, byte[] findInfo,
            int maxCount, int timeout, int seq) {
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        G.BytesToObj(info, findInfo);
        int err = reach(devId, info.st_0_nChannelN0);
        int now = now();
        int from = seconds(info.st_2_startTime);
        int to = Math.min(seconds(info.st_3_endTime), now);
        List<H264_DVR_FILE_DATA> files = new ArrayList<>();
        for (int t = midnight(from); err == 0 && t < to && files.size() < maxCount;
                t += FILE_SECONDS) {
            if (t + FILE_SECONDS > from) {
                H264_DVR_FILE_DATA f = new H264_DVR_FILE_DATA();
                int end = Math.min(t + FILE_SECONDS, now);
                f.st_1_size = (end - t) * KB_PER_SECOND;
                f.st_3_beginTime = systemTime(t);
                f.st_4_endTime = systemTime(end);
                files.add(f);
            }
        }
        post(user, 5101, err < 0 ? err : files.size(), 0, content(seq, devId,
                G.ObjToBytes(files.toArray(new H264_DVR_FILE_DATA[0]))));
        return 0;
    }

    /**
     * 5102: arg1 = channels answered, pData = SDK_SearchByTimeResult: for each channel asked, a
     * nibble per minute of the day (byte i: minute 2i high, 2i+1 low), 1 = normal recording.
     */
    public static synchronized int DevFindFileByTime(int user, String devId, byte[] search,
            int timeout, int seq) {
        SDK_SearchByTime s = new SDK_SearchByTime();
        G.BytesToObj(s, search);
        int err = reach(devId, 0);
        SDK_SearchByTimeResult r = new SDK_SearchByTimeResult();
        int from = seconds(s.st_3_stBeginTime);
        int to = Math.min(seconds(s.st_4_stEndTime), now() - 1);
        int day = midnight(from);
        int count = 0;
        for (int c = 0; err == 0 && c < Math.min(32, Park.find(devId).channels()); c++) {
            if ((s.st_1_nLowChannel >> c & 1) == 0) {
                continue;
            }
            count++;
            byte[] map = r.st_1_ByTimeInfo[c].st_1_cRecordBitMap;
            for (int m = 0; m < map.length * 2; m++) {
                int t = day + m * 60;
                if (t + 60 > from && t <= to) {
                    map[m / 2] |= m % 2 == 0 ? 0x10 : 0x01;
                }
            }
        }
        post(user, 5102, err < 0 ? err : count, 0, content(seq, devId, G.ObjToBytes(r)));
        return 0;
    }

    public static int DevDowonLoadByFile(int user, String devId, byte[] fileData, String fileName,
            int seq) {
        H264_DVR_FILE_DATA f = new H264_DVR_FILE_DATA();
        G.BytesToObj(f, fileData);
        return download(user, devId, 0, seconds(f.st_3_beginTime), seconds(f.st_4_endTime),
                fileName, seq);
    }

    public static int DevDowonLoadByTime(int user, String devId, byte[] findInfo, String fileName,
            int seq) {
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        G.BytesToObj(info, findInfo);
        return download(user, devId, info.st_0_nChannelN0, seconds(info.st_2_startTime),
                seconds(info.st_3_endTime), fileName, seq);
    }

    public static synchronized int DevStopDownLoad(int handle) {
        closeHandle(handle);
        return 0;
    }

    /** A handle; 5111 (arg1 < 0 when the device can't be reached). */
    public static synchronized int DevStarTalk(int user, String devId, int seq) {
        int h = newHandle(user);
        int err = reach(devId, 0);
        later(h, 0, null, () -> answer(h, 5111, err, 0, content(seq, devId, null)));
        return h;
    }

    /** The device plays the sound; nothing comes back. */
    public static int DevSendTalkData(String devId, byte[] data, int len) {
        return 0;
    }

    public static synchronized int DevStopTalk(int handle) {
        closeHandle(handle);
        return 0;
    }

    /** Live video of a channel: a handle; 5501, 5516, 5517. */
    public static synchronized int MediaRealPlay(int user, String devId, int channel,
            int streamType, Object hWnd, int seq) {
        // streamType is ignored in this stub, so every request gets the same stream, unlike the
        // SDK, which opens the main or the extra stream as streamType asks.
        return open(user, reach(devId, channel), devId + " channel " + channel, 0, 0, seq);
    }

    /** Plays the device's recording from the H264_DVR_FINDINFO's start: 5501, 5516, 5517, 5508s, 5509. */
    public static synchronized int MediaNetRecordPlayByTime(int user, String devId,
            byte[] findInfo, Object hWnd, int seq) {
        H264_DVR_FINDINFO info = new H264_DVR_FINDINFO();
        G.BytesToObj(info, findInfo);
        int from = seconds(info.st_2_startTime);
        int end = Math.min(Math.min(seconds(info.st_3_endTime), now()), from + PLAY_SECONDS);
        return open(user, reach(devId, info.st_0_nChannelN0),
                devId + " channel " + info.st_0_nChannelN0, from, end, seq);
    }

    /** Plays the cloud clip named (its name starts with its start time) from nTime. */
    public static synchronized int MediaCloudRecordPlay(int user, String mediaName, int nParam,
            int nTime, Object hWnd, int seq) {
        int start;
        try {
            start = (int) (format().parse(mediaName).getTime() / 1000);
        } catch (ParseException e) {
            return open(user, EFUN_ERROR.EE_DEV_NOT_EXIST, mediaName, 0, 0, seq);
        }
        return open(user, 0, mediaName, Math.max(nTime, start), start + CLOUD_CLIP, seq);
    }

    /** pause 1 pauses, 0 resumes: playback's 5508s stop and start again. */
    public static synchronized int MediaPause(int handle, int pause, int seq) {
        Play p = plays.get(handle);
        if (p != null) {
            p.paused = pause != 0;
            run(p);
        }
        return 0;
    }

    /** Sound is not played. */
    public static int MediaSetSound(int handle, int volume, int seq) {
        return 0;
    }

    /** Moves playback to nTime (seconds since 1970), kept between its start and end. */
    public static synchronized int MediaSeekToTime(int handle, int nTime, int seq) {
        Play p = plays.get(handle);
        if (p != null) {
            p.pos = Math.max(p.start, Math.min(nTime, p.end));
            run(p);
        }
        return 0;
    }

    public static synchronized int MediaStop(int handle) {
        closeHandle(handle);
        Play p = plays.remove(handle);
        if (p != null) {
            handler().removeCallbacksAndMessages(p);
        }
        return 0;
    }

    /** Writes a JPEG at path; 5507 ex.str = path. */
    public static synchronized int MediaSnapImage(int handle, String path, int seq) {
        if (plays.get(handle) == null) {
            return -1;
        }
        Bitmap b = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.DKGRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        write(path, jpeg.toByteArray());
        later(handle, 0, null, () -> answer(handle, 5507, 0, 0, content(seq, path, null)));
        return 0;
    }

    /** Starts recording into path; 5505. */
    public static synchronized int MediaStartRecord(int handle, String path, int seq) {
        Play p = plays.get(handle);
        if (p == null) {
            return -1;
        }
        p.record = path;
        p.recordFrom = System.currentTimeMillis();
        later(handle, 0, null, () -> answer(handle, 5505, 0, 0, content(seq, path, null)));
        return 0;
    }

    /** Writes the recording; 5506 ex.str = its path. */
    public static synchronized int MediaStopRecord(int handle, int seq) {
        Play p = plays.get(handle);
        if (p == null || p.record == null) {
            return -1;
        }
        String path = p.record;
        p.record = null;
        write(path, ("recording of " + p.source + ", " + format().format(p.recordFrom) + " - "
                + format().format(System.currentTimeMillis()) + "\n")
                .getBytes(StandardCharsets.UTF_8));
        later(handle, 0, null, () -> answer(handle, 5506, 0, 0, content(seq, path, null)));
        return 0;
    }

    /**
     * A handle for a stream: 5501 (arg1 = err) at once, then if err is 0, 5516 after 100 ms and
     * 5517 after 200 ms, from which playback (end > 0) advances.
     */
    private static int open(int user, int err, String source, int pos, int end, int seq) {
        int h = newHandle(user);
        later(h, 0, null, () -> answer(h, 5501, err, 0, content(seq, source, null)));
        if (err == 0) {
            Play p = new Play();
            p.handle = h;
            p.seq = seq;
            p.source = source;
            p.start = p.pos = pos;
            p.end = end;
            plays.put(h, p);
            later(h, 100, null, () -> answer(h, 5516, 0, 0, content(seq, source, null)));
            later(h, 200, null, () -> {
                answer(h, 5517, 0, 0, content(seq, source, null));
                p.started = true;
                run(p);
            });
        }
        return h;
    }

    /**
     * (Re)schedules playback's next second: after 1 s of looper time the position advances and
     * 5508 (ex.str = position) is answered, or 5509 when the end is reached.
     */
    private static void run(Play p) {
        handler().removeCallbacksAndMessages(p);
        if (p.started && !p.paused && p.pos < p.end) {
            later(p.handle, 1000, p, () -> {
                p.pos++;
                boolean done = p.pos >= p.end;
                answer(p.handle, done ? 5509 : 5508, 0, 0,
                        content(p.seq, done ? null : format().format(p.pos * 1000L), null));
                run(p);
            });
        }
    }

    /**
     * A handle; 5116 (arg1 < 0 when the device can't be reached) at once, then every
     * DOWNLOAD_STEP_MS a 5118 (arg1 = total KB, arg2 = KB done), and with the last the file is
     * written and 5117 answered. All with ex.seq = seq.
     */
    private static synchronized int download(int user, String devId, int channel, int from,
            int to, String fileName, int seq) {
        int h = newHandle(user);
        int err = reach(devId, channel);
        int end = Math.min(to, now());
        int total = Math.max(0, end - from) * KB_PER_SECOND;
        later(h, 0, null, () -> answer(h, 5116, err, 0, content(seq, fileName, null)));
        for (int k = 1; err == 0 && k <= DOWNLOAD_STEPS; k++) {
            int done = (int) ((long) total * k / DOWNLOAD_STEPS);
            boolean last = k == DOWNLOAD_STEPS;
            later(h, k * DOWNLOAD_STEP_MS, null, () -> {
                answer(h, 5118, total, done, content(seq, fileName, null));
                if (last) {
                    write(fileName, ("recording of " + devId + " channel " + channel + ", "
                            + format().format(from * 1000L) + " - " + format().format(end * 1000L)
                            + "\n").getBytes(StandardCharsets.UTF_8));
                    answer(h, 5117, 0, 0, content(seq, fileName, null));
                    closeHandle(h);
                }
            });
        }
        return h;
    }

    /** 0 if devId is an online park device with that channel, else the error to answer. */
    private static int reach(String devId, int channel) {
        Park.Device d = Park.find(devId);
        return d != null && d.online && channel < d.channels()
                ? 0 : EFUN_ERROR.EE_DVR_CONNECT_DEVICE_ERROR;
    }

    /** Runs r on the main looper after delayMs unless the handle is stopped by then. */
    private static void later(int handle, long delayMs, Object token, Runnable r) {
        handler().postDelayed(() -> {
            synchronized (FunSDKMedia.class) {
                if (ownerOf(handle) != 0) {
                    r.run();
                }
            }
        }, token, delayMs);
    }

    /** Posts an answer about the handle to its owner. */
    private static void answer(int handle, int what, int arg1, int arg2, MsgContent ex) {
        ex.sender = handle;
        post(ownerOf(handle), what, arg1, arg2, ex);
    }

    private static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    private static void write(String path, byte[] data) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static int midnight(int t) {
        int[] tm = new int[6];
        ToTime(t, tm);
        tm[3] = tm[4] = tm[5] = 0;
        return ToTimeType(tm);
    }

    private static int seconds(H264_DVR_TIME t) {
        return ToTimeType(new int[] {t.st_0_dwYear, t.st_1_dwMonth, t.st_2_dwDay, t.st_3_dwHour,
                t.st_4_dwMinute, t.st_5_dwSecond});
    }

    private static int seconds(SDK_SYSTEM_TIME t) {
        return ToTimeType(new int[] {t.st_0_year, t.st_1_month, t.st_2_day, t.st_4_hour,
                t.st_5_minute, t.st_6_second});
    }

    private static SDK_SYSTEM_TIME systemTime(int seconds) {
        int[] tm = new int[6];
        ToTime(seconds, tm);
        SDK_SYSTEM_TIME t = new SDK_SYSTEM_TIME();
        t.st_0_year = tm[0];
        t.st_1_month = tm[1];
        t.st_2_day = tm[2];
        t.st_4_hour = tm[3];
        t.st_5_minute = tm[4];
        t.st_6_second = tm[5];
        return t;
    }

    private static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
}
