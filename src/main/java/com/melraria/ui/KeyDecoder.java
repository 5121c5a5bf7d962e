package com.melraria.ui;

/**
 * 解码字符串. Stand-in for the missing decoder: the text comes back unchanged.
 */
public final class KeyDecoder {

    public static String startsWith(String text, int offset, int step) {
        return text;
    }
}
