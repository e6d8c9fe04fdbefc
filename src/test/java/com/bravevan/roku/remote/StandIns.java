package com.bravevan.roku.remote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bravevan.standin.DeviceServer;
import com.bravevan.standin.StoreServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/**
 * Starts the store and device stand-ins once on this machine and points the app's two settings at
 * them; the host's parts (Wi-Fi, waiting on the main looper) for the tests and the start.
 */
public final class StandIns {

    public static StoreServer store;
    public static DeviceServer device;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        if (store == null) {
            store = new StoreServer();
            store.start();
            device = new DeviceServer("SN0001TEST", "Roku 3", "4200X");
            device.start();
        }
        System.setProperty("roku.store.url", store.baseUrl());
        System.setProperty("roku.discovery.address", "127.0.0.1:" + device.udpPort());
    }

    public static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Runs the main looper until the condition holds, failing after 15 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
