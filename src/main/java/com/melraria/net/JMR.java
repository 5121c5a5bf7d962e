package com.melraria.net;

/**
 * 解码字符串. Stand-in for the missing decoder: the text comes back unchanged.
 */
public final class JMR {

    public static String decode(int offset, String text) {
        return text;
    }
}
