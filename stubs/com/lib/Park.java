/*
 * Stand-in for the devices the SDK talks to: a "park" of simulated devices read from park.json
 * (shipped in stubs/; the system property hyt.park may name another file).
 */
package com.lib;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Park {
    public static class Alarm {
        public int channel;
        /** The push event name, e.g. "VideoMotion". */
        public String event;
        /** Time of day "HH:mm:ss"; a park device raises it every day. */
        public String time;
        /** Whether the alarm comes with a picture ("picture": false in the park file: none). */
        public boolean picture;
    }

    public static class Device {
        public String serial;
        public String ip;
        public int port;
        public String user;
        public String password;
        public boolean online;
        /** Found by a LAN search. */
        public boolean lan;
        /** Waiting for Wi-Fi setup (found by AP config). */
        public boolean waitingWifi;
        public String[] channelNames;
        public List<Alarm> alarms = new ArrayList<>();

        public int channels() {
            return channelNames.length;
        }
    }

    private static List<Device> devices;
    /** The hyt.park value the devices were read for. */
    private static String source;

    /** Every park device; read again when the hyt.park property has changed. */
    public static synchronized List<Device> all() {
        String file = System.getProperty("hyt.park");
        if (devices == null || (file == null ? source != null : !file.equals(source))) {
            devices = load(file);
            source = file;
        }
        return new ArrayList<>(devices);
    }

    /** The park device whose serial or IP is devId, or null. */
    public static synchronized Device find(String devId) {
        for (Device d : all()) {
            if (devId != null && !devId.isEmpty()
                    && (devId.equals(d.serial) || devId.equals(d.ip))) {
                return d;
            }
        }
        return null;
    }

    private static List<Device> load(String file) {
        List<Device> list = new ArrayList<>();
        try (InputStream in = file != null ? new FileInputStream(file)
                : Park.class.getClassLoader().getResourceAsStream("park.json")) {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            JSONArray arr = new JSONObject(text.toString("UTF-8")).getJSONArray("devices");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Device d = new Device();
                d.serial = o.optString("serial");
                d.ip = o.optString("ip");
                d.port = o.optInt("port", 34567);
                d.user = o.optString("user", "admin");
                d.password = o.optString("password");
                d.online = o.optBoolean("online");
                d.lan = o.optBoolean("lan");
                d.waitingWifi = o.optBoolean("waitingWifi");
                JSONArray names = o.getJSONArray("channels");
                d.channelNames = new String[names.length()];
                for (int c = 0; c < names.length(); c++) {
                    d.channelNames[c] = names.getString(c);
                }
                JSONArray alarms = o.optJSONArray("alarms");
                for (int a = 0; alarms != null && a < alarms.length(); a++) {
                    JSONObject ao = alarms.getJSONObject(a);
                    Alarm al = new Alarm();
                    al.channel = ao.getInt("channel");
                    al.event = ao.getString("event");
                    al.time = ao.getString("time");
                    al.picture = ao.optBoolean("picture", true);
                    d.alarms.add(al);
                }
                list.add(d);
            }
        } catch (Exception e) {
            throw new IllegalStateException("park " + (file != null ? file : "park.json"), e);
        }
        return list;
    }
}
