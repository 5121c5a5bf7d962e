package com.melraria.ui;

import android.app.Activity;
import android.os.Bundle;

import com.melraria.JMSManager;

/**
 * 全屏广告界面: an AdCarouselView as its content.
 */
public class JMA extends Activity {

    private static JMA instance;

    /** The screen while it lives, else null. */
    public static JMA getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        AdCarouselView view = new AdCarouselView(this, this, getIntent());
        setContentView(view);
        view.startAutoScroll();

        JMSManager.CallbackListener listener = JMSManager.getListener();
        if (listener != null)
            listener.onOpen();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;

        JMSManager.CallbackListener listener = JMSManager.getListener();
        if (listener != null)
            listener.onClose();
    }

    /** 解码字符串. Stand-in for the missing decoder: the text comes back unchanged. */
    public static String insert(String text, int offset) {
        return text;
    }

    /** 解码字符串. Stand-in for the missing decoder: the text comes back unchanged. */
    public static String decode(String text, int offset) {
        return text;
    }
}
