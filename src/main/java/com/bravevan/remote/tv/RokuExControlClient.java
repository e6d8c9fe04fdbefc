/*
 * Builds and sends the requests of one device's control protocol on a single Volley queue shared
 * by all clients. connect makes that queue when needed and returns a client bound to the device's
 * LOCATION, and each query or command adds a Call whose path is appended to that base URL. A Call
 * turns the raw answer into a typed result through parse, and deliverResponse hands it to the
 * matching onSuccess. deliverError splits failures into no answer, an error status for an
 * HttpCallback, and any other failed answer. Queries read the XML body with regular expressions;
 * commands are empty POSTs whose result is the status code.
 */
package com.bravevan.remote.tv;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bravevan.remote.tv.http.RokuHttpResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Talks to one device over its HTTP control protocol (base URL = the discovery LOCATION):
 * queries (device-info, apps) and commands (keypress, keydown, keyup, launch, install).
 * Outcomes arrive on the main thread. An answer with an error status goes to onFailure (or
 * onErrorStatus for HttpCallback); no answer at all goes to onError.
 */
public class RokuExControlClient {

    /** The outcomes every callback shares: an error status, or no answer at all. */
    public interface FailureCallback {
        /**
         * Gets an answer that came back but failed, either an error status or a body that could
         * not be parsed.
         */
        void onFailure(Response response, Throwable throwable);

        /**
         * Gets the case with no response at all, such as a timeout or a refused connection;
         * request is the Call that failed.
         */
        void onError(Request request, IOException e);
    }

    public interface DeviceInfoCallback extends FailureCallback {
        void onSuccess(RokuDeviceInfo deviceInfo);
    }

    public interface QueryAppsCallback extends FailureCallback {
        void onSuccess(List<RokuAppInfo> apps);
    }

    public interface KeypressCallback extends FailureCallback {
        void onSuccess(RokuHttpResponse response);
    }

    /**
     * Commands sent with this callback get an error status as a readable message through
     * onErrorStatus instead of onFailure.
     */
    public interface HttpCallback extends KeypressCallback {
        /** The device answered with an error status; the message says what failed. */
        void onErrorStatus(String error);
    }

    /**
     * Socket timeout of each request; with no retries it is the whole wait before onError is
     * called.
     */
    private static final int TIMEOUT_MS = 5000;
    /**
     * Group 1 is the id attribute and group 2 the text up to the closing tag, so <app id="12"
     * type="appl">My Channel</app> gives "12" and "My Channel"; the lazy [^>]*? lets other
     * attributes come before id.
     */
    private static final Pattern APP = Pattern.compile("<app\\s[^>]*?id=\"([^\"]*)\"[^>]*>(.*?)</app>", Pattern.DOTALL);

    /**
     * Static, so every client shares this queue; an instance exists only after connect has set it,
     * which keeps it non-null in the query and command methods.
     */
    private static RequestQueue queue;
    private static Context queueContext;

    private final String baseUrl;

    private RokuExControlClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static RokuExControlClient connect(Context context, RokuSearchResult device) {
        Context app = context.getApplicationContext();
        synchronized (RokuExControlClient.class) {
            // One queue for the application context, made anew when that context changes.
            if (queue == null || queueContext != app) {
                if (queue != null) {
                    queue.stop();
                }
                queue = Volley.newRequestQueue(app);
                queueContext = app;
            }
        }
        // Only the LOCATION is kept; it ends with "/", so paths such as query/apps are appended
        // directly.
        return new RokuExControlClient(device.location);
    }

    public void queryDeviceInfo(final DeviceInfoCallback callback) {
        queue.add(new Call<RokuDeviceInfo>(Request.Method.GET, "query/device-info", callback) {
            @Override
            RokuDeviceInfo parse(NetworkResponse response) {
                String body = text(response);
                // Each field is the first element of that name, or null when it is missing or the
                // body is empty.
                return new RokuDeviceInfo(element(body, "model-name"), element(body, "model-number"));
            }

            @Override
            protected void deliverResponse(RokuDeviceInfo info) {
                callback.onSuccess(info);
            }
        });
    }

