package com.bravevan.roku.remote;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.bravevan.roku.remote.database.DataBaseHelper;
import com.bravevan.roku.remote.models.RokuInfo;
import com.bravevan.standin.DeviceServer;
import com.bravevan.standin.StoreServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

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

    /** The device stand-in as RokuDeviceListActivity's Save leaves it. */
    public static void saveDevice() {
        saveDevice("http://127.0.0.1:" + device.httpPort() + "/");
    }

    /** The device stand-in saved as if it were found at this location. */
    public static void saveDevice(String location) {
        RokuInfo info = new RokuInfo();
        info.setLocation(location);
        info.setRokuUUID("uuid:roku:ecp:SN0001TEST");
        info.setMaxAge(3600);
        info.setResultCode("OK");
        Context app = RuntimeEnvironment.getApplication();
        new DataBaseHelper(app).InsertData(info);
        app.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE).edit().putBoolean("Selected_SAVED", true)
                .putInt("Selected_Position", 0).putString("Selected_UUID", "SN0001TEST").commit();
    }

    /**
     * Waits for the screens' queued store requests and the work of every thread pool (such as the
     * image loads), with their results delivered, so none lands inside the next test.
     */
    public static void drainRequests() throws Exception {
        FutureTask<Void> done = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(done);
        waitFor("the screens' requests", done::isDone);
        int[] quiet = {0};
        waitFor("the background work", () -> {
            quiet[0] = poolsBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet[0] + 1;
            return quiet[0] >= 3;
        });
    }

    /** Whether a thread-pool worker is running a task rather than waiting for one. */
    private static boolean poolsBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            boolean worker = false;
            boolean waiting = false;
            for (StackTraceElement frame : thread.getValue()) {
                worker |= frame.getMethodName().equals("runWorker");
                waiting |= frame.getMethodName().equals("getTask");
            }
            if (worker && !waiting) {
                return true;
            }
        }
        return false;
    }

    /**
     * Answers discovery for several devices ("LOCATION USN" each), in this order, as the devices of
     * one network would, until it is closed; start() points discovery back at the device stand-in.
     */
    public static DatagramSocket network(String... devices) throws Exception {
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        System.setProperty("roku.discovery.address", "127.0.0.1:" + socket.getLocalPort());
        Thread answers = new Thread(() -> {
            byte[] buf = new byte[2048];
            try {
                while (true) {
                    DatagramPacket search = new DatagramPacket(buf, buf.length);
                    socket.receive(search);
                    for (String device : devices) {
                        String[] d = device.split(" ");
                        byte[] out = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=3600\r\nST: roku:ecp\r\nLOCATION: "
                                + d[0] + "\r\nUSN: " + d[1] + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
                        socket.send(new DatagramPacket(out, out.length, search.getSocketAddress()));
                    }
                }
            } catch (IOException closed) {
                // the test is done with this network
            }
        });
        answers.setDaemon(true);
        answers.start();
        return socket;
    }

    /** A device stand-in's discovery answer for network(). */
    public static String answer(DeviceServer server, String serial) {
        return "http://127.0.0.1:" + server.httpPort() + "/ uuid:roku:ecp:" + serial;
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
