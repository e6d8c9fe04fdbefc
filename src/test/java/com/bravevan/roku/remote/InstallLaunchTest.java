/*
 * Drives the channel detail screen, the installed-channels list and InstalledAppAdapter under
 * Robolectric, talking over loopback HTTP to the device and store servers that StandIns starts.
 * setUp builds a search result for the device server's port and clears UtilConstant's static
 * search result, channel id and client, and the device's command log. Each test then checks the
 * commands the device logged (such as launch/13, install/3001 or keypress/Select), the intents the
 * screen started, its toasts and which buttons show. tearDown cancels any pending install poll on
 * the shared handler and waits for queued requests, so nothing from one test lands in the next.
 */
package com.bravevan.roku.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.bravevan.remote.tv.RokuAppInfo;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.Utils.UtilConstant;
import com.bravevan.roku.remote.activities.DetailActivity;
import com.bravevan.roku.remote.activities.DialogeRokuListActivity;
import com.bravevan.roku.remote.activities.InstalledAppActivity;
import com.bravevan.roku.remote.activities.RokuRemoteActivity;
import com.bravevan.roku.remote.adapters.InstalledAppAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Installed channels, install and launch against the store and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class InstallLaunchTest {

    private Context app;
    /**
     * Device address passed to the screens as the rsr extra; it is rebuilt in setUp, and one test
     * replaces it with an address no device answers at.
     */
    private RokuSearchResult rsr;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        app = RuntimeEnvironment.getApplication();
        // The location ends with a slash, so commands are appended to it directly: the expected
        // toasts read location plus "install/3002".
        rsr = new RokuSearchResult(RokuSearchResult.RokuSearchResultCode.OK, "uuid:roku:ecp:SN0001TEST",
                "http://127.0.0.1:" + StandIns.device.httpPort() + "/", 3600);
        // These static fields outlive a single test in the same JVM, so a client or channel left
        // by an earlier test could otherwise be reused.
        UtilConstant.rsr = null;
        UtilConstant.channelId = null;
        UtilConstant.rokuClient = null;
        // Tests check the log with contains, so commands from earlier tests must not still be in
        // it.
        StandIns.device.log().clear();
    }

    @After
    public void tearDown() throws Exception {
        // The handler stays null unless an install poll was started; removing
        // DetailActivity.runnable keeps a one-second poll from firing inside the next test.
        if (UtilConstant.handler != null) {
            UtilConstant.handler.removeCallbacks(DetailActivity.runnable);
        }
        StandIns.drainRequests();
    }


    /** Opens a channel's detail as the grids do; installed mode as InstalledAppAdapter does. */
    private DetailActivity detail(String id, boolean installedMode) throws Exception {
        Intent i = new Intent(app, DetailActivity.class);
        // Without these two extras the screen opens in store mode, showing _btn_open instead of
        // _btn_launch.
        if (installedMode) {
            i.putExtra("fromwh", "InstalledApp").putExtra("rsr", rsr);
        }
        return DetailTest.open(id, i);
    }

    private static void waitVisible(View v) throws Exception {
        // Fails the test if the view is not visible within the 15 s that waitFor allows.
        StandIns.waitFor("view visible", () -> v.getVisibility() == View.VISIBLE);
    }

    @Test
    public void installedListOpensDetailInInstalledMode() throws Exception {
        InstalledAppActivity list = Robolectric.buildActivity(InstalledAppActivity.class,
                InstalledAppActivity.newIntent_installedApp(app, rsr, "SN0001TEST")).setup().get();
        RecyclerView grid = list.findViewById(R.id.recycler_installed);
        // 12, 13, 2285 and any channel another test installed
        int apps = StandIns.device.installed().size();
        // At least three rows must be laid out before the first one is clicked; the item count is
        // compared with the installed list read just before, which grows when another test has
        // installed a channel.
        StandIns.waitFor("the device's apps", () -> grid.getAdapter() != null && grid.getChildCount() >= 3);
        assertEquals(apps, grid.getAdapter().getItemCount());
        // Under Robolectric the click only records the intent, which getNextStartedActivity then
        // returns.
        grid.getChildAt(0).performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("InstalledApp", next.getStringExtra("fromwh"));
        assertEquals(rsr.location, ((RokuSearchResult) next.getParcelableExtra("rsr")).location);
        // The recorded intent is built into a real screen to check that installed mode shows
        // launch and quick launch and hides the install button.
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        StandIns.waitFor("the channel", () -> DetailTest.text(d, R.id.app_name).length() > 0);
        assertEquals("Feature Film Hub", DetailTest.text(d, R.id.app_name));
        assertEquals(View.VISIBLE, d.findViewById(R.id._btn_launch).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.quick_launch).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id._btn_open).getVisibility());
    }

    @Test
    public void launchSendsLaunchAndOpensRemote() throws Exception {
        DetailActivity d = detail("13", true);
        d.findViewById(R.id._btn_launch).performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still returns it.
        StandIns.waitFor("the remote", () -> shadowOf(d).peekNextStartedActivity() != null);
        assertTrue(StandIns.device.log().contains("launch/13"));
        Intent remote = shadowOf(d).getNextStartedActivity();
        assertEquals(RokuRemoteActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals(rsr.location, ((RokuSearchResult) remote.getParcelableExtra(
                RokuRemoteActivity.EXTRA_ROKU_SEARCH_RESULT)).location);
        assertEquals("SN0001TEST", remote.getStringExtra(RokuRemoteActivity.EXTRA_ROKU_INFO));
    }

    @Test
    public void launchOfAChannelTheDeviceLacksShowsTheError() throws Exception {
        // The device does not have 5101, so it answers this launch with 404.
        DetailActivity d = detail("5101", true);
        d.findViewById(R.id._btn_launch).performClick();
        StandIns.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast is the command followed by the HTTP status; no remote screen opens and the
        // launch button stays for another try.
        assertEquals("launch/5101 failed: HTTP 404", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(d).getNextStartedActivity());
        assertEquals(View.VISIBLE, d.findViewById(R.id._btn_launch).getVisibility());
    }

    @Test
    public void installConfirmsAndPollsUntilLaunchShows() throws Exception {
        // With a saved device, install goes straight to the device; the last test shows that
        // without one the picker opens instead.
        StandIns.saveDevice();
        DetailActivity d = detail("3001", false);
        // This first tap already sends install/3001 and then reveals the confirm button.
        d.findViewById(R.id._btn_open).performClick();
        View confirm = d.findViewById(R.id._btn_install);
        waitVisible(confirm);
        assertTrue(StandIns.device.log().contains("install/3001"));

        confirm.performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.installing_text).getVisibility());
        View launch = d.findViewById(R.id._btn_launch);
        // Each check advances the main looper by one second so the screen's repeating poll runs,
        // until the launch button appears; then the confirm must have sent Select and the device
        // must list 3001.
        StandIns.waitFor("the launch button", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the 1 s poll
            return launch.getVisibility() == View.VISIBLE;
        });
        assertTrue(StandIns.device.log().contains("keypress/Select"));
        assertTrue(StandIns.device.installed().contains("3001"));
        assertEquals(View.GONE, d.findViewById(R.id.installing_text).getVisibility());
    }

    @Test
    public void leavingTheScreenEndsTheInstallPoll() throws Exception {
        StandIns.saveDevice();
        // Cleared so that the wait below can see the handler being created by the confirm click.
        UtilConstant.handler = null;
        // The screen is built with no intent, so it takes the channel id from this preference;
        // commit writes it synchronously before setup reads it.
        app.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE).edit()
                .putString("Channel_Detail_Id", "3002").commit();
        // The controller is kept so the test can drive pause, stop and destroy.
        ActivityController<DetailActivity> screen = Robolectric.buildActivity(DetailActivity.class).setup();
        DetailActivity d = screen.get();
        waitVisible(d.findViewById(R.id._btn_open));
        d.findViewById(R.id._btn_open).performClick();
        waitVisible(d.findViewById(R.id._btn_install));
        d.findViewById(R.id._btn_install).performClick();
        StandIns.waitFor("the poll", () -> UtilConstant.handler != null);
        assertTrue(UtilConstant.handler.hasCallbacks(DetailActivity.runnable));
        // Destroying the screen must take the runnable off the static handler, which outlives the
        // screen.
        screen.pause().stop().destroy();
        assertFalse(UtilConstant.handler.hasCallbacks(DetailActivity.runnable));
    }

    @Test
    public void installAndLaunchWithoutAnAnswerComeBackForAnotherTry() throws Exception {
        // No device answers at this address, as the expected toasts confirm.
        String nobody = "http://127.0.0.1:9/";
        StandIns.saveDevice(nobody);
        DetailActivity d = detail("3002", false);
        d.findViewById(R.id._btn_open).performClick();
        // The install button showing again with the small progress hidden means the screen has
        // recovered for another try.
        waitVisible(d.findViewById(R.id._btn_open));
        assertEquals(View.GONE, d.findViewById(R.id.progressdetail_small).getVisibility());
        assertEquals(nobody + "install/3002: no answer from the device", ShadowToast.getTextOfLatestToast());

        // Same uuid, new location: installed mode takes the device from the rsr extra, so the
        // launch goes to the address that does not answer.
        rsr = new RokuSearchResult(RokuSearchResult.RokuSearchResultCode.OK, rsr.uuid, nobody, 3600);
        d = detail("13", true);
        d.findViewById(R.id._btn_launch).performClick();
        waitVisible(d.findViewById(R.id._btn_launch));
        assertEquals(View.GONE, d.findViewById(R.id.progressdetail_small).getVisibility());
        assertEquals(nobody + "launch/13: no answer from the device", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uncheckingARowDropsItsOwnChannelFromTheSelection() {
        // array is static and shared across adapters and tests, so it is emptied first.
        InstalledAppAdapter.array.clear();
        InstalledAppAdapter adapter = new InstalledAppAdapter(app, List.of(
                new RokuAppInfo("12", "Movies", rsr.location + "query/icon/12"),
                new RokuAppInfo("13", "Music", rsr.location + "query/icon/13")), rsr, true);
        CheckBox[] boxes = new CheckBox[2];
        for (int i = 0; i < 2; i++) {
            // Rows are created and bound by hand on a bare FrameLayout to reach each row's check
            // box without a RecyclerView.
            InstalledAppAdapter.MoreAppViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
            adapter.onBindViewHolder(row, i);
            boxes[i] = row.itemView.findViewById(R.id.check_box);
        }
        // Checking row 1 then row 0 gives the selection [13, 12]; unchecking row 1 must leave
        // [12], so the removal goes by the row's channel and not by its position, which would drop
        // 12.
        boxes[1].setChecked(true);
        boxes[0].setChecked(true);
        boxes[1].setChecked(false);
        assertEquals(1, InstalledAppAdapter.array.size());
        assertEquals(12, InstalledAppAdapter.array.get(0).getChannelId());
    }

    @Test
    public void installWithoutDeviceOpensPickerAndOfInstalledChannelShowsLaunch() throws Exception {
        // With no device saved, install opens the picker, passing the action and channel id as
        // extras.
        DetailActivity d = detail("12", false);
        d.findViewById(R.id._btn_open).performClick();
        Intent picker = shadowOf(d).getNextStartedActivity();
        assertEquals(DialogeRokuListActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Install", picker.getStringExtra("fromWhere"));
        assertEquals("12", picker.getStringExtra("channelID"));

        // After saving, the same button sends install/12; because 12 is already on the device, the
        // screen shows launch and the already-installed toast.
        StandIns.saveDevice();
        d.findViewById(R.id._btn_open).performClick();
        waitVisible(d.findViewById(R.id._btn_launch));
        assertTrue(StandIns.device.log().contains("install/12"));
        assertEquals("This Channel has been installed already..", ShadowToast.getTextOfLatestToast());
    }
}
