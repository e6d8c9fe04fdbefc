// Stand-in for the Facebook SDK, not the real library: an analytics service is not rebuilt here;
// events are written to the log, nothing is sent.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private AppEventsLogger() {
    }

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp " + context.getClass().getSimpleName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.i(TAG, "event: " + eventName);
    }
}
