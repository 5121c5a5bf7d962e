/*
 * Drives the ad screen JMA and its AdCarouselView under Robolectric after a full sync from the
 * local server. The tests cover the page and dot layout, automatic and flung page changes, the
 * SHOW, LAUNCH and CLICK service intents the screen starts, the download and install after a tap,
 * the overlay layout, and the close and exit tags. open fills screen and view, and tearDown
 * destroys the screen. Service intents are only recorded, so tests either drain them with started
 * or run the services by hand.
 */
package com.melraria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.melraria.JMSManager;
import com.melraria.TestSupport;
import com.melraria.net.DownloadType;
import com.melraria.net.JMDown;
import com.melraria.net.JMOpen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<JMA> screen;
    private AdCarouselView view;

    private JMSManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.startStandIn();
        // start runs the sync to completion, so the ads that the screen names are in the store
        // before any test opens it.
        manager = TestSupport.start();
    }

    @After
    public void tearDown() {
        // Every test must assign screen, or this line throws.
        screen.destroy();
    }

    private void open(int mode) {
        screen = Robolectric.buildActivity(JMA.class, TestSupport.screenIntent(mode)).setup();
        // The AdCarouselView is taken as the first child of the activity's content view.
        view = (AdCarouselView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private static Bitmap bitmap(View dot) {
        // Dots are told apart by Bitmap identity: after a page change, the newly active dot holds
        // the same Bitmap instance the first dot held, which assertSame checks.
        return ((BitmapDrawable) ((ImageView) dot).getDrawable()).getBitmap();
    }

    /** The reports and downloads that the screen started, as "ACTION id". */
    private List<String> started() {
        List<String> list = new ArrayList<String>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Each call empties the recorded queue. Only the first extra is read, as the id, and
            // an intent without extras gets none; for example ".net.JMOpen SHOW 101" but
            // ".net.JMOpen LAUNCH".
            String id = intent.getExtras() == null ? "" : " " + intent.getExtras().get(intent.getExtras().keySet().iterator().next());
            list.add(intent.getComponent().getShortClassName() + " " + intent.getAction() + id);
        }
        return list;
    }

    @Test
    public void theScreenShowsOnePagePerAdWithDotsAndImages() {
        open(1);
        ViewFlipper flipper = view.findViewById(2);
        ViewGroup dots = view.findViewById(1);
        // screenIntent names two ads, so there are two pages and two dots; the images with ids 10
        // and 11 arrive later, hence the wait.
        assertEquals(2, flipper.getChildCount());
        assertEquals(2, dots.getChildCount());
        assertNotSame(bitmap(dots.getChildAt(0)), bitmap(dots.getChildAt(1)));
        TestSupport.await(() -> ((ImageView) view.findViewById(10)).getDrawable() != null
                && ((ImageView) view.findViewById(11)).getDrawable() != null);
    }

    @Test
    public void autoScrollAndFlingMoveToTheNextAdAndItsDot() {
        open(1);
        ViewFlipper flipper = view.findViewById(2);
        ViewGroup dots = view.findViewById(1);
        Bitmap active = bitmap(dots.getChildAt(0));

        // No input is sent here: the screen moves to the second page on its own, and the active
        // dot's Bitmap moves with it.
        TestSupport.await(() -> flipper.getDisplayedChild() == 1);
        assertSame(active, bitmap(dots.getChildAt(1)));

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
        MotionEvent right = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 100, 0);
        // With two pages, the next page after the second is the first, so the fling lands on child
        // 0.
        view.onFling(down, right, -1000, 0);
        TestSupport.await(() -> flipper.getDisplayedChild() == 0);
        assertSame(active, bitmap(dots.getChildAt(0)));
    }

    @Test
    public void showIsReportedOncePerAdSeenAndLaunchOnce() {
        open(1);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
        MotionEvent right = MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 100, 0);
        view.onFling(down, right, -1000, 0);
        view.onFling(down, right, -1000, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Opening shows ad 101 and the first fling shows 102. The second fling returns to 101,
        // which is not reported again, and LAUNCH comes only once.
        assertEquals(List.of(".net.JMOpen SHOW 101", ".net.JMOpen LAUNCH", ".net.JMOpen SHOW 102"), started());
    }

    @Test
    public void aTapDownloadsTheAdAndReportsTheClick() {
        open(1);
        // Drains the intents that opening started, so the loop below sees only what the tap
        // starts; the log size taken next is the index of the click's report line.
        started();
        int reports = TestSupport.reports().size();
        view.onSingleTapUp(null);
        List<String> intents = new ArrayList<String>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            intents.add(intent.getComponent().getShortClassName());
            if (intent.getComponent().getClassName().equals(JMDown.class.getName())) {
                // The JMDown intent is run here; every other intent must be a CLICK report, which
                // runs through JMOpen so the server records it.
                Robolectric.buildService(JMDown.class, intent).create().startCommand(0, 1);
            } else {
                assertEquals(DownloadType.CLICK.toString(), intent.getAction());
                Robolectric.buildService(JMOpen.class, intent).create().startCommand(0, 1);
            }
        }
        assertEquals(List.of(".net.JMDown", ".net.JMOpen"), intents);

        File file = new File(app.getExternalFilesDir(null), "app.apk");
        TestSupport.await(() -> file.length() > 0);
        TestSupport.await(() -> TestSupport.reports().size() > reports);
        assertTrue(TestSupport.reports().get(reports).endsWith("type=CLICK&id=101&appId=app-1"));
        Intent[] install = new Intent[1];
        // The one-element array lets the lambda hand back the intent it fetched.
        TestSupport.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(file.getPath(), install[0].getData().getPath());
    }

    @Test
    public void theOverlayShowsItsTitleAndButtons() {
        open(3);
        assertNotNull(view.findViewById(9));
        // In mode 3, the buttons are the fourth child of the view's first child.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) view.getChildAt(0)).getChildAt(3);
        assertEquals(2, buttons.getChildCount());
        assertTrue(buttons.getChildAt(0) instanceof TextView);
    }

    @Test
    public void theCloseTagFinishesTheScreenAndTheExitTagEveryActivityRegistered() {
        open(1);
        View close = view.findViewWithTag(AdCarouselView.decode((8 + (16 + 16 + 16) + (3 + 3 + 3)) / (7 + 7 + 7), "<egmvt"));
        close.performClick();
        assertTrue(screen.get().isFinishing());
        screen.destroy();

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        manager.show(host);  // adds the host to the stack, then fails: no SIM operator here
        open(1);
        View exit = new View(app);
        exit.setTag(JMA.decode("-\";9", (6 + (6 << 2) + (4 + 4 + 4)) / (6 << 2)));
        // onClick gets a bare View that only carries the tag, so the exit action is chosen by the
        // tag and not by which view was clicked.
        view.onClick(exit);
        assertTrue(host.isFinishing());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aScreenWithNoAdsFinishes() {
        // This intent carries no extras, so it names no ads.
        screen = Robolectric.buildActivity(JMA.class, new Intent(app, JMA.class)).setup();
        assertTrue(screen.get().isFinishing());
        assertTrue(started().isEmpty());
    }
}
