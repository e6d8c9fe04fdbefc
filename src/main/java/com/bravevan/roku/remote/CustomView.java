/*
 * Builds the shared bottom navigation bar for screens based on BaseFragmentActivity and sends each
 * of its six buttons to a target screen. When an interstitial ad has loaded, it is shown before
 * the move. getView inflates the bar, publishes its buttons through static fields, and sets up the
 * ad and its first load. onClick reads the pressed id and starts the target activity, either after
 * the ad closes or at once. The remote and installed-apps buttons also check saved-device flags in
 * shared preferences, then open either the stored device from the database or a device picker.
 * getView must run before any click, since it creates the ad object.
 */
package com.bravevan.roku.remote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.activities.AllCategoryListActivity;
import com.bravevan.roku.remote.activities.AmazonAdsActivity;
import com.bravevan.roku.remote.activities.DialogeRokuListActivity;
import com.bravevan.roku.remote.activities.InstalledAppActivity;
import com.bravevan.roku.remote.activities.RokuDeviceListActivity;
import com.bravevan.roku.remote.activities.RokuRemoteActivity;
import com.bravevan.roku.remote.database.DataBaseHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/**
 * The host activity serves as the Context for inflating, ad setup, preferences, the database and
 * every startActivity call. A single instance listens to all six buttons.
 */
public class CustomView implements View.OnClickListener {

    private final BaseFragmentActivity mContext;
    /**
     * These are static so other screens can reach the bar's buttons, as MainActivity does to
     * highlight base_home. Each getView call overwrites them with the newly inflated views, so
     * they point at the bar built last and stay null until the first call.
     */
    public static ImageView base_home, base_remote, base_installApp,base_selectDevice,base_browse,base_shop;
    /**
     * Created in getView and reused for every later load and show. It is null before that, so
     * onClick and requestNewInterstitial depend on getView having run.
     */
    private InterstitialAd mInterstitialAd;

    public CustomView(BaseFragmentActivity baseFragmentActivity) {
        mContext = baseFragmentActivity;
    }

    // return custom view
    public final View getView() {
        // The view is inflated with no parent, so the caller must attach the returned view itself.
        View mView = View.inflate(mContext, R.layout.activity_base_fragment, null);

        base_home= mView.findViewById(R.id.home_base);
        base_remote= mView.findViewById(R.id.remote_base);
        base_installApp= mView.findViewById(R.id.installApp_base);
        base_selectDevice= mView.findViewById(R.id.select_device_base);
        base_browse= mView.findViewById(R.id.browse_base);
        base_shop= mView.findViewById(R.id.shop_base);

        // The ads SDK is initialized with the app id before the interstitial below is built and
        // loaded.
        MobileAds.initialize(mContext,
                "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(mContext);
        // The ad unit id comes from a string resource and has to be set before the first loadAd in
        // requestNewInterstitial.
        mInterstitialAd.setAdUnitId(mContext.getString(R.string.intrestial_ad_unit_id));
        // Loading starts here so an ad may be ready by the first press. Loading is asynchronous,
        // so an early press can still navigate with no ad.
        requestNewInterstitial();



        // All six buttons share this one listener, and onClick tells them apart by view id.
        base_home.setOnClickListener(this);
        base_installApp.setOnClickListener(this);
        base_remote.setOnClickListener(this);
        base_selectDevice.setOnClickListener(this);
        base_browse.setOnClickListener(this);
        base_shop.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {

        // Every case follows the same pattern. A new ad load is requested unless one is ready, and
        // if an ad is loaded it is shown and navigation waits for it to close. Otherwise navigation
        // happens at once. Either way the target screen starts once per press.
        switch (v.getId()) {
            case R.id.home_base:
                // requestNewInterstitial returns early when an ad is ready, so the isLoaded check
                // that follows sees the same ad that was ready before the press.
                requestNewInterstitial();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    // Navigation is moved into onAdClosed so the target screen opens only after
                    // the ad is dismissed. Each press installs a new listener in place of the
                    // previous one.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            Intent intent = new Intent(mContext, MainActivity.class);
                            mContext.startActivity(intent);
                        }
                    });

                } else {
                    Intent intent = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(intent);
                }

