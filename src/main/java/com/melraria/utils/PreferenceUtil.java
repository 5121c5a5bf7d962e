package com.melraria.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 参数存储: the library's settings and the ad server's central-control values, in one preferences file.
 */
public final class PreferenceUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("jms", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, (String) value);
        }
        editor.apply();
    }

    public static void setAppId(Context context, String appId) { put(context, "appId", appId); }

    public static String getAppId(Context context) { return preferences(context).getString("appId", ""); }

    public static void setAppSign(Context context, int appSign) { put(context, "appSign", appSign); }

    public static int getAppSign(Context context) { return preferences(context).getInt("appSign", 0); }

    public static void setStartSerial(Context context, int startSerial) { put(context, "startSerial", startSerial); }

    public static void setEndSerial(Context context, int endSerial) { put(context, "endSerial", endSerial); }

    public static void setCloseExitDialog(Context context, boolean close) { put(context, "closeExitDialog", close); }

    public static void setHttps(Context context, boolean https) { put(context, "https", https); }

    public static boolean isHttps(Context context) { return preferences(context).getBoolean("https", false); }

    public static void setAdScreen(Context context, boolean adScreen) { put(context, "adScreen", adScreen); }

    public static void setShowTime(Context context, int showTime) { put(context, "showTime", showTime); }

    public static void setAutoClose(Context context, boolean autoClose) { put(context, "autoClose", autoClose); }

    /** 广告页点击后是否关闭: the auto-close flag of configureOptions. */
    public static boolean isAutoClose(Context context) { return preferences(context).getBoolean("autoClose", false); }

    public static void setEnlarge(Context context, boolean enlarge) { put(context, "enlarge", enlarge); }

    public static void setUseCache(Context context, boolean useCache) { put(context, "useCache", useCache); }

    public static void setDebugInterval(Context context, int interval) { put(context, "debugInterval", interval); }

    public static void setNextShowTime(Context context, long time) { put(context, "nextShowTime", time); }

    public static long getNextShowTime(Context context) { return preferences(context).getLong("nextShowTime", 0); }

    /**
     * 保存中控配置 (from the ad server).
     */
    public static void setConfig(Context context, boolean control, boolean show, long interval,
                                 String recordType, int networkType) {
        preferences(context).edit()
                .putBoolean("configured", true)
                .putBoolean("control", control)
                .putBoolean("show", show)
                .putLong("showInterval", interval)
                .putString("recordType", recordType)
                .putInt("slotIndex", networkType)
                .apply();
    }

    /** 中控开关: on until the ad server's config says otherwise. */
    public static boolean isControlEnabled(Context context) { return preferences(context).getBoolean("control", true); }

    public static boolean hasShowSettings(Context context) { return preferences(context).getBoolean("configured", false); }

    public static boolean isShowEnabled(Context context) { return preferences(context).getBoolean("show", false); }

    /** 显示间隔 (ms): the debug interval while debug() has set one. */
    public static long getShowInterval(Context context) {
        int debug = preferences(context).getInt("debugInterval", 0);
        return debug > 0 ? debug : preferences(context).getLong("showInterval", 0);
    }

    public static String getRecordType(Context context) { return preferences(context).getString("recordType", ""); }

    public static int getNetworkType(Context context) { return preferences(context).getInt("slotIndex", 0); }
}
