package com.melraria.net;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.melraria.data.AppInfo;
import com.melraria.data.DataStore;
import com.melraria.ui.JMA;
import com.melraria.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 广告服务. Started with no action it fetches the central-control config and the ads from the ad server
 * and stores them; with action LAUNCH, SHOW or CLICK it sends that report to the ad server.
 */
public class JMOpen extends IntentService {

    /** The ad server: stubs/AdServer.java stands in for it here. */
    public static final String SERVER = "127.0.0.1:18080";

    public JMOpen() {
        super("JMOpen");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            String action = intent == null ? null : intent.getAction();
            if (action == null) {
                sync();
                return;
            }
            String identifier = null;
            switch (DownloadType.valueOf(action)) {
                case CLICK:
                    identifier = intent.getStringExtra(JMA.decode(".7&<*!", (17 + (34 + 34 + 34) + (4 + 4 + 4)) / (17 + 17 + 17)));
                    break;
                case SHOW:
                    identifier = intent.getStringExtra(DataStore.decode("!t1?uz", (9 * 9 + (4 + 4 + 4)) / (9 << 2), 41));
                    break;
                default:
            }
            open("report?type=" + action + "&id=" + Uri.encode(identifier)
                    + "&appId=" + Uri.encode(PreferenceUtil.getAppId(this))).close();
        } catch (IOException | JSONException e) {
            // The server could not be reached: the stored config and ads stay as they were.
        }
    }

    private void sync() throws IOException, JSONException {
        InputStream in = open("config?appId=" + Uri.encode(PreferenceUtil.getAppId(this))
                + "&appSign=" + PreferenceUtil.getAppSign(this));
        JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        in.close();

        JSONArray list = config.getJSONArray("ads");
        List<AppInfo> ads = new ArrayList<AppInfo>();
        for (int x = 0; x < list.length(); x++) {
            JSONObject ad = list.getJSONObject(x);
            ads.add(new AppInfo(ad.getString("id"), ad.getString("name"), ad.getString("type"),
                    ad.getString("address"), ad.getString("image"), ad.getString("buttonImage"),
                    ad.getInt("buttonPosition")));
        }
        DataStore.getInstance(this).replaceAll(ads);
        PreferenceUtil.setConfig(this, config.getBoolean("control"), config.getBoolean("show"),
                config.getLong("interval"), config.getString("recordType"), config.getInt("slotIndex"));
    }

    private InputStream open(String path) throws IOException {
        return new URL((PreferenceUtil.isHttps(this) ? "https://" : "http://") + SERVER + "/" + path).openStream();
    }

    /** 解码字符串. Stand-in for the missing decoder: the text comes back unchanged. */
    public static String decode(String text, int offset) {
        return text;
    }

    /** 解码字符串. Stand-in for the missing decoder: the text comes back unchanged. */
    public static String indexOf(String text, int offset) {
        return text;
    }
}
