package com.melraria.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备工具.
 */
public final class DeviceUtil {

    /** The SIM names an operator. */
    public static boolean hasOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager != null && !TextUtils.isEmpty(manager.getSimOperatorName());
    }

    /** The app is debuggable. */
    public static boolean isTrusted(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
