package com.melraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.melraria.ui.JMA;
import com.melraria.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    private final JMSManager.CallbackListener listener = new JMSManager.CallbackListener() {
        public void onOpen() { events.add("open"); }
        public void onClose() { events.add("close"); }
        public void onFailed() { events.add("failed"); }
    };
    private Activity host;
    private JMSManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        manager = JMSManager.getInstance(app, "app-1", 7);
    }

    private void passChecks() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("Operator");
        PreferenceUtil.setConfig(app, true, true, 3600000, "app", 3);
    }

    /** Each check before the service lookup: its toast (or none), then onFailed once. */
    private void assertFails(int toasts) {
        manager.show(host, listener);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(List.of("failed"), events);
        assertNull(JMSManager.getListener());
        events.clear();
    }

    @Test
    public void eachCheckGivesItsToastAndOnFailed() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFails(1);
        shadowOf(connectivity).setActiveNetworkInfo(connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI));

        assertFails(2);  // no SIM operator
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("Operator");
        assertFails(3);  // no show settings yet
        PreferenceUtil.setConfig(app, true, false, 3600000, "app", 3);
        assertFails(4);  // show switched off
    }

    @Test
    public void aNextShowTimeInsideTodayOrTomorrowFails() {
        passChecks();
        long next = System.currentTimeMillis() + 3600000;
        PreferenceUtil.setNextShowTime(app, next);
        assertFails(0);
        assertEquals(next, PreferenceUtil.getNextShowTime(app));
    }

    @Test
    public void showReachesTheServiceLookupWithTheNextShowTimePulledBackToNow() {
        passChecks();
        PreferenceUtil.setNextShowTime(app, System.currentTimeMillis() + 3 * 24 * 3600000L);
        long before = System.currentTimeMillis();

        // The system service is asked for by a hidden name; with no working decoder none is found.
        assertThrows(NullPointerException.class, () -> manager.show(host, listener));

        long next = PreferenceUtil.getNextShowTime(app);
        assertTrue(next >= before && next <= System.currentTimeMillis());
        assertTrue(events.isEmpty());
        assertEquals(listener, JMSManager.getListener());
    }

    @Test
    public void closeWithoutAScreenSendsOnClose() {
        passChecks();
        assertThrows(NullPointerException.class, () -> manager.showOverlay(host, listener));
        manager.close();
        assertEquals(List.of("close"), events);
        assertNull(JMSManager.getListener());
    }

    @Test
    public void theScreenSendsOnOpenAndOnCloseAndCloseFinishesIt() {
        TestSupport.startStandIn();
        TestSupport.start();
        passChecks();
        assertThrows(NullPointerException.class, () -> manager.show(host, listener));
        ActivityController<JMA> screen = Robolectric.buildActivity(JMA.class, TestSupport.screenIntent(1)).setup();
        assertEquals(List.of("open"), events);
        screen.destroy();
        assertEquals(List.of("open", "close"), events);

        assertThrows(NullPointerException.class, () -> manager.show(host, listener));
        screen = Robolectric.buildActivity(JMA.class, TestSupport.screenIntent(1)).setup();
        manager.close();
        assertTrue(screen.get().isFinishing());
        screen.destroy();
        assertEquals(List.of("open", "close", "open"), events);
    }
}
