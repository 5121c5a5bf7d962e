/*
 * Checks, under Robolectric and against the local ad server, what JMSManager and its sync leave
 * behind: the ads in DataStore, the central-control values read through PreferenceUtil, and the
 * "jms" preferences that the configure calls write. setUp gives each test fresh singletons and a
 * running server, and most tests then go through TestSupport.start, which runs the sync service
 * and waits until the show settings are stored.
 */
package com.melraria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.melraria.data.AppInfo;
import com.melraria.data.DataStore;
import com.melraria.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // reset must come first, so that the getInstance calls below build instances on this
        // test's Application instead of reusing ones bound to an earlier test's.
        TestSupport.reset();
        TestSupport.startStandIn();
    }

    @Test
    public void startSyncsTheConfigAndAdsFromTheServer() {
        TestSupport.start();

        // The expected numbers are the ones the server's stubs/config.json serves, so editing that
        // file changes them.
        assertEquals(3, DataStore.getInstance(app).getCount());
        assertTrue(PreferenceUtil.isControlEnabled(app));
        assertTrue(PreferenceUtil.isShowEnabled(app));
        assertEquals(3600000L, PreferenceUtil.getShowInterval(app));
        assertEquals("app", PreferenceUtil.getRecordType(app));
        assertEquals(3, PreferenceUtil.getNetworkType(app));
    }

    @Test
    public void configureAndConfigureOptionsPersist() {
        JMSManager manager = JMSManager.getInstance(app, "app-1", 7);
        manager.configure(3, 9, true);
        manager.configureOptions(true, true, 5, true, false, true);

        SharedPreferences preferences = app.getSharedPreferences("jms", Context.MODE_PRIVATE);
        // Each read uses a default opposite to the expected value (0 for the ints, true for
        // enlarge, false for the other flags), so an assertion can pass only if the key was
        // actually written.
        assertEquals(3, preferences.getInt("startSerial", 0));
        assertEquals(9, preferences.getInt("endSerial", 0));
        assertTrue(preferences.getBoolean("closeExitDialog", false));
        assertTrue(preferences.getBoolean("adScreen", false));
        assertEquals(5, preferences.getInt("showTime", 0));
        assertFalse(preferences.getBoolean("enlarge", true));
        assertTrue(preferences.getBoolean("useCache", false));
        assertTrue(PreferenceUtil.isHttps(app));
        assertTrue(PreferenceUtil.isAutoClose(app));
    }

    @Test
    public void debugSetsTheShowInterval() {
        JMSManager manager = TestSupport.start();
        // debug runs after start has stored the synced interval, so the assertion shows that debug
        // replaces that value.
        manager.debug(5000);
        assertEquals(5000L, PreferenceUtil.getShowInterval(app));
    }

    @Test
    public void storeFindsAdsByTypeAndByNamesInTheirOrder() {
        TestSupport.start();
        DataStore store = DataStore.getInstance(app);

        List<AppInfo> apps = store.query("app");
        assertEquals(2, apps.size());
        assertEquals("101", apps.get(0).getIdentifier());
        assertEquals("102", apps.get(1).getIdentifier());

        // Results follow the order of the names asked for and skip names with no ad: "Green
        // square" gives 103, "missing" gives nothing, and "Red square" gives 101.
        List<AppInfo> named = store.getAppsByNames(new String[] {"Green square", "missing", "Red square"});
        assertEquals(2, named.size());
        assertEquals("103", named.get(0).getIdentifier());
        assertEquals("101", named.get(1).getIdentifier());
    }

    @Test
    public void replaceGivesTheTextBackWithTheSameOffsetAndStep() {
        // Applying replace twice with the same two numbers must return the input, so replace is
        // its own inverse for those arguments.
        assertEquals("any text", JMSManager.replace(4, 117, JMSManager.replace(4, 117, "any text")));
    }
}
