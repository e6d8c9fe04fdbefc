/*
 * Covers finding a device on the local network, listing and saving it, the picker screen's routes
 * to the remote, installed-channel and install flows, and each outcome of the device control
 * client. setUp starts StandIns with Wi-Fi on, derives the device's HTTP location from its port,
 * and clears the two static fields of RokuRemoteFragment that the remote test reads. List-based
 * tests wait for rows through list(), which forces layout so the rows exist. They then pick the
 * first row's radio button and press Save. Saved state is checked in two places: the
 * DataBaseHelper database and the "Roku_Shared_Pref" preferences.
 */
package com.bravevan.roku.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuKey;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.remote.tv.http.RokuHttpResponse;
import com.bravevan.roku.remote.activities.DetailActivity;
import com.bravevan.roku.remote.activities.DialogeRokuListActivity;
import com.bravevan.roku.remote.activities.InstalledAppActivity;
import com.bravevan.roku.remote.activities.RokuDeviceListActivity;
import com.bravevan.roku.remote.activities.RokuRemoteActivity;
import com.bravevan.roku.remote.activities.SaveForSCActivity;
import com.bravevan.roku.remote.adapters.RokuDevicesRecyclerAdapter;
import com.bravevan.roku.remote.database.DataBaseHelper;
import com.bravevan.roku.remote.fragments.RokuRemoteFragment;
import com.bravevan.roku.remote.models.RokuInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

