/*
 * Holds the app's fixed values: the server port and host, the update-check URL template, numeric
 * connection and send states, the storage folder tree under external storage, and lookup tables
 * built on demand. Each table getter is synchronized and builds its collection on the first call,
 * then returns that same instance to every later caller, so a change one caller makes is seen by
 * all. The DIR paths are fixed when that interface is first loaded, from the external storage root
 * at that moment.
 */
package com.example.cmp.util;

import android.os.Environment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 保存常量
 */
public class Constant {
    public static final int SERVER_PORT = 9999;

    /**
     * Base of the URLs built in HTTP_API.
     */
    public static final String HTTP_SERVER_HOST = "http://server.example";
    public static int number_installed, baseId; // 更新: 安装流程结束计数, 下载通知的id

    private static LinkedList<String> imageExtens = null;
    private static LinkedList<String> videoExtens = null;
    private static LinkedList<String> audioExtens = null;
    private static Map<String, String> trayxerMsgMap = null;
    private static Map<String, String> declareInquiryMap = null;
    private static Map<String, String> trayxerMsgMap2 = null;
    private static Map<String, String> declareInquiryMap2 = null;
    private static Map<String, String> ysfwMsgMap = null;
    private static Map<String, String> ysfwNumMap = null;
    private static Map<String, String> ysfwMsg4Map = null;
    private static Map<String, String> ysfwNum4Map = null;

    /**
     * Entries are upper-case and carry no dot, so an extension must be put in that form before a
     * contains check can match, e.g. "photo.jpg" needs "JPG".
     */
    public static synchronized LinkedList<String> getImageExtens() {
        if (imageExtens == null) {
            imageExtens = new LinkedList<String>();
            imageExtens.add("JPEG");
            imageExtens.add("JPG");
            imageExtens.add("PNG");
            imageExtens.add("GIF");
            imageExtens.add("BMP");
        }
        return imageExtens;
    }

    public static synchronized LinkedList<String> getVideoExtens() {
        if (videoExtens == null) {
            videoExtens = new LinkedList<String>();
            videoExtens.add("AVI");
            videoExtens.add("RMVB");
            videoExtens.add("RM");
            videoExtens.add("ASF");
            videoExtens.add("DIVX");
            videoExtens.add("MPG");
            videoExtens.add("MPEG");
            videoExtens.add("MPE");
            videoExtens.add("WMV");
            videoExtens.add("MP4");
            videoExtens.add("MKV");
            videoExtens.add("VOB");
        }
        return videoExtens;
    }

    public static synchronized LinkedList<String> getAudioExtens() {
        if (audioExtens == null) {
            audioExtens = new LinkedList<String>();
            audioExtens.add("WAV");
            audioExtens.add("MP3");
            audioExtens.add("WMA");
            audioExtens.add("OGG");
            audioExtens.add("APE");
            audioExtens.add("AAC");
            audioExtens.add("AMR");
            audioExtens.add("CD");
            audioExtens.add("AIFF");
            audioExtens.add("VQF");
            audioExtens.add("AU");
            audioExtens.add("MIDI");
        }
        return audioExtens;
    }


    public interface HTTP_API {
        /**
         * String.format fills the positional placeholders in order: %1$s the os value, %2$s the
         * app name, %3$s the version code.
         */
        String GetNewVersion = HTTP_SERVER_HOST + "/upgrade/getNewVer.json?os=%1$s&" +
                "app_name=%2$s&version_code=%3$s";

    }


    public interface STATE {
        int NET_AVAILABLE = 0;
        int NET_UNAVAILABLE = 1;
        int CONNECT_FAIL = 2;
        int CONNECT_SUCCESS = 3;
        int SEND_FAIL = 4;
        int SEND_SUCCESS = 5;
        int TIME_OUT = 6;
        int SEND_BEING = 7;
        /**
         * Equals the HTTP success status, unlike the small codes above it.
         */
        int REQUEST_SUCCESS = 200;
    }


    public interface DIR {
        /**
         * Built from the external storage root; FileUtil.initAppDir creates this folder and each
         * sub-folder below it.
         */
        public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/yst";

        public static final String DIR_IMAGE = BASE_DIR + "/" + "image";
        public static final String DIR_DOWNLOAD = BASE_DIR + "/" + "download";
        public static final String DIR_VOICE = BASE_DIR + "/" + "voice";
        public static final String DIR_DB = BASE_DIR + "/" + "db";
        public static final String DIR_COLLECT = BASE_DIR + "/" + "collect"; /* 收藏的图片 */
    }

    /**
     * Keys "1" to "5" each map to a fixed label text, and the map holds the same five entries
     * after every call.
     */
    public static synchronized Map<String, String> getYsfwNum4Map() {
        if (ysfwNum4Map == null) {
            ysfwNum4Map = new HashMap<String, String>();
            ysfwNum4Map.put("1", "1");
            ysfwNum4Map.put("2", "2");
            ysfwNum4Map.put("3", "3=1+2");
            ysfwNum4Map.put("4", "4<=3");
            ysfwNum4Map.put("5", "5=3-4");
        }
        return ysfwNum4Map;
    }
}
