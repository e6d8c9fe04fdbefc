/*
 * Exercises the quick-launch heads from end to end: a channel's detail screen starts
 * ChatHeadService, which adds heads through its static chatHeadManager, and tapping a head opens a
 * panel whose buttons send requests to the device server, checked through that server's request
 * log. The test plays the host's part itself: setUp builds the service without creating it and
 * registers its binder for bindService, and startService creates it once, tracked by the created
 * flag. Static state is reset in each setUp, so head keys start at "1" and the log holds only this
 * test's requests. Many checks poll through StandIns.waitFor instead of asserting at once.
 */
package com.bravevan.roku.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.activities.DetailActivity;
import com.bravevan.roku.remote.activities.DialogeRokuListActivity;
import com.bravevan.roku.remote.activities.InstalledAppActivity;
import com.bravevan.roku.remote.activities.SaveForSCActivity;
import com.bravevan.roku.remote.database.DataBaseHelper;
import com.bravevan.standin.DeviceServer;
import com.example.mylibrary.ui.ChatHead;
import com.example.mylibrary.ui.MaximizedArrangement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.DatagramSocket;
import java.util.List;

/** Quick-launch heads against the store and device stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {
    /**
     * The same uuid that the saved device ends up with, as the save-flow test asserts.
     */
    private static final String UUID = "uuid:roku:ecp:SN0001TEST";
    private Application app;
    private ServiceController<ChatHeadService> controller;
    private ChatHeadService service;
    /**
     * True once controller.create() has run, so the service is created at most once per test.
     */
    private boolean created;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.wifi(true);
        // Overlay permission is granted by default; the permission-flow tests turn it off
        // themselves.
        ShadowSettings.setCanDrawOverlays(true);
        // The identifier is static, so it is reset for the first head of each test to get key "1".
        ChatHeadService.chatHeadIdentifier = 0;
        app = RuntimeEnvironment.getApplication();
        // The host's part of bindService: DetailActivity's connection gets the service's binder.
        Intent intent = new Intent(app, ChatHeadService.class);
        controller = Robolectric.buildService(ChatHeadService.class, intent);
        service = controller.get();
        created = false;
        // Robolectric does not connect bindService on its own; onBind is called here on the
        // service before it is created.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ChatHeadService.class), service.onBind(intent));
        // Cleared so waitForLog only matches requests made during this test.
        StandIns.device.log().clear();
    }

    @After
    public void drainRequests() throws Exception {
        StandIns.drainRequests();
    }

    @Test
    public void quickLaunchAddsHeadWhosePanelDrivesTheDevice() throws Exception {
        StandIns.saveDevice();
        quickLaunch(openDetail("12"));
        List<ChatHead<String>> heads = heads();
        assertNotNull(heads.get(0).getDrawable());
        // The head's channel is stored under key "1", the first identifier after the reset.
        assertEquals("Feature Film Hub", new DataBaseHelper(app).GetQuickLaunchChannel("1").getName());

        View panel = openPanel(heads.get(0), "Feature Film Hub");
        // Tapping a head while minimized switches the manager to the maximized arrangement.
        assertTrue(ChatHeadService.chatHeadManager.getActiveArrangement() instanceof MaximizedArrangement);
        assertEquals("Hubline Media", text(panel, R.id.app_developer_service));
        assertEquals("SN0001TEST", text(panel, R.id.device_id_service));
        panel.findViewById(R.id._btn_launch_service).performClick();
        waitForLog("launch/12");
        panel.findViewById(R.id.selectBtn).performClick();
        waitForLog("keypress/Select");
    }

    @Test
    public void panelMessagesForNoSavedMatchNoDeviceAndNoWifi() throws Exception {
        StandIns.saveDevice();
        controller.create();
        // The uuid differs from the saved device's, so the panel reports that no saved device
        // matches.
        ChatHeadService.addChatHead(service, "Other", "Dev", png(), "uuid:roku:ecp:SN9999OTHER", 13);
        heads().get(0).performClick();
        final View panel = panel();
        waitForMessage(panel, R.string.nosavedrokudevice);

        // A UDP socket on a free port that never answers; pointing the discovery address property
        // at it makes the next search find no device.
        try (DatagramSocket silent = new DatagramSocket(0)) {
            System.setProperty("roku.discovery.address", "127.0.0.1:" + silent.getLocalPort());
            // Minimizing then maximizing again makes the panel run its check anew.
            service.toggleArrangement();
            service.toggleArrangement();
            waitForMessage(panel, R.string.noRokudevice);
        } finally {
            // Runs even when the wait fails, after the silent socket has been closed.
            StandIns.start();
        }

        StandIns.wifi(false);
        service.toggleArrangement();
        service.toggleArrangement();
        waitForMessage(panel, R.string.nowifi);
    }

    @Test
    public void withoutSavedDeviceQuickLaunchSavesTheDeviceAndAddsHead() throws Exception {
        // Without overlay permission, quick launch first asks for it.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No device is saved, so the installed button opens the picker.
        home.findViewById(R.id.installApp_base).performClick();
        DialogeRokuListActivity picker = Robolectric.buildActivity(DialogeRokuListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        chooseAndSave(picker);
        InstalledAppActivity apps = Robolectric.buildActivity(InstalledAppActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        final RecyclerView grid = apps.findViewById(R.id.recycler_installed);
        StandIns.waitFor("the device's apps", () -> grid.getChildCount() >= 3);
        grid.getChildAt(0).performClick();
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                shadowOf(apps).getNextStartedActivity()).setup().get();
        StandIns.waitFor("the channel", () -> detail.findViewById(R.id.quick_launch).getVisibility() == View.VISIBLE);

        detail.findViewById(R.id.quick_launch).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // The result is cancelled, yet the permission is now on, so the flow goes on; the screen
        // goes by the permission and not the result code.
        shadowOf(detail).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        startService();
        // Besides starting the service, quick launch opens the save screen, as no saved device yet
        // matches.
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(SaveForSCActivity.class.getName(), next.getComponent().getClassName());
        SaveForSCActivity save = Robolectric.buildActivity(SaveForSCActivity.class, next).setup().get();
        chooseAndSave(save);
        // The head appears only after a device has been chosen on the save screen.
        StandIns.waitFor("the head", () -> heads().size() == 1);
        assertEquals(UUID, new DataBaseHelper(app).getSavedDevice().uuid);
        assertEquals("Feature Film Hub", new DataBaseHelper(app).GetQuickLaunchChannel("1").getName());
        // A second save of the same device is refused with a toast.
        save.findViewById(R.id.save_btn).performClick();
        assertEquals("This device is already saved", ShadowToast.getTextOfLatestToast());

        View panel = openPanel(heads().get(0), "Feature Film Hub");
        panel.findViewById(R.id._btn_launch_service).performClick();
        waitForLog("launch/12");
    }

    /** Chooses the one device on a device list screen and taps Save, which closes the screen. */
    private static void chooseAndSave(Activity screen) throws Exception {
        final RecyclerView list = screen.findViewById(R.id.list_view1);
        // Exactly one row is expected: the device server is the only device found.
        StandIns.waitFor("the device list", () -> list.getAdapter() != null && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.roku_radio).performClick();
        screen.findViewById(R.id.save_btn).performClick();
        // Save is expected to close the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void hintAsksForOverlayPermissionThenAddsHead() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        StandIns.saveDevice();
        DetailActivity detail = openDetail("12");
        // The hint shows while overlay permission is missing.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.relative_hint).getVisibility());
        detail.findViewById(R.id.hint_frame).performClick();
        assertEquals(View.GONE, detail.findViewById(R.id.relative_hint).getVisibility());
        ShadowActivity shadow = shadowOf(detail);
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // Both requests for the permission use request code 1234.
        assertEquals(1234, asked.requestCode);

        // A refusal shows a "Permission Required" dialog whose positive button asks again.
        shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Permission Required", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's click work is posted, so the main looper is run before the next request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        asked = shadow.getNextStartedActivityForResult();
        assertEquals(1234, asked.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        shadow.receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        startService();
        StandIns.waitFor("the head", () -> heads().size() == 1);

        DetailActivity again = openDetail("12");
        // The hint stays hidden on a later detail screen once it has been dismissed.
        assertEquals(View.GONE, again.findViewById(R.id.relative_hint).getVisibility());
    }

    @Test
    public void reopenedFirstHeadShowsAndDrivesFirstChannel() throws Exception {
        StandIns.saveDevice();
        quickLaunch(openDetail("12"));
        List<ChatHead<String>> heads = heads();
        openPanel(heads.get(0), "Feature Film Hub");
        // Minimized before the second quick launch, so the next tap on a head maximizes again.
        service.minimize();
        quickLaunch(openDetail("13"));
        // heads is an unmodifiable view of the live list, so the head added second is already at
        // index 1.
        openPanel(heads.get(1), "Classic Screen Vault");
        // Tapping the other head while maximized selects it and switches the panel back to the
        // first channel.
        heads.get(0).performClick();
        View panel = panel();
        assertEquals("Feature Film Hub", text(panel, R.id.app_name_service));
        panel.findViewById(R.id._btn_launch_service).performClick();
        waitForLog("launch/12");
        // The reopened panel checks the device again first; its pad answers once that has bound it.
        final View up = panel.findViewById(R.id.upBtn);
        // Up is tapped again at most every 300 ms until the device logs it, since the first taps
        // can come before the panel's check ends.
        final long[] next = {0};
        StandIns.waitFor("keypress/Up", () -> {
            if (System.currentTimeMillis() > next[0]) {
                up.performClick();
                next[0] = System.currentTimeMillis() + 300;
            }
            return StandIns.device.log().contains("keypress/Up");
        });
    }

    @Test
    public void dismissedHeadsDeleteTheirOwnRecords() throws Exception {
        // Created directly, without a quick launch; the service must post a foreground
        // notification with a small icon.
        controller.create();
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
        ChatHeadService.addChatHead(service, "First", "Dev", png(), UUID, 12);
        ChatHeadService.addChatHead(service, "Second", "Dev", png(), UUID, 13);
        // The first tap maximizes; the second, on the selected head, minimizes again.
        heads().get(0).performClick();
        heads().get(0).performClick();
        DataBaseHelper db = new DataBaseHelper(app);
        // Removing head "1" deletes only that head's record; head "2"'s record stays.
        ChatHeadService.chatHeadManager.removeChatHead("1", true);
        assertNull(db.GetQuickLaunchChannel("1"));
        assertEquals("Second", db.GetQuickLaunchChannel("2").getName());
        // Removing all heads deletes the remaining record as well.
        service.removeAllChatHeads();
        assertNull(db.GetQuickLaunchChannel("2"));
    }

    @Test
    public void padKeysGoToTheSavedDeviceAmongOthers() throws Exception {
        StandIns.saveDevice();
        // A second device server answers discovery next to the saved one, so the pad must pick the
        // saved device by its id.
        DeviceServer other = new DeviceServer("SN0002TEST", "Roku 2", "4210X");
        other.start();
        try (DatagramSocket network = StandIns.network(StandIns.answer(StandIns.device, "SN0001TEST"),
                StandIns.answer(other, "SN0002TEST"))) {
            controller.create();
            ChatHeadService.addChatHead(service, "Feature Film Hub", "Hubline Media", png(), UUID, 12);
            View panel = openPanel(heads().get(0), "Feature Film Hub");
            panel.findViewById(R.id.selectBtn).performClick();
            waitForLog("keypress/Select");
            // The other device received nothing at all.
            assertTrue(other.log().isEmpty());
        } finally {
            other.stop();
            // StandIns is started again after the other server stops.
            StandIns.start();
        }
    }

    @Test
    public void reopenedOlderPanelRunsItsOwnCheckAndTakesALateAnswer() throws Exception {
        StandIns.saveDevice();
        controller.create();
        ChatHeadService.addChatHead(service, "First", "Dev", png(), UUID, 12);
        ChatHeadService.addChatHead(service, "Second", "Dev", png(), UUID, 13);
        // The expected name shows the newer head is selected after the service adds both, so the
        // first maximize opens "Second"'s panel.
        final View older = openPanel(heads().get(0), "Second");
        openPanel(heads().get(0), "First");
        heads().get(1).performClick();
        // Reselecting "Second" reattaches the very same panel view, so older can be watched across
        // the switch.
        assertSame(older, panel());
        // One main-thread task at a time, so the panel is seen between the search and the answer.
        long end = System.currentTimeMillis() + 15000;
        // Runs main-thread tasks one at a time, sleeping when none is queued, until the channel
        // details hide, which marks the search as started; it gives up after 15 seconds.
        while (older.findViewById(R.id.linear_channel_detail_service).getVisibility() != View.GONE) {
            assertTrue("timed out waiting for the search", System.currentTimeMillis() < end);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The progress view shows that the search is still running.
        assertEquals(View.VISIBLE, older.findViewById(R.id.progress_services).getVisibility());

        // The panel is checked again without Wi-Fi before the device's answer arrives.
        StandIns.wifi(false);
        service.toggleArrangement();
        service.toggleArrangement();
        // With Wi-Fi off, the new check shows the no-Wi-Fi message at once.
        assertEquals(app.getString(R.string.nowifi), text(older, R.id.nowifi));
        // The earlier search's late answer still fills in "Second"'s details on the same panel.
        openPanelDetails(older, "Second");
    }

    private DetailActivity openDetail(String id) throws Exception {
        // The detail screen is given its channel id through this preference, committed before the
        // screen is built.
        app.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE).edit()
                .putString("Channel_Detail_Id", id).commit();
        Intent intent = new Intent(app, DetailActivity.class).putExtra("fromwh", "InstalledApp")
                .putExtra("rsr", new RokuSearchResult(RokuSearchResult.RokuSearchResultCode.OK, UUID,
                        "http://127.0.0.1:" + StandIns.device.httpPort() + "/", 3600));
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // quick_launch becomes visible only once the channel has loaded.
        StandIns.waitFor("the channel", () -> detail.findViewById(R.id.quick_launch).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Taps quick launch and waits for its head (the service is created by the first call). */
    private void quickLaunch(DetailActivity detail) throws Exception {
        // Before the service has been created, the count is taken as zero instead of reading
        // heads().
        final int before = created ? heads().size() : 0;
        detail.findViewById(R.id.quick_launch).performClick();
        startService();
        StandIns.waitFor("the head", () -> heads().size() == before + 1);
    }

    /** The host's part: the started service is created once, as the system would. */
    private void startService() {
        // Every quick launch must have started ChatHeadService; later starts reuse the created
        // service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ChatHeadService.class.getName(), started.getComponent().getClassName());
        if (!created) {
            controller.create();
            created = true;
        }
    }

    private View openPanel(ChatHead<String> head, final String name) throws Exception {
        head.performClick();
        return openPanelDetails(panel(), name);
    }

    private static View openPanelDetails(final View panel, final String name) throws Exception {
        StandIns.waitFor(name, () -> name.equals(text(panel, R.id.app_name_service))
                && panel.findViewById(R.id.linear_channel_detail_service).getVisibility() == View.VISIBLE);
        return panel;
    }

    private void waitForMessage(final View panel, int message) throws Exception {
        final String wanted = app.getString(message);
        StandIns.waitFor(wanted, () -> wanted.equals(text(panel, R.id.nowifi))
                && panel.findViewById(R.id.nowifi_linear).getVisibility() == View.VISIBLE);
    }

    private static List<ChatHead<String>> heads() {
        return ChatHeadService.chatHeadManager.getChatHeads();
    }

    private static View panel() {
        // The adapter's panel is the panel container's first child; it is null while nothing is
        // attached.
        return ChatHeadService.chatHeadManager.getPanelContainer().getChildAt(0);
    }

    private void waitForLog(final String line) throws Exception {
        StandIns.waitFor(line, () -> StandIns.device.log().contains(line));
    }

    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 bitmap encoded as PNG bytes gives added heads a decodable image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
