/*
 * Implements a larger home-screen widget with thirteen remote buttons: back, info, replay, home,
 * four directions, select, rewind, pause, play and fast-forward. onUpdate binds each button in the
 * widget_remote layout to a broadcast aimed at this provider, carrying a per-button action.
 * onReceive turns that action into a RokuKey. A key is sent only through RokuRemoteFragment's
 * static rokuClient, and only while mRsr is non-null. Otherwise SelectRoku opens either the saved
 * device's remote screen or the device list, so in that case the pressed key itself is never sent.
 */
package com.bravevan.roku.remote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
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
public class WidgetRemote extends AppWidgetProvider {

    /**
     * Action strings must match between onUpdate and onReceive. The values, including
     * "myOnBackClick", "OnBackwarClick" and "OnLeftButtonClik", are used as they stand, and
     * renaming one on only one side leaves its button dead.
     */
    private static final String OnHomeClick = "OnHomeClick";
    private static final String myOnBackClick = "myOnBackClick";
    private static final String OnInfoClick = "OnInfoClick";
    private static final String OnReplayClick = "OnReplayClick";

    private static final String OnOkButtonClick = "OnOkButtonClick";
    private static final String OnDownButtonClick = "OnDownButtonClick";
    private static final String OnUpButtonClick = "OnUpButtonClick";
    private static final String OnLeftButtonClik = "OnLeftButtonClik";
    private static final String OnRightButtonClick = "OnRightButtonClick";

    private static final String OnBackwarClick = "OnBackwarClick";
    private static final String OnPauseClick = "OnPauseClick";
    private static final String OnPlayClick = "OnPlayClick";
    private static final String OnForwardClick = "OnForwardClick";

