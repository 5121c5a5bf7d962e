/*
 * Runs a sample host Activity under Robolectric. onCreate configures JMSManager; the test then
 * runs the JMOpen sync service that getInstance asked for, prints how many ads were stored, and
 * calls show with the activity as its own CallbackListener. Nothing is asserted: which callback
 * fired appears only as printed output.
 */
package com.melraria.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melraria.JMSManager;
import com.melraria.TestSupport;
import com.melraria.data.DataStore;
import com.melraria.net.JMOpen;
import com.melraria.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's example: a host app's Activity that calls JMSManager, run under Robolectric.
 * mvn -q test -Dtest=HostApp (it starts the ad server stand-in itself).
 */
@RunWith(RobolectricTestRunner.class)
public class HostApp {

    public static class HostActivity extends Activity implements JMSManager.CallbackListener {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The three arguments are stored as startSerial, endSerial and closeExitDialog, as
            // StartTest checks.
            JMSManager.getInstance(this, "demo-app", 1).configure(1, 100, false);
        }

        void showAd() {
            JMSManager.getInstance(this, "demo-app", 1).show(this, this);
        }

        public void onOpen() { System.out.println("onOpen"); }

        public void onClose() { System.out.println("onClose"); }

        /**
         * Prints the number of toasts that Robolectric has recorded so far, next to the failure.
         */
        public void onFailed() { System.out.println("onFailed, toasts shown: " + ShadowToast.shownToastCount()); }
    }

    @Test
    public void run() {
        TestSupport.startStandIn();
        // setup drives the activity through onCreate, so getInstance and configure have already
        // run when it returns.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

        // A device runs the service that getInstance started; under Robolectric the example runs it.
        Intent sync = shadowOf(host.getApplication()).getNextStartedService();
        Robolectric.buildService(JMOpen.class, sync).create().startCommand(0, 1);
        // Same wait as TestSupport.start: the service's stored settings can arrive after
        // startCommand returns.
        TestSupport.await(() -> PreferenceUtil.hasShowSettings(host));
        System.out.println("ads synced from the ad server: " + DataStore.getInstance(host).getCount());

        host.showAd();
    }
}
