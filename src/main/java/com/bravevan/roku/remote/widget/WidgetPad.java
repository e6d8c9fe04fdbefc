/*
 * Implements a home-screen widget with five navigation buttons (up, down, left, right, select)
 * that send key presses to a device. onUpdate binds each button in every placed widget to a
 * broadcast aimed back at this provider, with an action string naming the button. onReceive maps
 * that action to a RokuKey and picks a route. It uses the static client in RokuRemoteFragment when
 * that fragment holds a device, else a client built from the device saved in DataBaseHelper, else
 * SelectRoku. State is shared with the rest of the app only through those static fragment fields,
 * the "Roku_Shared_Pref" preferences and the database.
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

import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuKey;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.Utils.UtilMethods;
import com.bravevan.roku.remote.activities.DialogeRokuListActivity;
import com.bravevan.roku.remote.activities.RokuRemoteActivity;
import com.bravevan.roku.remote.database.DataBaseHelper;
import com.bravevan.roku.remote.fragments.RokuRemoteFragment;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetPad extends AppWidgetProvider {

    /**
     * Action strings tie each button to its branch in onReceive, so a constant must keep the same
     * value in both places, spelling included. WidgetRemote reuses these values, but its intents
     * target a different component class, so neither provider's PendingIntents replace the
     * other's.
     */
    private static final String OnOkButtonClick = "OnOkButtonClick";
    private static final String OnDownButtonClick = "OnDownButtonClick";
    private static final String OnUpButtonClick = "OnUpButtonClick";
    private static final String OnLeftButtonClik = "OnLeftButtonClik";
    private static final String OnRightButtonClick = "OnRightButtonClick";

    /**
     * All buttons share request code 0 and flags 0. The PendingIntents stay distinct only because
     * the action, which is part of intent equality, differs per button. Two buttons given the same
     * action would share one PendingIntent.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The appWidgetIds argument is ignored: every placed instance of this provider is looked
        // up and rebound, not just the ones in the update.
        ComponentName thisWidget = new ComponentName(context, WidgetPad.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            // Each widget gets fresh RemoteViews, and updateAppWidget replaces its whole previous
            // view state, so any click binding left out here is lost.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_pad);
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
            appWidgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call comes first so the standard widget broadcasts still reach onUpdate
        // and the other callbacks. Only the custom button actions match the chain below; any other
        // action leaves key null and sends nothing.
        super.onReceive(context, intent);

        RokuKey key = null;
        if (OnOkButtonClick.equals(intent.getAction())) {
            key = RokuKey.SELECT;
            // Preferences are re-read on every click. A "Selected_Position" of -1 (the default)
            // means no device was chosen, and "Selected_SAVED" defaults to false.
            SharedPreferences sharedPreferences = context.getSharedPreferences("Roku_Shared_Pref",
                                                                        Context.MODE_WORLD_READABLE);
            int position = sharedPreferences.getInt("Selected_Position",-1);
            boolean saved = sharedPreferences.getBoolean("Selected_SAVED", false);
            // A non-null mRsr is taken to mean the fragment already holds a connected device. Its
            // static rokuClient is then used directly, with the fragment's keyPressCallback.
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnOkButtonClick " + key);
                UtilMethods.LogMethod("Widget111_iffff", "direct");
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                // Both values must agree before the database is used. With saved true but position
                // -1, control goes to SelectRoku, where the same checks fail again, so only the
                // toast appears.
                if (saved && position != -1) {
                    // No live connection: send the key to the device saved in the database
                    UtilMethods.LogMethod("Widget111_iffff", "else iffff");
                    // A new helper and a new client are built on each press. getSavedDevice
                    // supplies the target, UtilMethods.roku_client wraps it, and the fragment's
                    // static keyPressCallback still receives the result.
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                    RokuSearchResult rsr = dataBaseHelper.getSavedDevice();
                    RokuExControlClient exControlClient = UtilMethods.roku_client(context, rsr);
                    exControlClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
                } else {
                    UtilMethods.LogMethod("Widget111_method", "method");
                    SelectRoku(context);
                }
            }
        } else if (OnDownButtonClick.equals(intent.getAction())) {
            // The same three-way routing as the select branch, with only the key changed. The five
            // branches are copies, so any change to routing has to be made in each one.
            key = RokuKey.DOWN;
            SharedPreferences sharedPreferences = context.getSharedPreferences("Roku_Shared_Pref",
                                                          Context.MODE_WORLD_READABLE);
            int position = sharedPreferences.getInt("Selected_Position",-1);
            boolean saved = sharedPreferences.getBoolean("Selected_SAVED", false);
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnOkButtonClick " + key);
                UtilMethods.LogMethod("Widget111_iffff", "direct");
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            } else {
                if (saved && position != -1) {
                    UtilMethods.LogMethod("Widget111_iffff", "else iffff");
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                    RokuSearchResult rsr = dataBaseHelper.getSavedDevice();
                    RokuExControlClient exControlClient = UtilMethods.roku_client(context, rsr);
                    exControlClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
                } else {
                    UtilMethods.LogMethod("Widget111_method", "method");
                    SelectRoku(context);
                }
            }

        } else if (OnUpButtonClick.equals(intent.getAction())) {
            // The up button follows the same live-client, saved-device, SelectRoku order.
            key = RokuKey.UP;
            SharedPreferences sharedPreferences = context.getSharedPreferences("Roku_Shared_Pref",
                    Context.MODE_WORLD_READABLE);
            int position = sharedPreferences.getInt("Selected_Position",-1);
            boolean saved = sharedPreferences.getBoolean("Selected_SAVED", false);
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnOkButtonClick " + key);
                UtilMethods.LogMethod("Widget111_iffff", "direct");
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            }else {
                if (saved && position != -1) {
                    UtilMethods.LogMethod("Widget111_iffff", "else iffff");
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                    RokuSearchResult rsr = dataBaseHelper.getSavedDevice();
                    RokuExControlClient exControlClient = UtilMethods.roku_client(context, rsr);
                    exControlClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
                } else {
                    UtilMethods.LogMethod("Widget111_method", "method");
                    SelectRoku(context);
                }
            }
        } else if (OnRightButtonClick.equals(intent.getAction())) {
            // The right button uses the same routing.
            key = RokuKey.RIGHT;
            SharedPreferences sharedPreferences = context.getSharedPreferences("Roku_Shared_Pref",
                    Context.MODE_WORLD_READABLE);
            int position = sharedPreferences.getInt("Selected_Position",-1);
            boolean saved = sharedPreferences.getBoolean("Selected_SAVED", false);
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnOkButtonClick " + key);
                UtilMethods.LogMethod("Widget111_iffff", "direct");
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            }else {
                if (saved && position != -1) {
                    UtilMethods.LogMethod("Widget111_iffff", "else iffff");
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                    RokuSearchResult rsr = dataBaseHelper.getSavedDevice();
                    RokuExControlClient exControlClient = UtilMethods.roku_client(context, rsr);
                    exControlClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
                } else {
                    UtilMethods.LogMethod("Widget111_method", "method");
                    SelectRoku(context);
                }
            }
        } else if (OnLeftButtonClik.equals(intent.getAction())) {
            // The left button uses the same routing; its action constant keeps the spelling
            // "OnLeftButtonClik".
            key = RokuKey.LEFT;
            SharedPreferences sharedPreferences = context.getSharedPreferences("Roku_Shared_Pref",
                    Context.MODE_WORLD_READABLE);
            int position = sharedPreferences.getInt("Selected_Position",-1);
            boolean saved = sharedPreferences.getBoolean("Selected_SAVED", false);
            if (RokuRemoteFragment.mRsr != null) {
                Log.d("Widget", "OnOkButtonClick " + key);
                UtilMethods.LogMethod("Widget111_iffff", "direct");
                RokuRemoteFragment.rokuClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
            }else {
                if (saved && position != -1) {
                    UtilMethods.LogMethod("Widget111_iffff", "else iffff");
                    DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                    RokuSearchResult rsr = dataBaseHelper.getSavedDevice();
                    RokuExControlClient exControlClient = UtilMethods.roku_client(context, rsr);
                    exControlClient.keyPress(key, RokuRemoteFragment.keyPressCallback);
                } else {
                    UtilMethods.LogMethod("Widget111_method", "method");
                    SelectRoku(context);
                }
            }
        }
    }

    /**
     * Runs when no live or saved device can take the key. It always shows a toast, then either
     * opens the remote screen for the saved device or opens the device list. For example, saved
     * true with position 2 starts RokuRemoteActivity, and saved false starts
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
                UtilMethods.LogMethod("Widget111_method", "saveeeed");

                DataBaseHelper dataBaseHelper = new DataBaseHelper(context);
                RokuSearchResult rsr = dataBaseHelper.getSavedDevice();
                // FLAG_ACTIVITY_NEW_TASK is required because this context comes from a broadcast
                // receiver, not an activity, and Android rejects startActivity from such a context
                // without it.
                Intent pressIntro = new Intent(context, RokuRemoteActivity.class);
                pressIntro.putExtra("RokuRemoteActivity.RokuSearchResult", rsr);
                pressIntro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The info extra is the uuid from character index 14 onward. A uuid shorter than
                // 14 characters makes substring throw StringIndexOutOfBoundsException.
                pressIntro.putExtra("RokuRemoteActivity.RokuINFO", rsr.uuid.substring(14));
                context.startActivity(pressIntro);
            }
        }else {
            UtilMethods.LogMethod("Widget111_method", "not savvveeeddd");

            // The list activity is started with an empty channelID and fromWhere "Remote", which
            // are the values it receives when opened from either widget.
            Intent pressIntro = new Intent(context, DialogeRokuListActivity.class);
            pressIntro.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pressIntro.putExtra("channelID", "");
            pressIntro.putExtra("fromWhere", "Remote");
            context.startActivity(pressIntro);
        }
    }

}
