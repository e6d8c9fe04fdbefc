/*
 * Runs a one-shot SSDP search on a new background thread and hands the results to the callback on
 * the main thread. search sends one M-SEARCH datagram, then reads answers until the one-second
 * window ends. It parses each answer with parse and keeps the first per USN, in arrival order.
 * connectionInfo is a static field set on the calling thread as each search starts, so it
 * describes the network of the most recent search.
 */
package com.bravevan.remote.tv;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds devices on the network with an SSDP M-SEARCH for "roku:ecp". The target is the system
 * property roku.discovery.address (host:port, default the SSDP multicast group). Answers are
 * collected for about a second; the list (one result per USN, empty on any IO failure) is
 * delivered on the main thread.
 */
public class RokuWifiDiscovery {

    public interface OnSearchForDevicesOnNetworkCompleted {
        void onSearchForDevicesOnNetworkComplete(List<RokuSearchResult> results);
    }

    /** The Wi-Fi connection of the last search. */
    public static WifiInfo connectionInfo;

    /**
     * Length of the collecting window, matching the MX: 1 in the request, which gives devices one
     * second to spread their replies.
     */
    private static final int WINDOW_MS = 1000;

    private final Context context;

    public RokuWifiDiscovery(Context context) {
        this.context = context.getApplicationContext();
    }

    public void searchForDevicesOnNetwork(final OnSearchForDevicesOnNetworkCompleted callback) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Stored on the calling thread before the search thread starts, so it is already set when
        // the callback runs.
        connectionInfo = wifiManager.getConnectionInfo();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<RokuSearchResult> results = search();
                // A Handler on the main looper moves delivery onto the main thread, where the
                // callback can touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSearchForDevicesOnNetworkComplete(results);
                    }
                });
            }
        }, "RokuWifiDiscovery").start();
    }

    private static List<RokuSearchResult> search() {
        String address = System.getProperty("roku.discovery.address", "239.255.255.250:1900");
        int colon = address.lastIndexOf(':');
        Map<String, RokuSearchResult> found = new LinkedHashMap<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            String host = address.substring(0, colon);
            int port = Integer.parseInt(address.substring(colon + 1));
            String request = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + address + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 1\r\n"
                    + "ST: roku:ecp\r\n"
                    + "\r\n";
            byte[] out = request.getBytes(StandardCharsets.US_ASCII);
            socket.send(new DatagramPacket(out, out.length, InetAddress.getByName(host), port));

            long deadline = System.currentTimeMillis() + WINDOW_MS;
            byte[] buf = new byte[2048];
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                // left is above zero here, so the timeout never becomes 0, which would mean
                // waiting forever; each receive waits only for what remains of the window.
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                RokuSearchResult result = parse(new String(packet.getData(), 0, packet.getLength(),
                        StandardCharsets.UTF_8));
                // A repeated USN keeps its first answer.
                if (result != null && !found.containsKey(result.uuid)) {
                    found.put(result.uuid, result);
                }
            }
        } catch (IOException | RuntimeException e) {
            // Any failure, including a bad address or port, drops the answers already gathered and
            // returns an empty list.
            return new ArrayList<>();
        }
        return new ArrayList<>(found.values());
    }

    /** Reads LOCATION, USN and CACHE-CONTROL max-age from one answer; null without LOCATION/USN. */
    private static RokuSearchResult parse(String answer) {
        String location = null;
        String usn = null;
        int maxAge = 0;
        // Header names are compared in upper case and values are trimmed; lines without a colon,
        // such as the status line, are skipped.
        for (String line : answer.split("\r?\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = line.substring(0, colon).trim().toUpperCase(Locale.ROOT);
            String value = line.substring(colon + 1).trim();
            if (name.equals("LOCATION")) {
                // A trailing slash is added so paths such as query/apps can be appended directly.
                location = value.endsWith("/") ? value : value + "/";
            } else if (name.equals("USN")) {
                usn = value;
            } else if (name.equals("CACHE-CONTROL")) {
                int i = value.toLowerCase(Locale.ROOT).indexOf("max-age=");
                if (i >= 0) {
                    try {
                        // 8 is the length of "max-age=", and the rest is cut at its first
                        // non-digit, so "max-age=3600, x" gives 3600; no digits gives an empty
                        // string, which fails to parse and leaves 0.
                        maxAge = Integer.parseInt(value.substring(i + 8).replaceAll("[^0-9].*$", ""));
                    } catch (NumberFormatException e) {
                        maxAge = 0;
                    }
                }
            }
        }
        // An answer without both LOCATION and USN is dropped by search.
        if (location == null || usn == null) {
            return null;
        }
        return new RokuSearchResult(RokuSearchResult.RokuSearchResultCode.OK, usn, location, maxAge);
    }
}