    /**
     * Request code 0 and flags 0 are shared by all thirteen buttons. Distinct actions keep their
     * PendingIntents from replacing one another, since the action is part of intent equality.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Every instance of this provider is rebound, regardless of which ids the update named.
        ComponentName thisWidget = new ComponentName(context, WidgetRemote.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            // updateAppWidget replaces the whole view state, so every button binding has to be
            // repeated here on each update.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_remote);
            views.setOnClickPendingIntent(R.id.widget_back,
                    getPendingSelfIntent(context, myOnBackClick));
            views.setOnClickPendingIntent(R.id.widget_replayBtn,
                    getPendingSelfIntent(context, OnReplayClick));
            views.setOnClickPendingIntent(R.id.widget_infoBtn,
                    getPendingSelfIntent(context, OnInfoClick));
            views.setOnClickPendingIntent(R.id.widget_homeBtn,
                    getPendingSelfIntent(context, OnHomeClick));
            views.setOnClickPendingIntent(R.id.widget_selectBtn,
                    getPendingSelfIntent(context, OnOkButtonClick));
            views.setOnClickPendingIntent(R.id.widget_downBtn,
                    getPendingSelfIntent(context, OnDownButtonClick));
            views.setOnClickPendingIntent(R.id.widget_upBtn,
                    getPendingSelfIntent(context, OnUpButtonClick));
            views.setOnClickPendingIntent(R.id.widget_rightBtn,
                    getPendingSelfIntent(context, OnRightButtonClick));
            views.setOnClickPendingIntent(R.id.widget_leftBtn,
                    getPendingSelfIntent(context, OnLeftButtonClik));
            views.setOnClickPendingIntent(R.id.widget_rwdBtn,
                    getPendingSelfIntent(context, OnBackwarClick));
            views.setOnClickPendingIntent(R.id.widget_pauseBtn,
                    getPendingSelfIntent(context, OnPauseClick));
            views.setOnClickPendingIntent(R.id.widget_playBtn,
                    getPendingSelfIntent(context, OnPlayClick));
            views.setOnClickPendingIntent(R.id.widget_fwdBtn,
                    getPendingSelfIntent(context, OnForwardClick));
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call lets the standard widget broadcasts still reach onUpdate. Unmatched
        // actions leave key null and fall through with no effect.
        super.onReceive(context, intent);

        RokuKey key = null;
        if (myOnBackClick.equals(intent.getAction())) {
            key = RokuKey.BACK;
            // Only mRsr is checked, and then rokuClient is called. This path relies on the
            // fragment setting both fields together.
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "myOnBackClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                // Unlike WidgetPad, there is no database fallback here. Without a live fragment
                // device, the click only leads to SelectRoku.
                SelectRoku(context);
            }
        } else if (OnInfoClick.equals(intent.getAction())) {
            key = RokuKey.INFO;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnInfoClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        } else if (OnReplayClick.equals(intent.getAction())) {
            key = RokuKey.INSTANTREPLAY;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnReplayClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        } else if (OnHomeClick.equals(intent.getAction())) {
            // Home follows the same check-then-send pattern as every other branch. Only the key
            // and the log text differ.
            key = RokuKey.HOME;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnHomeClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        } else if (OnOkButtonClick.equals(intent.getAction())) {
            key = RokuKey.SELECT;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnOkButtonClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        } else if (OnDownButtonClick.equals(intent.getAction())) {
            // The directional and select branches send the same keys as WidgetPad's buttons, but
            // skip its saved-device fallback.
            key = RokuKey.DOWN;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnDownButtonClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }

        } else if (OnUpButtonClick.equals(intent.getAction())) {
            key = RokuKey.UP;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnUpButtonClick " + key);

                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            }else {
                SelectRoku(context);
            }
        } else if (OnRightButtonClick.equals(intent.getAction())) {
            key = RokuKey.RIGHT;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnRightButtonClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        } else if (OnLeftButtonClik.equals(intent.getAction())) {
            key = RokuKey.LEFT;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnLeftButtonClik " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        } else if (OnBackwarClick.equals(intent.getAction())) {
            // The rewind button maps to RokuKey.REV.
            key = RokuKey.REV;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnBackwarClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        } else if (OnPauseClick.equals(intent.getAction())) {
            // The pause button sends RokuKey.PLAY, the same key as the play button below.
            key = RokuKey.PLAY;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnPauseClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        } else if (OnPlayClick.equals(intent.getAction())) {
            key = RokuKey.PLAY;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnPlayClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        } else if (OnForwardClick.equals(intent.getAction())) {
            // The forward button maps to RokuKey.FWD and is the last action in the chain.
            key = RokuKey.FWD;
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnForwardClick " + key);
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                SelectRoku(context);
            }
        }
    }

    /**
     * Runs whenever no live device exists. It always shows a toast, then branches on the saved
     * flags. With saved true and position 0, it opens RokuRemoteActivity for the database's saved
     * device. With saved true and position -1, it does nothing more. With saved false, it opens
     * DialogeRokuListActivity.
     */
    public void SelectRoku(Context context) {
        Toast.makeText(context, "Please Select Roku Device...", Toast.LENGTH_LONG).show();

        SharedPreferences sharedPreferences = context.getSharedPreferences("Roku_Shared_Pref",
                Context.MODE_WORLD_READABLE);
        int position = sharedPreferences.getInt("Selected_Position",-1);
        boolean saved = sharedPreferences.getBoolean("Selected_SAVED", false);
        if (saved){
            if (position != -1) {
                DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                RokuSearchResult rsr = dataBaseHelper.getSavedDevice();
                // The new-task flag is needed because a broadcast receiver's context has no
                // activity task to start into.
                Intent pressIntro = new Intent(context, RokuRemoteActivity.class);
                pressIntro.putExtra("RokuRemoteActivity.RokuSearchResult", rsr);
                pressIntro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The info extra is the uuid from index 14 onward. A uuid shorter than 14
                // characters throws StringIndexOutOfBoundsException.
                pressIntro.putExtra("RokuRemoteActivity.RokuINFO", rsr.uuid.substring(14));
                context.startActivity(pressIntro);
            }
        }else {
            // The device list is opened with an empty channelID and fromWhere "Remote", the same
            // extras WidgetPad passes.
            Intent pressIntro = new Intent(context, DialogeRokuListActivity.class);
            pressIntro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pressIntro.putExtra("channelID", "");
            pressIntro.putExtra("fromWhere", "Remote");
            context.startActivity(pressIntro);
        }
    }
}
