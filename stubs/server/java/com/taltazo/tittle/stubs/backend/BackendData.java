/*
 * Part of the small working replacement for the app's REST backend (see BackendServer): the records
 * it keeps, with the field names the app's Gson classes read, and the small shared data set that the
 * app only reads (emoji groups and their animations, the current firmware, weather by location),
 * generated here at start.
 */
package com.taltazo.tittle.stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BackendData {
    static final int DOTS = 16 * 32;

    static final class Group {
        int id;
        String name;
        String image;
        int version;
        transient int type;
    }

    static final class Frame {
        int id;
        int animationId;
        int frame_order;
        /** JSON text, dot index to [r, g, b, 1], as AnimationFrame stores it. */
        String data;
    }

    static final class Animation {
        int id;
        int animation_type;
        String name;
        String image;
        int group_id;
        int sf_opt;
        int time_interval;
        long updated_at;
        int data_type;
        String binary_data;
        int version;
        String uuid;
        int user_id;
        List<Frame> frames = new ArrayList<>();
        transient byte[] bytes;
    }

    static final class Notification {
        String uuid;
        int type;
        int status;
        int emoji_id;
        String emoji_name;
        String emoji_image;
        long updated_at;
        String friend_uid;
        String email;
        String avatar;
        String message;
        String name;
    }

    static final class Timer {
        int id;
        String uid;
        long start_date;
        long end_date;
        int repeat;
        int timer_type;
        int status;
        float brightness;
        String color;
        int animation_id;
    }

    static final class Weather {
        String uid;
        double lon;
        double lat;
        int city_id;
        String city_name;
        int weather_id;
        int weather_icon;
        String weather_main;
        String weather_description;
        int temp;
        int temp_min;
        int temp_max;
        int humidity;
        long updated_at;
    }

    final List<Group> groups = new ArrayList<>();
    final Map<Integer, Animation> animations = new LinkedHashMap<>();
    final List<Weather> weather = new ArrayList<>();
    final int firmwareHigh = 2;
    final int firmwareLow = 6;
    final byte[] firmware;
    final String firmwareLink;

    /** base is "https://host[:port]", the address the links in the data point at. */
    BackendData(String base, long now) {
        // group type, group id, group name, then per animation: id, name, colour, frame count, binary
        Object[][] seed = {
                {0, 1, "Faces", new Object[][]{{101, "Smile", 0xFFD000, 3, true}, {102, "Wink", 0x40C0FF, 2, false}}},
                {0, 2, "Shapes", new Object[][]{{103, "Heart", 0xFF2040, 4, true}}},
                {1, 3, "Moods", new Object[][]{{201, "Sunset", 0xFF8000, 4, true}, {202, "Ocean", 0x0060FF, 3, true}}},
                {4, 4, "Clocks", new Object[][]{{301, "Digits", 0x00FF60, 2, true}}},
                {5, 5, "Beats", new Object[][]{{401, "Equalizer", 0xC000FF, 3, true}}},
        };
        for (Object[] g : seed) {
            Group group = new Group();
            group.type = (Integer) g[0];
            group.id = (Integer) g[1];
            group.name = (String) g[2];
            group.image = base + "/data/images/group-" + group.id + ".png";
            group.version = 1;
            groups.add(group);
            for (Object[] a : (Object[][]) g[3]) {
                Animation animation = new Animation();
                animation.id = (Integer) a[0];
                animation.animation_type = group.type;
                animation.name = (String) a[1];
                animation.image = base + "/data/images/animation-" + animation.id + ".png";
                animation.group_id = group.id;
                animation.time_interval = 500;
                animation.updated_at = now;
                animation.version = 1;
                animation.uuid = "emoji-" + animation.id;
                animation.frames = pattern(animation.id, (Integer) a[2], (Integer) a[3]);
                if ((Boolean) a[4]) {
                    animation.data_type = 1;
                    animation.bytes = frameStream(animation.frames);
                    animation.binary_data = base + "/data/animations/" + animation.id + ".bin";
                    animation.frames = new ArrayList<>();
                }
                animations.put(animation.id, animation);
            }
        }

        firmware = new byte[4096];
        byte[] head = {'T', 'T', 'F', 'W', (byte) firmwareHigh, (byte) firmwareLow};
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = i < head.length ? head[i] : (byte) (i * 31 + 7);
        }
        firmwareLink = base + "/data/firmware/" + firmwareHigh + "." + firmwareLow + ".bin";

        // city id, name, lon, lat, weather id, icon, main, description, temp, min, max, humidity
        Object[][] cities = {
                {2643743, "London", -0.13, 51.51, 500, 10, "Rain", "light rain", 12, 9, 14, 81},
                {1668341, "Taipei", 121.56, 25.03, 800, 1, "Clear", "clear sky", 29, 26, 32, 70},
                {5128581, "New York", -74.01, 40.71, 803, 4, "Clouds", "broken clouds", 18, 15, 21, 55},
                {2147714, "Sydney", 151.21, -33.87, 801, 2, "Clouds", "few clouds", 22, 18, 24, 60},
        };
        for (Object[] c : cities) {
            Weather w = new Weather();
            w.city_id = (Integer) c[0];
            w.city_name = (String) c[1];
            w.uid = "city-" + w.city_id;
            w.lon = (Double) c[2];
            w.lat = (Double) c[3];
            w.weather_id = (Integer) c[4];
            w.weather_icon = (Integer) c[5];
            w.weather_main = (String) c[6];
            w.weather_description = (String) c[7];
            w.temp = (Integer) c[8];
            w.temp_min = (Integer) c[9];
            w.temp_max = (Integer) c[10];
            w.humidity = (Integer) c[11];
            w.updated_at = now;
            weather.add(w);
        }
    }

    /** The city nearest to a location. */
    Weather weatherAt(double lon, double lat) {
        Weather nearest = null;
        double best = Double.MAX_VALUE;
        for (Weather w : weather) {
            double dx = (w.lon - lon) * Math.cos(Math.toRadians((w.lat + lat) / 2));
            double dy = w.lat - lat;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = w;
            }
        }
        return nearest;
    }

    /** Diagonal stripes in one colour that move by a dot each frame. */
    private static List<Frame> pattern(int animationId, int rgb, int count) {
        List<Frame> frames = new ArrayList<>();
        for (int f = 0; f < count; f++) {
            StringBuilder data = new StringBuilder("{");
            for (int dot = 0; dot < DOTS; dot++) {
                if ((dot % 32 + dot / 32 + f) % 4 == 0) {
                    if (data.length() > 1) data.append(',');
                    data.append('"').append(dot).append("\":[").append(rgb >> 16 & 0xFF).append(',')
                            .append(rgb >> 8 & 0xFF).append(',').append(rgb & 0xFF).append(",1]");
                }
            }
            Frame frame = new Frame();
            frame.id = animationId * 100 + f;
            frame.animationId = animationId;
            frame.frame_order = f;
            frame.data = data.append('}').toString();
            frames.add(frame);
        }
        return frames;
    }

    /**
     * The app's own frame stream: per frame, the RGB bytes of dots 0..511 (black where a dot has no
     * colour), run-length coded, then FF FF FF FF.
     */
    static byte[] frameStream(List<Frame> frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Frame frame : frames) {
            byte[] rgb = new byte[DOTS * 3];
            JsonObject dots = JsonParser.parseString(frame.data).getAsJsonObject();
            for (String key : dots.keySet()) {
                JsonArray c = dots.getAsJsonArray(key);
                int dot = Integer.parseInt(key);
                for (int i = 0; i < 3; i++) rgb[dot * 3 + i] = (byte) c.get(i).getAsInt();
            }
            out.writeBytes(runLength(rgb));
            out.writeBytes(new byte[]{-1, -1, -1, -1});
        }
        return out.toByteArray();
    }

    /**
     * Byte 0 is the marker, the least frequent value (lowest on a tie). A run of n > 3 equal bytes B
     * is "M n-1 B", with n-1 in two bytes (top bit set) from 128; one to three markers are "M n-1";
     * any other byte stands for itself.
     */
    static byte[] runLength(byte[] in) {
        int[] frequency = new int[256];
        for (byte b : in) frequency[b & 0xFF]++;
        int marker = 0;
        for (int i = 1; i < 256; i++) if (frequency[i] < frequency[marker]) marker = i;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(marker);
        for (int i = 0; i < in.length; ) {
            int b = in[i] & 0xFF;
            int n = 1;
            while (i + n < in.length && (in[i + n] & 0xFF) == b && n < 0x8000) n++;
            if (n > 3) {
                out.write(marker);
                if (n - 1 >= 128) out.write(0x80 | (n - 1) >> 8);
                out.write((n - 1) & 0xFF);
                out.write(b);
            } else if (b == marker) {
                out.write(marker);
                out.write(n - 1);
            } else {
                for (int k = 0; k < n; k++) out.write(b);
            }
            i += n;
        }
        return out.toByteArray();
    }
}