                break;
            case R.id.remote_base:
                requestNewInterstitial();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            // Both Selected_SAVED and Selected_Position are read from the
                            // Roku_Shared_Pref file, and both must be set for the stored device to
                            // be used.
                            SharedPreferences pref = mContext.getSharedPreferences("Roku_Shared_Pref", Context.MODE_WORLD_READABLE);
                            int value=pref.getInt("Selected_Position",-1);
                            boolean isSaved= pref.getBoolean("Selected_SAVED",false);
                            // Cases: saved true with position 3 opens the remote for the stored
                            // device. Saved true with position -1, the default, starts nothing.
                            // Saved false opens the device picker.
                            if (isSaved)
                           {
                               if (value!=-1)
                            {
                                 DataBaseHelper dbHelper=new DataBaseHelper(mContext);
                                 // The database supplies the device details, while the preferences
                                 // only record that a device was chosen.
                                 RokuSearchResult savedDevice = dbHelper.getSavedDevice();
                                 // The third argument is the device uuid from index 14 onward; for
                                 // a 20-character uuid that is its last 6 characters. The uuid
                                 // must have at least 14 characters for substring to succeed.
                                 mContext.startActivity(RokuRemoteActivity.newIntent(mContext, savedDevice,savedDevice.uuid.substring(14)));

                            }
                        }
                            else
                            {

                                // The picker learns the request came from this button through
                                // fromWhere "Remote", with channelID left empty.
                                Intent in = new Intent(mContext, DialogeRokuListActivity.class);
                                in.putExtra("channelID", "");
                                in.putExtra("fromWhere", "Remote");
                                mContext.startActivity(in);


                            }

                        }
                    });

                } else {
                    // This is the same saved-device decision as in onAdClosed above, made at once
                    // because no ad is ready.
                    SharedPreferences pref = mContext.getSharedPreferences("Roku_Shared_Pref", Context.MODE_WORLD_READABLE);
                    int value=pref.getInt("Selected_Position",-1);
                    boolean isSaved= pref.getBoolean("Selected_SAVED",false);
                    if (isSaved)
                    {

                        if (value!=-1)
                        {
                            DataBaseHelper dbHelper=new DataBaseHelper(mContext);
                            RokuSearchResult savedDevice = dbHelper.getSavedDevice();
                            mContext.startActivity(RokuRemoteActivity.newIntent(mContext, savedDevice,savedDevice.uuid.substring(14)));

                        }

                    }
                    else
                    {

                        Intent in = new Intent(mContext, DialogeRokuListActivity.class);
                        in.putExtra("channelID", "");
                        in.putExtra("fromWhere", "Remote");
                        mContext.startActivity(in);


                    }
                }

                break;
            case R.id.installApp_base:
                requestNewInterstitial();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            // The check is the same as for the remote button, but the stored
                            // device goes to the installed-apps screen instead.
                            SharedPreferences pref = mContext.getSharedPreferences("Roku_Shared_Pref", Context.MODE_WORLD_READABLE);
                            int value=pref.getInt("Selected_Position",-1);
                            boolean isSaved= pref.getBoolean("Selected_SAVED",false);
                            if (isSaved)
                            {

                                if (value!=-1)
                                {
                                    DataBaseHelper dbHelper=new DataBaseHelper(mContext);
                                    RokuSearchResult savedDevice = dbHelper.getSavedDevice();
                                    mContext.startActivity(InstalledAppActivity.newIntent_installedApp(mContext, savedDevice,savedDevice.uuid.substring(14)));
                                }
                            }
                            else
                            {

                                Intent in = new Intent(mContext, DialogeRokuListActivity.class);
                                in.putExtra("channelID", "");
                                // fromWhere "AppInstalled" lets the picker tell this path apart
                                // from the "Remote" one above.
                                in.putExtra("fromWhere", "AppInstalled");
                                mContext.startActivity(in);


                            }

                        }
                    });

                } else {

                    // This is the immediate path and mirrors the onAdClosed branch above.
                    SharedPreferences pref = mContext.getSharedPreferences("Roku_Shared_Pref", Context.MODE_WORLD_READABLE);
                    int value=pref.getInt("Selected_Position",-1);
                    boolean isSaved= pref.getBoolean("Selected_SAVED",false);
                    if (isSaved)
                    {

                        if (value!=-1)
                        {
                            DataBaseHelper dbHelper=new DataBaseHelper(mContext);
                            RokuSearchResult savedDevice = dbHelper.getSavedDevice();
                            mContext.startActivity(InstalledAppActivity.newIntent_installedApp(mContext, savedDevice,savedDevice.uuid.substring(14)));
                        }


                    }
                    else
                    {

                        Intent in = new Intent(mContext, DialogeRokuListActivity.class);
                        in.putExtra("channelID", "");
                        in.putExtra("fromWhere", "AppInstalled");
                        mContext.startActivity(in);
                    }
                }

                break;

            // Browse, shop and select-device need no saved device, so they open their screen with
            // no extras.
            case R.id.browse_base:
                requestNewInterstitial();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            Intent i=new Intent(mContext, AllCategoryListActivity.class);
                            mContext.startActivity(i);
                        }
                    });

                } else {

                    Intent i=new Intent(mContext, AllCategoryListActivity.class);
                    mContext.startActivity(i);
                }
                break;

            case R.id.shop_base:
                requestNewInterstitial();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            Intent i=new Intent(mContext, AmazonAdsActivity.class);
                            mContext.startActivity(i);
                        }
                    });

                } else {

                    Intent i=new Intent(mContext, AmazonAdsActivity.class);
                    mContext.startActivity(i);
                }
                break;

            case R.id.select_device_base:
                requestNewInterstitial();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {

                            Intent i=new Intent(mContext, RokuDeviceListActivity.class);
                            mContext.startActivity(i);

                        }
                    });

                } else {

                    Intent i=new Intent(mContext, RokuDeviceListActivity.class);
                    mContext.startActivity(i);
                }
                break;



        }
    }



    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }



    /**
     * Starts a new load on the same InterstitialAd unless an ad is ready, which it would discard.
     * getView must have run first, since that is where mInterstitialAd is assigned.
     */
    private void requestNewInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            return;
        }
        // Each load gets a fresh request. addTestDevice marks the given device id as one that
        // receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        // Loading is asynchronous, and isLoaded turns true only once it finishes. Later presses in
        // onClick check exactly that.
        mInterstitialAd.loadAd(adRequest);
    }
}
