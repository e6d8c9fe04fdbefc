/*
 * Checks the remote screen's key pad and the four home-screen widget providers under Robolectric
 * by the commands the device server logs. setUp starts the servers, clears RokuRemoteFragment's
 * static search result and client, and builds a result for the device's HTTP port, which
 * openRemote passes to RokuRemoteActivity. While the remote screen is open, widget taps go out
 * through its connection. With no screen open and no saved device, every widget shows a toast and
 * opens the picker. Once a device is saved, the pad widget sends its key itself, while the other
 * three still open the remote screen. assertLogged compares the whole log as a sorted list and
 * then clears it.
 */
package com.bravevan.roku.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.activities.DialogeRokuListActivity;
import com.bravevan.roku.remote.activities.RokuRemoteActivity;
import com.bravevan.roku.remote.fragments.RokuRemoteFragment;
import com.bravevan.roku.remote.widget.WidgetBottomPannel;
import com.bravevan.roku.remote.widget.WidgetPad;
import com.bravevan.roku.remote.widget.WidgetRemote;
import com.bravevan.roku.remote.widget.WidgetTopPannel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The remote pad and the four home-screen widgets, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteWidgetTest {

    /**
     * Used both as the remote screen's title and as the serial extra the widgets pass on.
     */
    private static final String SERIAL = "SN0001TEST";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private RokuSearchResult device;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // These statics survive between tests; clearing them means widgets see no connection until
        // a test opens the remote screen.
        RokuRemoteFragment.mRsr = null;
        RokuRemoteFragment.rokuClient = null;
        device = new RokuSearchResult(RokuSearchResult.RokuSearchResultCode.OK, "uuid:roku:ecp:" + SERIAL,
                "http://127.0.0.1:" + StandIns.device.httpPort() + "/", 3600);
        // assertLogged requires exactly the expected lines, so commands from earlier tests must be
        // removed.
        StandIns.device.log().clear();
    }

    private AppCompatActivity openRemote() {
        return Robolectric.buildActivity(RokuRemoteActivity.class,
                RokuRemoteActivity.newIntent(ctx, device, SERIAL)).setup().get();
    }

    /** Waits until the device has logged exactly these commands, in any order. */
    private static void assertLogged(String... lines) throws Exception {
        final List<String> log = StandIns.device.log();
        // Waits until at least as many lines have arrived, then sleeps 200 ms so that a late extra
        // command shows up in the comparison rather than in the next test.
        StandIns.waitFor(Arrays.toString(lines), () -> log.size() >= lines.length);
        Thread.sleep(200);
        List<String> got;
        // Copied while holding the list's monitor, so the snapshot does not change while it is
        // being copied.
        synchronized (log) {
            got = new ArrayList<>(log);
        }
        List<String> want = new ArrayList<>(Arrays.asList(lines));
        // Both sides are sorted because separate requests may reach the device in any order;
        // repeated keys, such as the two Play lines, still have to match in count.
        Collections.sort(got);
        Collections.sort(want);
        assertEquals(want, got);
        // Cleared so that a later assertLogged in the same test sees only new commands.
        log.clear();
    }

    @Test
    public void padTapSendsEachKeyAsKeypress() throws Exception {
        AppCompatActivity remote = openRemote();
        assertEquals(SERIAL, remote.getSupportActionBar().getTitle());
        int[] ids = {R.id.upBtn, R.id.downBtn, R.id.leftBtn, R.id.rightBtn, R.id.selectBtn, R.id.backBtn,
                R.id.homeBtn, R.id.rwdBtn, R.id.fwdBtn, R.id.playBtn, R.id.pauseBtn, R.id.replayBtn, R.id.infoBtn};
        for (int id : ids) {
            remote.findViewById(id).performClick();
        }
        // The pause and play buttons both send Play, so keypress/Play is expected twice among the
        // 13 lines.
        assertLogged("keypress/Up", "keypress/Down", "keypress/Left", "keypress/Right", "keypress/Select",
                "keypress/Back", "keypress/Home", "keypress/Rev", "keypress/Fwd", "keypress/Play", "keypress/Play",
                "keypress/InstantReplay", "keypress/Info");
    }

    @Test
    public void padLongPressSendsKeydownAndReleaseKeyup() throws Exception {
        View up = openRemote().findViewById(R.id.upBtn);
        long t = SystemClock.uptimeMillis();
        // A DOWN with no UP, held for one second of main-looper time, counts as a long press and
        // sends keydown; the UP dispatched later sends keyup.
        up.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertLogged("keydown/Up");
        up.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        assertLogged("keyup/Up");
    }

    /** Each widget: provider, layout, its buttons and the key each sends. */
    private static final Object[][] WIDGETS = {
            {WidgetRemote.class, R.layout.widget_remote, new int[]{R.id.widget_back, R.id.widget_infoBtn,
                    R.id.widget_replayBtn, R.id.widget_homeBtn, R.id.widget_selectBtn, R.id.widget_downBtn,
                    R.id.widget_upBtn, R.id.widget_leftBtn, R.id.widget_rightBtn, R.id.widget_rwdBtn,
                    R.id.widget_pauseBtn, R.id.widget_playBtn, R.id.widget_fwdBtn},
                    new String[]{"Back", "Info", "InstantReplay", "Home", "Select", "Down", "Up", "Left", "Right",
                            "Rev", "Play", "Play", "Fwd"}},
            {WidgetPad.class, R.layout.widget_pad, new int[]{R.id.widget_selectBtn, R.id.widget_downBtn,
                    R.id.widget_upBtn, R.id.widget_leftBtn, R.id.widget_rightBtn},
                    new String[]{"Select", "Down", "Up", "Left", "Right"}},
            {WidgetTopPannel.class, R.layout.widget_top_pannel, new int[]{R.id.widget_back, R.id.widget_infoBtn,
                    R.id.widget_replayBtn, R.id.widget_homeBtn},
                    new String[]{"Back", "Info", "InstantReplay", "Home"}},
            {WidgetBottomPannel.class, R.layout.widget_bootom_pannel, new int[]{R.id.widget_down_rwdBtn,
                    R.id.widget_down_pauseBtn, R.id.widget_down_playBtn, R.id.widget_down_fwdBtn},
                    new String[]{"Rev", "Play", "Play", "Fwd"}},
    };

    /** Places each widget on the home screen (its onUpdate binds the layout); their views. */
    @SuppressWarnings("unchecked")
    private View[] placeWidgets() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(ctx));
        View[] views = new View[WIDGETS.length];
        for (int i = 0; i < WIDGETS.length; i++) {
            // The table holds Objects, so column 0 is cast to the provider class (hence the
            // unchecked warning) and column 1 unboxed as the layout.
            int id = manager.createWidget((Class<? extends AppWidgetProvider>) WIDGETS[i][0], (Integer) WIDGETS[i][1]);
            views[i] = manager.getViewFor(id);
        }
        return views;
    }

    /** Taps a placed widget's button: its PendingIntent broadcasts to the provider. */
    private static void tap(View widget, int button) {
        widget.findViewById(button).performClick();
        // Idling the main looper delivers the broadcast, so the provider has run by the time tap
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void widgetsSendTheirKeysThroughTheRemoteScreensConnection() throws Exception {
        View[] widgets = placeWidgets();
        // Opening the remote screen sets up the connection that the widget providers reuse; the
        // activity itself is not needed afterwards.
        openRemote();
        List<String> want = new ArrayList<>();
        for (int i = 0; i < WIDGETS.length; i++) {
            int[] buttons = (int[]) WIDGETS[i][2];
            for (int b = 0; b < buttons.length; b++) {
                tap(widgets[i], buttons[b]);
                want.add("keypress/" + ((String[]) WIDGETS[i][3])[b]);
            }
        }
        // All 26 keypresses (13, 5, 4 and 4 per widget) are compared as one sorted list.
        assertLogged(want.toArray(new String[0]));
    }

    @Test
    public void widgetsWithoutConnectionUseTheSavedDeviceOrAskForOne() throws Exception {
        View[] widgets = placeWidgets();
        for (int i = 0; i < WIDGETS.length; i++) {
            // Reset so that each widget's toast is checked on its own.
            ShadowToast.reset();
            tap(widgets[i], ((int[]) WIDGETS[i][2])[0]);
            assertEquals("Please Select Roku Device...", ShadowToast.getTextOfLatestToast());
            // The provider starts the activity from the application context, so the intent is read
            // from the application's shadow.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(DialogeRokuListActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Remote", next.getStringExtra("fromWhere"));
        }

        StandIns.saveDevice();

        // With a device saved, the pad widget sends Up straight to the device.
        tap(widgets[1], R.id.widget_upBtn);
        assertLogged("keypress/Up");
        // The other three widgets still show the toast, but now open the remote screen with the
        // saved device's serial and location.
        for (int i : new int[]{0, 2, 3}) {
            ShadowToast.reset();
            tap(widgets[i], ((int[]) WIDGETS[i][2])[0]);
            assertEquals("Please Select Roku Device...", ShadowToast.getTextOfLatestToast());
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(RokuRemoteActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(SERIAL, next.getStringExtra(RokuRemoteActivity.EXTRA_ROKU_INFO));
            RokuSearchResult rsr = next.getParcelableExtra(RokuRemoteActivity.EXTRA_ROKU_SEARCH_RESULT);
            assertEquals(device.location, rsr.location);
        }
    }
}
