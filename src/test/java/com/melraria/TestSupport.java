/*
 * Shared setup for the Robolectric tests. startStandIn launches stubs/AdServer.java once per JVM
 * as a separate java process and then polls its port. reset clears static singletons through
 * reflection. start replays what a host app does: getInstance, then the JMOpen service it asked
 * for, which the test runs by hand because Robolectric only records started services. await drives
 * the main looper while background work finishes.
 */
package com.melraria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.melraria.data.AppInfo;
import com.melraria.data.DataStore;
import com.melraria.net.JMOpen;
import com.melraria.ui.AdCarouselView;
import com.melraria.ui.JMA;
import com.melraria.utils.ActivityStack;
import com.melraria.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: the ad server stand-in, fresh singletons, and the start as a host app makes it. */
public final class TestSupport {

    /**
     * Static, so test classes in the same JVM share one process: only the first caller launches
     * it, and the shutdown hook kills it at exit.
     */
    private static Process standIn;

    /** Starts the stand-in as the README does (once) and waits until it answers. */
    public static synchronized void startStandIn() {
        if (standIn == null) {
            try {
                standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java")
                        .redirectErrorStream(true).redirectOutput(new File("target/stand-in.log")).start();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
        }
        // Runs on every call, not only after a launch: it retries a connection until one is
        // accepted, and if nothing listens within ten seconds, await fails the test.
        await(() -> {
            try (Socket socket = new Socket("127.0.0.1", 18080)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /** Drops the singletons that an earlier test's application left behind. */
    public static void reset() throws Exception {
        // Each row holds a class, a static field name and the value to set; a renamed field throws
        // NoSuchFieldException and fails setUp. The static flag launched is cleared along with the
        // singletons.
        Object[][] fields = {{JMSManager.class, "instance", null}, {DataStore.class, "instance", null},
                {ActivityStack.class, "instance", null}, {JMA.class, "instance", null},
                {AdCarouselView.class, "launched", false}};
        for (Object[] field : fields) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
    }

    /** getInstance as a host app calls it, then the service it starts, until the config is stored. */
    public static JMSManager start() {
        Application app = RuntimeEnvironment.getApplication();
        JMSManager manager = JMSManager.getInstance(app, "app-1", 7);
        // getInstance must have called startService for JMOpen; otherwise this intent is null and
        // the next line throws.
        Intent intent = shadowOf(app).getNextStartedService();
        assertTrue(intent.getComponent().getClassName().equals(JMOpen.class.getName()));
        // Robolectric does not run the service, so it is created here and given one start with
        // flags 0 and startId 1.
        Robolectric.buildService(JMOpen.class, intent).create().startCommand(0, 1);
        // The stored config can arrive after startCommand returns, so start returns only once the
        // show settings exist.
        await(() -> PreferenceUtil.hasShowSettings(app));
        return manager;
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any looper work, so one that already holds returns at
        // once; otherwise each round runs the queued main-thread tasks, then sleeps 50 ms so that
        // other threads can progress.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The lines that the stand-in has recorded. */
    public static List<String> reports() {
        Path log = Paths.get("stubs", "reports.log");
        try {
            // A missing log gives an empty list. The server appends to this file across runs, so
            // callers compare sizes taken before and after.
            return Files.exists(log) ? Files.readAllLines(log) : new ArrayList<String>();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent that the screen reads, its extras under the view's own calls. */
    public static Intent screenIntent(int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JMA.class);
        // The keys are computed by AppInfo.decode and JMSManager.replace at run time rather than
        // written out, so they change whenever those helpers do.
        intent.putExtra(AppInfo.decode("`8n-`\"x", (23 + (23 << 2) + (4 + 4)) / (5 << 2), 68),
                new String[] {"Red square", "Blue square"});
        intent.putExtra(JMSManager.replace((21 * 17 + (4 << 2)) / (21 << 2), 117, "<#%>"), mode);
        return intent;
    }
}
