package com.bravevan.roku.remote.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.ChatHeadService;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.database.DataBaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network, database and view helpers shared by the screens, widgets and the chat head service.
 */
public class UtilMethods {

    private static final String STORE_URL = "https://channelstore.roku.com";

    /**
     * GETs the URL and returns the body, or null on any failure. Store URLs are sent to the base
     * URL in the "roku.store.url" system property when it is set.
     */
    public static String JsonConnection(String url) {
        if (url.startsWith(STORE_URL)) {
            url = System.getProperty("roku.store.url", STORE_URL) + url.substring(STORE_URL.length());
        }
        try {
            byte[] body = download(url);
            return body == null ? null : new String(body, "UTF-8");
        } catch (IOException e) {
            LogMethod("JsonConnection", String.valueOf(e));
            return null;
        }
    }

    /**
     * The body of a GET, or null when the answer is not 2xx.
     */
    private static byte[] download(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public static void LogMethod(String key, String value) {
        Log.d(key, value);
    }

    /**
     * Loads the banner of the activity's layout; a banner with nothing to show is hidden.
     */
    public static void BannerAds(Activity activity) {
        final AdView adView = activity.findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                adView.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static RokuExControlClient roku_client(Context context, RokuSearchResult rsr) {
        return RokuExControlClient.connect(context, rsr);
    }

    /**
     * Stores a quick-launch channel under the chat head's key.
     */
    public static void ShortCutChannel(Context context, String name, String developer, String key,
                                       byte[] image, String uuid, int channelId) {
        new DataBaseHelper(context).InsertChannel(name, developer, key, image, uuid, channelId);
    }

    /**
     * Downloads the channel's poster off the main thread, then adds its quick-launch head.
     */
    public static void GetBitmap(final Context context, final String name, final String developer,
                                 final String url, final ProgressBar progressBar, final String uuid,
                                 final int channelId) {
        progressBar.setVisibility(View.VISIBLE);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] image = null;
                try {
                    image = download(url);
                } catch (IOException e) {
                    LogMethod("GetBitmap", String.valueOf(e));
                }
                final byte[] poster = image == null ? new byte[0] : image;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        ChatHeadService.addChatHead(context, name, developer, poster, uuid, channelId);
                    }
                });
            }
        }).start();
    }

    /**
     * Moves the hint's hand up and down until the hint is dismissed.
     */
    public static void animation(ImageView image) {
        TranslateAnimation move = new TranslateAnimation(0, 0, 0, 40);
        move.setDuration(600);
        move.setRepeatCount(Animation.INFINITE);
        move.setRepeatMode(Animation.REVERSE);
        image.startAnimation(move);
    }
}
