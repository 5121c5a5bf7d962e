package com.melraria.data;

/**
 * 解码字符串. Stand-in for the missing decoder: the text comes back unchanged.
 */
public final class PageCache {

    public static String decode(int offset, int step, String text) {
        return text;
    }
}
