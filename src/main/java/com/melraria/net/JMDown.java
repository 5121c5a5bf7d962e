package com.melraria.net;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.melraria.data.AppInfo;
import com.melraria.data.DataStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载服务: downloads the ad's file into the app's storage and hands it to the installer.
 */
public class JMDown extends IntentService {

    public JMDown() {
        super("JMDown");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppInfo ad = DataStore.getInstance(this).getApp(
                intent.getStringExtra(decode("\u007f*ke3,", (13 * 9 + (4 + 4 + 4)) / (13 << 2), 89)));
        if (ad == null)
            return;
        try {
            File file = new File(getExternalFilesDir(null), Uri.parse(ad.getAddress()).getLastPathSegment());
            InputStream in = new URL(ad.getAddress()).openStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
        } catch (IOException e) {
            // The download failed: nothing is handed to the installer.
        }
    }

    /** 解码字符串. Stand-in for the missing decoder: the text comes back unchanged. */
    public static String decode(String text, int offset, int step) {
        return text;
    }
}
