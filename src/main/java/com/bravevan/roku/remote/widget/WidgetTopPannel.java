/*
 * Home-screen widget that turns four buttons into Roku key presses. onUpdate wires each button to
 * a broadcast back to this same provider, each carrying its own action string. onReceive maps that
 * action to a RokuKey and sends it through the static rokuClient of RokuRemoteFragment, but only
 * when RokuRemoteFragment.mRsr is set. When it is not set, SelectRoku shows a toast and opens
 * either the remote screen for the saved device or the device list.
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

public class WidgetTopPannel extends AppWidgetProvider {

    /**
     * These strings are both the broadcast actions and the values onReceive compares against. Each
     * button needs its own value because the four PendingIntents share request code 0 and differ
     * only by action.
     */
    private static final String  OnBackClick = "myOnBackClick";
    private static final String  OnInfoClick = "OnInfoClick";
    private static final String  OnReplayClick = "OnReplayClick";
    private static final String OnHomeClick="OnHomeClick";
    /**
     * Targets getClass(), so a subclass receives its own clicks. PendingIntent matching compares
     * the intent's action and component, so each action yields a distinct PendingIntent despite
     * the shared request code 0.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Refreshes every instance of this provider, looked up again here, rather than only the
        // appWidgetIds passed in.
        ComponentName thisWidget = new ComponentName(context, WidgetTopPannel.class);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        for (int widgetId : allWidgetIds) {
            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.widget_top_pannel);
            remoteView.setOnClickPendingIntent(R.id.widget_back,getPendingSelfIntent(context, OnBackClick));
            remoteView.setOnClickPendingIntent(R.id.widget_replayBtn,getPendingSelfIntent(context, OnReplayClick));
            remoteView.setOnClickPendingIntent(R.id.widget_infoBtn,getPendingSelfIntent(context, OnInfoClick));
            remoteView.setOnClickPendingIntent(R.id.widget_homeBtn,getPendingSelfIntent(context, OnHomeClick));
            // Replaces the whole RemoteViews for this instance, so all four click bindings must be
            // set before this call.
            appWidgetManager.updateAppWidget(widgetId, remoteView);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets the base class dispatch system widget broadcasts, such as update, to onUpdate.
        // Button actions fall through to the checks below.
        super.onReceive(context, intent);
        RokuKey rk = null;
        if (OnBackClick.equals(intent.getAction())){
            rk=RokuKey.BACK;
            // A key press only goes out while RokuRemoteFragment.mRsr is non-null; otherwise the
            // user is sent to choose a device.
            if(RokuRemoteFragment.mRsr!=null)
            {
                Log.d("Widget",OnBackClick+" "+rk);
                RokuRemoteFragment.rokuClient.keyPress(rk,RokuRemoteFragment.keyPressCallback);
            }else
            {
                SelectRoku(context);
            }
        }
        else if (OnInfoClick.equals(intent.getAction())){
            rk=RokuKey.INFO;
            if(RokuRemoteFragment.mRsr!=null)
            {
                Log.d("Widget",OnInfoClick+" "+rk);
                RokuRemoteFragment.rokuClient.keyPress(rk,RokuRemoteFragment.keyPressCallback);
            }else {
                SelectRoku(context);
            }
        }
        else if (OnReplayClick.equals(intent.getAction())){
            rk=RokuKey.INSTANTREPLAY;
            if(RokuRemoteFragment.mRsr!=null)
            {
                Log.d("Widget",OnReplayClick+" "+rk);
                RokuRemoteFragment.rokuClient.keyPress(rk,RokuRemoteFragment.keyPressCallback);
            }else {
                SelectRoku(context);
            }
        }
        else if(OnHomeClick.equals(intent.getAction())){
            rk=RokuKey.HOME;
            if(RokuRemoteFragment.mRsr!=null)
            {
                Log.d("Widget",OnHomeClick+" "+rk);
                RokuRemoteFragment.rokuClient.keyPress(rk,RokuRemoteFragment.keyPressCallback);
            }else {
                SelectRoku(context);
            }
        }
    }

    /**
     * Runs from a broadcast, so context is not an Activity, and both activities started here need
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public void SelectRoku(Context context)
    {

        Toast.makeText(context, "Please Select Roku Device...", Toast.LENGTH_LONG).show();

        final SharedPreferences sp = context.getSharedPreferences("Roku_Shared_Pref", Context.MODE_WORLD_READABLE);

        int position = sp.getInt("Selected_Position", -1);
        boolean saved = sp.getBoolean("Selected_SAVED", false);
        // There are three outcomes. Saved with a stored position opens the remote for the device
        // from DataBaseHelper. Saved with position -1 shows only the toast. Not saved opens the
        // device list.
        if (saved) {

            if (position != -1) {
                DataBaseHelper helper = new DataBaseHelper(context);

                RokuSearchResult rsr = helper.getSavedDevice();

                Intent intent = new Intent(context, RokuRemoteActivity.class);
                intent.putExtra("RokuRemoteActivity.RokuSearchResult", rsr);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // substring(14) needs a uuid of at least 14 characters; for a 20-character uuid it
                // passes the last 6.
                intent.putExtra("RokuRemoteActivity.RokuINFO", rsr.uuid.substring(14));
                context.startActivity(intent);

            }
        } else {
            Intent i=new Intent(context,DialogeRokuListActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Passes an empty channelID and marks the origin as "Remote" for
            // DialogeRokuListActivity.
            i.putExtra("channelID", "");
            i.putExtra("fromWhere", "Remote");
            context.startActivity(i);
        }




    }
}
