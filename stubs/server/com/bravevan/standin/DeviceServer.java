/*
 * Stand-in for a TV streaming device, not a real device: a small JDK-only server for runs and
 * tests on this machine. It answers discovery (SSDP M-SEARCH for "roku:ecp") on a UDP port and
 * the device's HTTP control protocol (queries, key presses, launch, install) on a TCP port, both
 * on 127.0.0.1. It keeps a set of installed apps and logs every command it gets.
 */
package com.bravevan.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class DeviceServer {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private final String serial;
    private final String modelName;
    private final String modelNumber;
    /** Installed apps: id -> name, in install order. */
    private final Map<String, String> apps = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** An install that waits for the user's Select on the device. */
    private volatile String pendingInstall;

    private HttpServer http;
    private DatagramSocket udp;

    public DeviceServer(String serial, String modelName, String modelNumber) {
        this.serial = serial;
        this.modelName = modelName;
        this.modelNumber = modelNumber;
        // These three apps are fixed at start; a real device reports whatever is installed on it.
        apps.put("12", "Movies");
        apps.put("13", "Music");
        apps.put("2285", "News");
    }

    /** Binds HTTP and UDP on free ports of 127.0.0.1. */
    public void start() throws IOException {
        start(0, 0);
    }

    public void start(int httpPort, int udpPort) throws IOException {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "DeviceServer-http");
            t.setDaemon(true);
            return t;
        }));
        http.start();

        // Discovery uses a plain socket on this port, with no join to the SSDP multicast group, so
        // an M-SEARCH must be sent straight to udpPort().
        udp = new DatagramSocket(new InetSocketAddress(local, udpPort));
        Thread t = new Thread(this::answerDiscovery, "DeviceServer-udp");
        t.setDaemon(true);
        t.start();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public int udpPort() {
        return udp.getLocalPort();
    }

    public void stop() {
        if (udp != null) {
            udp.close();
        }
        if (http != null) {
            http.stop(0);
        }
    }

    /** Every command received, one line each ("keypress/Select", "launch/12", ...). */
    public List<String> log() {
        return log;
    }

    /** Ids of the installed apps. */
    public Set<String> installed() {
        synchronized (apps) {
            return new LinkedHashSet<>(apps.keySet());
        }
    }

    private void answerDiscovery() {
        byte[] buf = new byte[2048];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                String request = new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8);
                if (!request.startsWith("M-SEARCH") || !request.contains("roku:ecp")) {
                    continue;
                }
                String answer = "HTTP/1.1 200 OK\r\n"
                        + "Cache-Control: max-age=3600\r\n"
                        + "ST: roku:ecp\r\n"
                        + "LOCATION: http://127.0.0.1:" + httpPort() + "/\r\n"
                        + "USN: uuid:roku:ecp:" + serial + "\r\n"
                        + "\r\n";
                byte[] out = answer.getBytes(StandardCharsets.US_ASCII);
                udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
            } catch (SocketException e) {
                return; // closed by stop()
            } catch (IOException e) {
                System.out.println("[device] discovery: " + e);
            }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String method = ex.getRequestMethod();
            int slash = path.lastIndexOf('/');
            String what = slash < 0 ? path : path.substring(0, slash);
            String arg = slash < 0 ? "" : path.substring(slash + 1);

            if (method.equals("GET") && path.equals("query/device-info")) {
                send(ex, 200, "text/xml; charset=utf-8", deviceInfo());
            } else if (method.equals("GET") && path.equals("query/apps")) {
                send(ex, 200, "text/xml; charset=utf-8", appsXml());
            } else if (method.equals("GET") && what.equals("query/icon") && apps.containsKey(arg)) {
                send(ex, 200, "image/png", icon(arg));
            } else if (method.equals("POST") && !arg.isEmpty()) {
                command(ex, what, arg);
            } else {
                send(ex, 404, "text/plain", "Not Found");
            }
        } finally {
            ex.close();
        }
    }

    private void command(HttpExchange ex, String what, String arg) throws IOException {
        ex.getRequestBody().readAllBytes();
        String line = what + "/" + arg;
        int status;
        switch (what) {
            case "keypress":
                status = 200;
                // An install here only waits for the next Select key press and then lists the id
                // as "Channel <id>"; no app is fetched or run.
                if (arg.equals("Select") && pendingInstall != null) {
                    apps.put(pendingInstall, "Channel " + pendingInstall);
                    pendingInstall = null;
                }
                break;
            case "keydown":
            case "keyup":
                status = 200;
                break;
            case "launch":
                status = apps.containsKey(arg) ? 200 : 404;
                break;
            case "install":
                if (apps.containsKey(arg)) {
                    status = 409;
                } else {
                    pendingInstall = arg;
                    status = 200;
                }
                break;
            default:
                status = 404;
        }
        log.add(line);
        System.out.println("[device] " + line + " -> " + status);
        // Error answers carry a body: an HTTP client may see an empty error answer as no answer.
        send(ex, status, "text/plain", status == 200 ? "" : status == 409 ? "Conflict" : "Not Found");
    }

    /**
     * Only four fields are reported; a real device's answer carries many more.
     */
    private String deviceInfo() {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<device-info>\n"
                + "  <udn>" + serial + "</udn>\n"
                + "  <serial-number>" + serial + "</serial-number>\n"
                + "  <model-name>" + modelName + "</model-name>\n"
                + "  <model-number>" + modelNumber + "</model-number>\n"
                + "</device-info>\n";
    }

    private String appsXml() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<apps>\n");
        synchronized (apps) {
            for (Map.Entry<String, String> e : apps.entrySet()) {
                sb.append("  <app id=\"").append(e.getKey()).append("\" type=\"appl\" version=\"1.0.0\">")
                        .append(e.getValue()).append("</app>\n");
            }
        }
        return sb.append("</apps>\n").toString();
    }

    /**
     * A 64x64 PNG in one colour that depends on the app's place in the list: stepping the hue by
     * the golden ratio per place sets every app far from the ones before it.
     */
    private byte[] icon(String id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        // The icon is a plain colour square, not the app's own artwork.
        int place = new ArrayList<>(apps.keySet()).indexOf(id);
        g.setColor(Color.getHSBColor(place * 0.618034f % 1, 0.6f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** DeviceServer [httpPort udpPort [serial]]: runs one until killed. */
    public static void main(String[] args) throws IOException {
        int httpPort = args.length >= 2 ? Integer.parseInt(args[0]) : 0;
        int udpPort = args.length >= 2 ? Integer.parseInt(args[1]) : 0;
        String serial = args.length >= 3 ? args[2] : "YH00AA000001";
        DeviceServer server = new DeviceServer(serial, "Stand-in Streaming Stick", "3800X");
        server.start(httpPort, udpPort);
        System.out.println("[device] " + serial + " http://127.0.0.1:" + server.httpPort()
                + "/ discovery udp 127.0.0.1:" + server.udpPort());
    }
}