    public void queryApps(final QueryAppsCallback callback) {
        queue.add(new Call<List<RokuAppInfo>>(Request.Method.GET, "query/apps", callback) {
            @Override
            List<RokuAppInfo> parse(NetworkResponse response) {
                List<RokuAppInfo> apps = new ArrayList<>();
                Matcher m = APP.matcher(text(response));
                // A body without app elements gives an empty list, not a failure.
                while (m.find()) {
                    String id = unescape(m.group(1));
                    // The icon URL is built from the base URL and the id, so app 12 gets baseUrl +
                    // "query/icon/12".
                    apps.add(new RokuAppInfo(id, unescape(m.group(2).trim()), baseUrl + "query/icon/" + id));
                }
                return apps;
            }

            @Override
            protected void deliverResponse(List<RokuAppInfo> apps) {
                callback.onSuccess(apps);
            }
        });
    }

    public void keyPress(RokuKey key, KeypressCallback callback) {
        // The three key methods differ only in the path; keyName goes in as is, so HOME gives
        // keypress/Home.
        command("keypress/" + key.keyName, callback);
    }

    public void keyDown(RokuKey key, KeypressCallback callback) {
        command("keydown/" + key.keyName, callback);
    }

    public void keyUp(RokuKey key, KeypressCallback callback) {
        command("keyup/" + key.keyName, callback);
    }

    public void launchApp(Context context, String appId, HttpCallback callback) {
        // launch and install take an HttpCallback, so an error status arrives as a message through
        // onErrorStatus.
        command("launch/" + appId, callback);
    }

    public void installApp(Context context, String appId, HttpCallback callback) {
        command("install/" + appId, callback);
    }

    private void command(String path, final KeypressCallback callback) {
        queue.add(new Command(path, callback) {
            @Override
            protected void deliverResponse(RokuHttpResponse response) {
                callback.onSuccess(response);
            }
        });
    }

    /** One request to baseUrl + path: no cache, no retries, a few seconds timeout. */
    private abstract class Call<T> extends Request<T> {
        private final String path;
        private final FailureCallback failure;

        Call(int method, String path, FailureCallback callback) {
            // The full URL is fixed when the Call is built, so every request of a client goes to
            // the same device.
            super(method, baseUrl + path, null);
            this.path = path;
            failure = callback;
            // 5000 ms timeout, zero retries and a backoff multiplier of 1, so a failing request is
            // reported once and not sent again.
            setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
            setShouldCache(false);
        }

        abstract T parse(NetworkResponse response);

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // A null cache entry, in line with setShouldCache(false).
                return Response.success(parse(response), null);
            } catch (RuntimeException e) {
                // Any RuntimeException from parse becomes a ParseError that keeps the response, so
                // deliverError reports it as a failed answer rather than as no answer.
                return Response.error(new ParseError(response));
            }
        }

        @Override
        public void deliverError(VolleyError error) {
            // Volley leaves networkResponse null when nothing came back from the device.
            if (error.networkResponse == null) {
                failure.onError(this, new IOException(getUrl() + ": no answer from the device", error));
            } else if (failure instanceof HttpCallback) {
                ((HttpCallback) failure).onErrorStatus(path + " failed: HTTP " + error.networkResponse.statusCode);
            } else {
                // Callbacks other than HttpCallback get the error wrapped in an error Response
                // together with the error itself.
                failure.onFailure(Response.error(error), error);
            }
        }
    }

    /** A POST command with an empty body; its answer is the status code. */
    private abstract class Command extends Call<RokuHttpResponse> {
        Command(String path, FailureCallback callback) {
            super(Request.Method.POST, path, callback);
        }

        @Override
        public byte[] getBody() {
            // An empty body, since each command is carried entirely by its path.
            return new byte[0];
        }

        @Override
        RokuHttpResponse parse(NetworkResponse response) {
            // Volley only reaches parse for success statuses; error statuses go to deliverError
            // instead.
            return new RokuHttpResponse(response.statusCode);
        }
    }

    private static String text(NetworkResponse response) {
        // A missing body reads as empty text, so the queries find no elements instead of throwing.
        return response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
    }

    /** Text of the first <name>...</name> element, or null. */
    private static String element(String xml, String name) {
        // name is used as regex text, so it must hold no regex metacharacters; the names passed
        // here, such as model-name, have none.
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? unescape(m.group(1).trim()) : null;
    }

    private static String unescape(String s) {
        // &amp; is replaced last so an escaped entity stays literal: "&amp;lt;" becomes "&lt;",
        // not "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