/** Discovery, the device list and its Save, the picker's routes, the client's outcomes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The device's serial; row labels show it bare, and UUIDs are this serial behind the
     * "uuid:roku:ecp:" prefix.
     */
    private static final String SERIAL = "SN0001TEST";
    /** A catalogue channel the device lacks; no other test installs it. */
    private static final String INSTALL_ID = "5302";

    private final Context ctx = RuntimeEnvironment.getApplication();
    private String location;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.wifi(true);
        location = "http://127.0.0.1:" + StandIns.device.httpPort() + "/";
        // These statics survive between tests, so they are cleared; this way the remote test sees
        // only the device chosen in that test.
        RokuRemoteFragment.mRsr = null;
        RokuRemoteFragment.rokuClient = null;
    }

    @After
    public void drainRequests() throws Exception {
        StandIns.drainRequests();
    }

    private SharedPreferences prefs() {
        return ctx.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE);
    }

    /** Waits for the found devices' rows, laid out. */
    private static RecyclerView list(Activity activity) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.list_view1);
        StandIns.waitFor("the device list", () -> {
            View decor = activity.getWindow().getDecorView();
            // Each poll measures and lays out the whole window at a fixed 1080 by 1920, because a
            // RecyclerView creates child rows only during layout.
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            return list.getChildCount() > 0;
        });
        return list;
    }

    private static void choose(RecyclerView list) {
        // Selects the first row through its radio button; tests call this only after list() has
        // confirmed a row exists.
        list.getChildAt(0).findViewById(R.id.roku_radio).performClick();
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yields null unless the latest dialog is a showing AlertDialog, so callers that poll can
        // compare titles without a null check.
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString() : null;
    }

    @Test
    public void deviceListDiscoversListsAndSavesTheDevice() throws Exception {
        RokuDeviceListActivity screen = Robolectric.buildActivity(RokuDeviceListActivity.class).setup().get();
        RecyclerView list = list(screen);

        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("Roku 3", ((TextView) row.findViewById(R.id.roku_modelName)).getText().toString());
        assertEquals("4200X", ((TextView) row.findViewById(R.id.roku_modelNumber)).getText().toString());
        assertEquals(SERIAL, ((TextView) row.findViewById(R.id.roku_location)).getText().toString());
        // The thumbnail must come from the roku3 drawable resource, matching the model name "Roku
        // 3".
        assertEquals(R.drawable.roku3, shadowOf(((ImageView) row.findViewById(R.id.thumbnail)).getDrawable())
                .getCreatedFromResId());

        choose(list);
        screen.findViewById(R.id.save_btn).performClick();

        RokuSearchResult saved = new DataBaseHelper(ctx).getSavedDevice();
        // The database keeps the HTTP location and the prefixed UUID, while the preferences keep
        // the bare serial, position 0 and the saved flag.
        assertEquals(location, saved.location);
        assertEquals("uuid:roku:ecp:" + SERIAL, saved.uuid);
        assertTrue(prefs().getBoolean("Selected_SAVED", false));
        assertEquals(0, prefs().getInt("Selected_Position", -1));
        assertEquals(SERIAL, prefs().getString("Selected_UUID", null));
    }

    @Test
    public void upgradedDatabaseStillSavesTheDevice() {
        DataBaseHelper helper = new DataBaseHelper(ctx);
        // Runs the upgrade from version 1 to 2 on the live database, then checks that saving and
        // reading back the device still works.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        StandIns.saveDevice();
        assertEquals(location, new DataBaseHelper(ctx).getSavedDevice().location);
    }

    @Test
    public void aDeviceThatDoesNotAnswerIsLeftOutOfEachList() throws Exception {
        // Discovery is answered with two entries: one at an address that does not answer, with
        // serial SN0009GONE, and the working device; the socket is closed when the block ends.
        try (DatagramSocket network = StandIns.network("http://127.0.0.1:9/ uuid:roku:ecp:SN0009GONE",
                StandIns.answer(StandIns.device, SERIAL))) {
            for (Class<? extends Activity> screen : List.of(RokuDeviceListActivity.class, SaveForSCActivity.class,
                    DialogeRokuListActivity.class)) {
                RecyclerView list = list(Robolectric.buildActivity(screen).setup().get());
                // The screen's name is the failure message, so the message tells which of the
                // three lists kept the silent device.
                assertEquals(screen.getSimpleName(), 1, list.getAdapter().getItemCount());
                assertEquals(SERIAL, ((TextView) list.getChildAt(0).findViewById(R.id.roku_location)).getText().toString());
            }
            // After discovery ends, the progress dialog must be dismissed even though one answer
            // never came.
            assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        } finally {
            StandIns.start();
        }
    }

    @Test
    public void recycledRowShowsItsOwnDevicesCheck() {
        // Saves the device with serial SERIAL, so only the first of the two rows matches the saved
        // device.
        StandIns.saveDevice();
        ArrayList<RokuInfo> devices = new ArrayList<>();
        for (String serial : new String[]{SERIAL, "SN0002TEST"}) {
            RokuInfo info = new RokuInfo();
            info.setRokuModelName("Roku 3");
            info.setRokuUUID("uuid:roku:ecp:" + serial);
            info.setLocation(location);
            devices.add(info);
        }
        RokuDevicesRecyclerAdapter adapter = new RokuDevicesRecyclerAdapter(ctx, devices, new ArrayList<>(), "fake",
                new RecyclerView(ctx));
        RokuDevicesRecyclerAdapter.DevicesViewHolder row = adapter.onCreateViewHolder(new FrameLayout(ctx), 0);
        RadioButton radio = row.itemView.findViewById(R.id.roku_radio);
        // The same holder is bound to row 0 and then row 1, so the second check proves that
        // binding resets the radio rather than keeping row 0's check.
        adapter.onBindViewHolder(row, 0);
        assertTrue(radio.isChecked());
        adapter.onBindViewHolder(row, 1);
        assertFalse(radio.isChecked());
    }

    @Test
    public void saveWithNothingChosenOrTheSavedDevice() throws Exception {
        RokuDeviceListActivity screen = Robolectric.buildActivity(RokuDeviceListActivity.class).setup().get();
        RecyclerView list = list(screen);
        View save = screen.findViewById(R.id.save_btn);

        // Nothing has been chosen yet, so Save must refuse with a toast.
        save.performClick();
        assertEquals("Please Select at least One Device", ShadowToast.getTextOfLatestToast());

        RokuInfo info = new RokuInfo();
        info.setLocation(location);
        info.setRokuUUID("uuid:roku:ecp:" + SERIAL);
        info.setResultCode("OK");
        // Inserting the same location and UUID straight into the database makes the chosen device
        // count as already saved.
        new DataBaseHelper(ctx).InsertData(info);
        choose(list);
        save.performClick();
        assertEquals("This device is already saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshSearchesAgain() throws Exception {
        RokuDeviceListActivity screen = Robolectric.buildActivity(RokuDeviceListActivity.class).setup().get();
        final RecyclerView list = list(screen);
        // The first adapter is kept so that the wait can detect when refresh installs a new one.
        final RecyclerView.Adapter first = list.getAdapter();

        shadowOf(screen).clickMenuItem(R.id.refresh);
        StandIns.waitFor("the second search", () -> list.getAdapter() != first);

        assertNotSame(first, list.getAdapter());
        assertEquals(1, list.getAdapter().getItemCount());
        // The static listData holds one entry after a second search, so repeated searches do not
        // pile up duplicates.
        assertEquals(1, RokuDeviceListActivity.listData.size());
    }

    @Test
    public void noWifiAndNoDeviceShowTheirAlerts() throws Exception {
        StandIns.wifi(false);
        RokuDeviceListActivity screen = Robolectric.buildActivity(RokuDeviceListActivity.class).setup().get();
        assertEquals("No WiFi", dialogTitle());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's work runs on the main looper, which is idled before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(screen).getNextStartedActivity().getAction());

        StandIns.wifi(true);
        String address = System.getProperty("roku.discovery.address");
        int silent;
        // A socket is bound and closed just to get a free local port, so discovery sent there gets
        // no answer and the screen must report "Disconnected".
        try (DatagramSocket socket = new DatagramSocket()) {
            silent = socket.getLocalPort();
        }
        System.setProperty("roku.discovery.address", "127.0.0.1:" + silent);
        try {
            Robolectric.buildActivity(RokuDeviceListActivity.class).setup();
            StandIns.waitFor("the Disconnected alert", () -> "Disconnected".equals(dialogTitle()));
        } finally {
            // The address saved before the change is put back, so later tests use the usual
            // discovery target.
            System.setProperty("roku.discovery.address", address);
        }
    }

    /** Opens the picker, chooses the device and taps Save, which saves nothing; returns the picker. */
    private DialogeRokuListActivity pick(Intent intent) throws Exception {
        DialogeRokuListActivity picker = Robolectric.buildActivity(DialogeRokuListActivity.class, intent).setup().get();
        choose(list(picker));
        picker.findViewById(R.id.save_btn).performClick();
        // The picker finishes and leaves both the database and the saved flag empty, so choosing
        // here never counts as saving.
        assertTrue(picker.isFinishing());
        assertNull(new DataBaseHelper(ctx).getSavedDevice());
        assertFalse(prefs().getBoolean("Selected_SAVED", false));
        return picker;
    }

    @Test
    public void pickerOpensTheRemoteOrTheInstalledChannels() throws Exception {
        Intent remote = new Intent(ctx, DialogeRokuListActivity.class).putExtra("fromWhere", "Remote");
        DialogeRokuListActivity picker = Robolectric.buildActivity(DialogeRokuListActivity.class, remote).setup().get();
        list(picker);
        // Save with no row chosen gives the same toast as the device list and keeps the picker
        // open.
        picker.findViewById(R.id.save_btn).performClick();
        assertEquals("Please Select at least One Device", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        picker = pick(remote);
        // Building the remote screen from the picker's intent must set the static mRsr to the
        // chosen device.
        Robolectric.buildActivity(RokuRemoteActivity.class, shadowOf(picker).getNextStartedActivity()).setup();
        assertEquals(location, RokuRemoteFragment.mRsr.location);

        Intent installed = new Intent(ctx, DialogeRokuListActivity.class).putExtra("fromWhere", "AppInstalled");
        picker = pick(installed);
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(InstalledAppActivity.class.getName(), next.getComponent().getClassName());
        InstalledAppActivity apps = Robolectric.buildActivity(InstalledAppActivity.class, next).setup().get();
        final RecyclerView grid = apps.findViewById(R.id.recycler_installed);
        // Waits until the installed-app grid has an adapter with at least three entries read from
        // the device.
        StandIns.waitFor("the device's apps", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3);
    }

    @Test
    public void installWithNoSavedDeviceGoesThroughThePicker() throws Exception {
        prefs().edit().putString("Channel_Detail_Id", INSTALL_ID).commit();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class).setup().get();
        // open_btn and install_btn are static fields of DetailActivity, read here once the channel
        // has loaded.
        StandIns.waitFor("the channel", () -> DetailActivity.open_btn.getVisibility() == View.VISIBLE);
        // The device's request log is cleared so the check below sees only requests made after the
        // tap.
        StandIns.device.log().clear();

        DetailActivity.open_btn.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        // With no saved device, the tap routes through the picker and passes it the channel id and
        // the "Install" route.
        assertEquals(INSTALL_ID, intent.getStringExtra("channelID"));
        assertEquals("Install", intent.getStringExtra("fromWhere"));
        pick(intent);

        StandIns.waitFor("the install confirm button", () -> DetailActivity.install_btn.getVisibility() == View.VISIBLE);
        // After picking, the install confirm button appears and the device has received an install
        // request for this channel.
        assertTrue(StandIns.device.log().contains("install/" + INSTALL_ID));
    }

    @Test
    public void clientDeliversSuccessErrorStatusAndNoAnswer() throws Exception {
        // Slot 0 records the key press on the real device, slot 1 the launch of an id the device
        // rejects, and slot 2 a key press sent to an address with no device.
        final Object[] got = new Object[3];
        RokuExControlClient device = RokuExControlClient.connect(ctx,
                new RokuSearchResult(RokuSearchResult.RokuSearchResultCode.OK, "uuid:roku:ecp:" + SERIAL, location, 0));
        device.keyPress(RokuKey.HOME, callback(got, 0));
        device.launchApp(ctx, "999999", callback(got, 1));
        RokuExControlClient.connect(ctx, new RokuSearchResult(RokuSearchResult.RokuSearchResultCode.OK,
                "uuid:roku:ecp:NONE", "http://127.0.0.1:9/", 0)).keyPress(RokuKey.HOME, callback(got, 2));
        StandIns.waitFor("three outcomes", () -> got[0] != null && got[1] != null && got[2] != null);

        // Slot 0 must hold a successful answer with status 200.
        assertEquals(200, ((RokuHttpResponse) got[0]).statusCode);
        // Slot 1 must hold onErrorStatus's message naming the launch path, and slot 2 must hold
        // the IOException passed to onError.
        assertTrue(String.valueOf(got[1]), got[1] instanceof String && ((String) got[1]).contains("launch/999999"));
        assertTrue(String.valueOf(got[2]), got[2] instanceof IOException);
    }

    /** Records the outcome at got[i]: the answer, onErrorStatus's message or onError's exception. */
    private static RokuExControlClient.HttpCallback callback(final Object[] got, final int i) {
        // Each callback method writes to the same slot, so whichever one fires last decides what
        // the test sees; onFailure stores a marker string.
        return new RokuExControlClient.HttpCallback() {
            public void onSuccess(RokuHttpResponse response) {
                got[i] = response;
            }

            public void onFailure(Response response, Throwable throwable) {
                got[i] = "onFailure";
            }

            public void onError(Request request, IOException e) {
                got[i] = e;
            }

            public void onErrorStatus(String error) {
                got[i] = error;
            }
        };
    }
}
