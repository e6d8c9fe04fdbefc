/*
 * Shows a full-screen splash and routes after three seconds. Without intent data it opens
 * MainActivity. With a data URI it stores the URI's last path segment as the channel detail id and
 * opens DetailActivity with an extra marking this entry path. onPause cancels the pending route
 * and finishes, so the route runs only if the splash stays in the foreground for the whole delay.
 */
package com.bravevan.roku.remote.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.bravevan.roku.remote.ChatHeadService;
import com.bravevan.roku.remote.MainActivity;
import com.bravevan.roku.remote.R;
import com.facebook.appevents.AppEventsLogger;

public class SplashActivity extends AppCompatActivity {

    private SplashActivity mContext;
    Uri data;
    private ChatHeadService chatHeadService;
    private boolean bound;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        mContext = this;

        Intent intent = getIntent();
        // Null when the app is launched normally. It is set when the activity is opened through a
        // URI, and it decides the route taken in runnable.
        data = intent.getData();
        Log.d("data_onesignal", String.valueOf(data));

        handler = new Handler();
        // Delays 3000 ms on the main thread. removeCallbacks in onPause must receive this same
        // runnable instance to cancel it.
        handler.postDelayed(runnable, 3000);

    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (data == null) {
                Intent i = new Intent(SplashActivity.this.getApplicationContext(), MainActivity.class);
                // NEW_TASK is needed because the intent is started from the application context
                // rather than the activity.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } else {
                // getLastPathSegment takes the part after the final slash, so a path ending in
                // /a/b gives "b".
                String id = data.getLastPathSegment();

                Log.d("data_onesignal_query", data.getLastPathSegment());
                SharedPreferences preferences = getSharedPreferences(
                        "Roku_Shared_Pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("Channel_Detail_Id", id);
                // commit writes synchronously, so the id is stored before DetailActivity is
                // started.
                editor.commit();

                Intent i = new Intent(mContext, DetailActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("onesignal", "onesignal");
                startActivity(i);
            }
        }

    };

    /**
     * On connect it casts the binder to ChatHeadService.LocalBinder, keeps the service, sets bound
     * and calls minimize. On disconnect it only clears bound.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {

            ChatHeadService.LocalBinder binder = (ChatHeadService.LocalBinder) service;

            chatHeadService = binder.getService();
            bound = true;
            chatHeadService.minimize();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause keeps the splash off the back stack once the next activity covers it.
        // A user who leaves during the splash doesn't get the next screen opened later.
        handler.removeCallbacks(runnable);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
