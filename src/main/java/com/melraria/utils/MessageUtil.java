package com.melraria.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示工具.
 */
public final class MessageUtil {

    public static void show(Context context, String text, boolean longTime) {
        Toast.makeText(context, text, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** 解码字符串. Stand-in for the missing decoder: the text comes back unchanged. */
    public static String subSequence(int offset, int step, String text) {
        return text;
    }
}
