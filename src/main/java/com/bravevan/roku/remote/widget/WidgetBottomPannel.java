/*
 * Drives a home-screen app widget with four buttons that send RokuKey presses through static state
 * held by RokuRemoteFragment. onUpdate wires each button to a broadcast aimed back at this
 * provider, each with its own action string. onReceive matches that action, picks a key, and calls
 * rokuClient.keyPress when RokuRemoteFragment.mRsr is non-null. When mRsr is null it calls
 * SelectRoku, which opens either the remote screen for a saved device or a device list.
 * buttonEffect is a separate static helper that tints a view's background while it is pressed.
 */
package com.bravevan.roku.remote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravevan.remote.tv.RokuKey;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.activities.DialogeRokuListActivity;
import com.bravevan.roku.remote.activities.RokuRemoteActivity;
import com.bravevan.roku.remote.database.DataBaseHelper;
import com.bravevan.roku.remote.fragments.RokuRemoteFragment;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetBottomPannel extends AppWidgetProvider {
    /**
     * onReceive tells clicks apart only by these action strings, so each must stay unique and must
     * be the same in onUpdate and onReceive.
     */
    private static final String OnBackwarClick = "OnBackwarClick";
    private static final String OnPauseClick = "OnPauseClick";
    private static final String OnPlayClick = "OnPlayClick";
    private static final String OnForwardClick = "OnForwardClick";

    /**
     * Every button uses request code 0, but because each action differs, the system treats the
     * four PendingIntents as distinct rather than reusing one.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        ComponentName thisWidget = new ComponentName(context, WidgetBottomPannel.class);
        // Looks up every placed instance of this widget instead of using the appWidgetIds
        // argument, so any update rebuilds all instances.
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            // A fresh RemoteViews is built for each widget id, and all four click intents are set
            // on it before updateAppWidget pushes it.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_bootom_pannel);

            views.setOnClickPendingIntent(R.id.widget_down_rwdBtn, getPendingSelfIntent(context, OnBackwarClick));
            views.setOnClickPendingIntent(R.id.widget_down_pauseBtn, getPendingSelfIntent(context, OnPauseClick));
            views.setOnClickPendingIntent(R.id.widget_down_playBtn, getPendingSelfIntent(context, OnPlayClick));
            views.setOnClickPendingIntent(R.id.widget_down_fwdBtn, getPendingSelfIntent(context, OnForwardClick));
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Called first so that standard widget broadcasts, such as updates, still reach onUpdate;
        // the superclass does not handle the custom actions below.
        super.onReceive(context, intent);

        RokuKey key;
        // Each branch follows the same steps: pick a key, send it if mRsr is set, otherwise fall
        // back to SelectRoku. An action that matches none of the four does nothing.
        if (OnBackwarClick.equals(intent.getAction())) {
            key = RokuKey.REV;
            if(RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnBackwarClick "+key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            }else{
                SelectRoku(context);
            }
        } else if (OnPauseClick.equals(intent.getAction())) {
            // The pause button sends RokuKey.PLAY, the same key the play button sends.
            key = RokuKey.PLAY;
            if(RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnPauseClick "+key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            }else{
                SelectRoku(context);
            }
        } else if (OnPlayClick.equals(intent.getAction())) {
            key = RokuKey.PLAY;
            if(RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnPlayClick "+key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            }else{
                SelectRoku(context);
            }
        }else if (OnForwardClick.equals(intent.getAction())) {
            key = RokuKey.FWD;
            if(RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnForwardClick "+key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            }else{
                SelectRoku(context);
            }
        }
    }

    /**
     * Shows a toast, then reads Roku_Shared_Pref. If Selected_SAVED is true and Selected_Position
     * is not -1, it opens RokuRemoteActivity for the device from getSavedDevice. If the flag is
     * false, it opens DialogeRokuListActivity. If the flag is true but the position is -1, only
     * the toast appears. FLAG_ACTIVITY_NEW_TASK is needed because a receiver context is not an
     * activity.
     */
    public void SelectRoku(Context context) {
        Toast.makeText(context, "Please Select Roku Device...", Toast.LENGTH_LONG).show();
        SharedPreferences sp = context.getSharedPreferences("Roku_Shared_Pref", Context.MODE_WORLD_READABLE);
        int position = sp.getInt("Selected_Position", -1);
        boolean saved = sp.getBoolean("Selected_SAVED", false);

        if (saved) {
            if( position != -1 ){
                RokuSearchResult rsr;
                DataBaseHelper helper=new DataBaseHelper(context);
                rsr = helper.getSavedDevice();
                Intent intent = new Intent(context, RokuRemoteActivity.class);
                intent.putExtra("RokuRemoteActivity.RokuSearchResult", rsr);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Passes the uuid with its first 14 characters dropped; a uuid shorter than 14
                // characters makes substring throw StringIndexOutOfBoundsException.
                intent.putExtra("RokuRemoteActivity.RokuINFO", rsr.uuid.substring(14));
                context.startActivity(intent);
            }
        }else{
            Intent i = new Intent(context,DialogeRokuListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("channelID", "");
            i.putExtra("fromWhere", "Remote");
            context.startActivity(i);
        }
    }
    /**
     * ACTION_DOWN puts an SRC_ATOP color filter on the background and ACTION_UP clears it. Any
     * other action leaves the background as it is.
     */
    public static void buttonEffect(View button){
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(Color.parseColor("#ff5050"), PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own press and click
                // handling still runs after the tint change.
                return false;
            }
        });
    }
}
