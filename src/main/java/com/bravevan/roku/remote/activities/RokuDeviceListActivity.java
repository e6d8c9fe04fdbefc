/*
 * Lets the user find Roku devices on the current Wi-Fi network and store one of them as the saved
 * device. searchRoku checks Wi-Fi, shows a blocking progress dialog and runs a network discovery.
 * It then queries device info from each result, and builds the recycler adapter and save button
 * only once every result has either answered or failed. Save reads a chosen index from the
 * "Roku_Shared_Pref" preferences, picks that entry from rokuinfo and writes it through
 * DataBaseHelper unless its location is already stored. A native ad is loaded on create and made
 * visible two seconds after a device answers.
 */
package com.bravevan.roku.remote.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.remote.tv.RokuDeviceInfo;
import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.remote.tv.RokuWifiDiscovery;
import com.bravevan.roku.remote.BaseFragmentActivity;
import com.bravevan.roku.remote.CustomView;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.adapters.RokuDevicesRecyclerAdapter;
import com.bravevan.roku.remote.database.DataBaseHelper;
import com.bravevan.roku.remote.models.RokuInfo;
import com.android.volley.Request;
import com.android.volley.Response;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RokuDeviceListActivity extends BaseFragmentActivity {
    private Button searchButton, btn_save;
    TextView wifi;
    private RokuDevicesRecyclerAdapter adapter_new;
    private ArrayAdapter<RokuSearchResult> adapter;
    /**
     * Static, so one list is shared by every instance; onCreate replaces it with a new empty list
     * and each search clears and refills it from discovery results.
     */
    public static ArrayList<RokuSearchResult> listData;
    private RokuExControlClient rokuClient;
    private RecyclerView listView;
    public static String POSITION = "position";
    public static RokuSearchResult rsr;
    private RokuDeviceListActivity mContext;
    ProgressDialog dialog;
    /**
     * Holds one entry per device that answered its info query, in the order the answers arrive
     * rather than discovery order; the save button uses the stored position as an index into this
     * list.
     */
    ArrayList<RokuInfo> rokuinfo = new ArrayList<>();
    ArrayList<String> roku_modelName = new ArrayList<>();
    /**
     * Number of devices found by the latest discovery; it is only logged.
     */
    int lastPos;
    /** Found devices of this search that didn't answer their info query. */
    int failed;
    NativeExpressAdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_roku_device_list);
        mContext = this;
        // Marks the static base_selectDevice view of CustomView with the selected colour and the
        // settings icon.
        CustomView.base_selectDevice.setBackgroundColor(getColor(R.color.selected));
        CustomView.base_selectDevice.setImageResource(R.drawable.ic_settings_svg);

        // The ad is requested at once, but runnable later sets the view VISIBLE, two seconds after
        // a device answers.
        MobileAds.initialize(RokuDeviceListActivity.this, getResources().getString(R.string.native_ad_app_id));
        adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The up arrow is turned off, yet any navigation click is still routed to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        wifi = findViewById(R.id.wifi);

        // Must exist before searchRoku runs, since searchRoku reads its size first.
        listData = new ArrayList<>();

        listView = findViewById(R.id.list_view1);

        btn_save = findViewById(R.id.save_btn);

        searchRoku();

        Log.d("skfsfsfksfsk", "jsdskks11111111111111");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.refresh, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        // Refresh reruns the whole search, clearing the previous results first.
        if (item.getItemId() == R.id.refresh) {
            searchRoku();
            flag = true;

        } else {
            flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    private void searchRoku() {

        // Earlier results exist: clear the list, the answers and the failure count so the
        // completion check starts again from zero.
        if (listData.size() > 0) {
            wifi.setText("");
            wifi.setVisibility(View.GONE);
            listData.clear();
            rokuinfo.clear();
            failed = 0;
            adapter_new.notifyDataSetChanged();
        }
        final ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Without a Wi-Fi connection no search starts; an alert offers the Wi-Fi settings instead.
        if (mWifi.isConnected()) {


            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();

            dialog = new ProgressDialog(mContext);
            dialog.setIndeterminate(true);
            // Not cancelable, so the screen stays blocked until the completion check or an empty
            // result dismisses it.
            dialog.setCancelable(false);
            dialog.setTitle("Please Wait");
            dialog.setMessage("Serching ROKU devices connected with " + connectionInfo.getSSID());
            dialog.show();

            RokuWifiDiscovery rokuDiscovery = new RokuWifiDiscovery(mContext);
            rokuDiscovery.searchForDevicesOnNetwork(new RokuWifiDiscovery.OnSearchForDevicesOnNetworkCompleted() {
                @Override
                public void onSearchForDevicesOnNetworkComplete(List<RokuSearchResult> results) {
                    if (results.size() > 0) {
                        // Takes the SSID from the static connectionInfo of RokuWifiDiscovery, not
                        // from the local connectionInfo read above.
                        wifi.setText("Connected WI-FI : " +  RokuWifiDiscovery.connectionInfo.getSSID());
                        wifi.setVisibility(View.VISIBLE);
                        btn_save.setVisibility(View.VISIBLE);

                        listData.clear();
                        listData.addAll(results);

                        lastPos = listData.size();
                        Log.d("LAST_POS", String.valueOf(lastPos));
                        Log.d("LAST_POS", String.valueOf(listData.size()));
                        if (listData.size() > 0) {
                            // Starts one info query per found device; rokuClient is overwritten on
                            // each pass, and j keeps the index for the callback.
                            for (int i = 0; i < listData.size(); i++) {
                                // A fresh RokuInfo per device; it is filled and added only when
                                // that device answers.
                                final RokuInfo data = new RokuInfo();
                                rokuClient = RokuExControlClient.connect(mContext, listData.get(i));
                                final int j = i;

                                rokuClient.queryDeviceInfo(new RokuExControlClient.DeviceInfoCallback() {
                                    @Override
                                    public void onSuccess(final RokuDeviceInfo rokuDeviceInfo ) {
                                        if (rokuDeviceInfo != null) {
                                            Handler handler = new Handler();

                                            // Each answering device posts its own delayed call;
                                            // later calls just set the ad VISIBLE again.
                                            handler.postDelayed(runnable, 2000);

                                            data.setRokuModel(rokuDeviceInfo.modelNumber);
                                            data.setRokuModelName(rokuDeviceInfo.modelName);
                                            // UUID, location, max age and result code come from
                                            // the discovery result at index j; only the model
                                            // fields come from the info answer.
                                            data.setRokuUUID(listData.get(j).uuid);
                                            data.setLocation(listData.get(j).location);
                                            data.setMaxAge(listData.get(j).maxAge);
                                            data.setResultCode(String.valueOf(listData.get(j).resultCode));
                                            roku_modelName.add(rokuDeviceInfo.modelName);
                                            Log.d("UUID_111", listData.get(j).uuid);
                                            Log.d("UUID_111_location", listData.get(j).location);
                                            rokuinfo.add(data);
                                        }

                                        // Every found device has answered or failed: show the ones
                                        // that answered
                                        if (rokuinfo.size() + failed == listData.size()) {

                                            // Worked example: three devices found, two answer and
                                            // one fails; after the third callback 2 + 1 == 3, so
                                            // the dialog closes and the list shows two rows.
                                            dialog.dismiss();

                                            Log.d("UUID_111_LAST_POS",  String.valueOf(lastPos));

                                            // A new adapter is built for each completed search,
                                            // over both the answered entries and the raw results.
                                            adapter_new =  new RokuDevicesRecyclerAdapter(mContext,rokuinfo,
                                                    listData,"fake",listView);
                                            listView. setLayoutManager(new LinearLayoutManager(mContext));
                                            adapter_new.notifyDataSetChanged();

                                            listView.setAdapter(adapter_new);

                                            // The save listener is replaced on each completed
                                            // search, so it always reads the current rokuinfo.
                                            btn_save.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    SharedPreferences sp = getSharedPreferences(
                                                            "Roku_Shared_Pref", Context.MODE_PRIVATE);

                                                    // -1 is the default when no position is stored,
                                                    // meaning nothing has been chosen.
                                                    int selected_pos = sp.getInt("Selected_Position", -1);

                                                    if (selected_pos != -1) {
                                                        DataBaseHelper DBH = new DataBaseHelper(mContext);
                                                        // Duplicates are detected by the device location
                                                        // URL, not by UUID.
                                                        boolean result  = DBH.AlreadySaved(rokuinfo.get(selected_pos).getLocation());
                                                        Log.d("RESULT1111_already", String.valueOf(result));
                                                        if (result==false) {
                                                            // Order matters: the existing data is deleted before
                                                            // the chosen device is inserted, then Selected_SAVED
                                                            // is set; commit writes the flag synchronously.
                                                            DBH.deleteData();
                                                            boolean result1 = DBH.InsertData(rokuinfo.get(selected_pos));
                                                            Log.d("RESULT1111", String.valueOf(result1));

                                                            SharedPreferences sharedPreferences = getSharedPreferences("Roku_Shared_Pref",
                                                                    MODE_PRIVATE);
                                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                                            editor.putBoolean("Selected_SAVED", true);
                                                            editor.commit();
                                                        }else{
                                                            Toast.makeText(mContext, "This device is already saved", Toast.LENGTH_LONG).show();
                                                        }
                                                    }else {
                                                        Toast.makeText(mContext, "Please Select at least One Device", Toast.LENGTH_LONG).show();
                                                    }

                                                }
                                            });

                                        }

                                    }

                                    @Override
                                    public void onFailure(Response response, Throwable throwable) {
                                        // A failure response is handled like an I/O error, so
                                        // either path counts the device once as failed.
                                        onError(null, null);
                                    }

                                    // A device that doesn't answer is left out of the list.
                                    @Override
                                    public void onError(Request request, IOException e) {
                                        // The count is raised before the shared completion check
                                        // runs; passing null skips the add branch and runs only
                                        // that check.
                                        failed++;
                                        onSuccess(null);
                                    }

                                });
                            }
                        } else {
                            Log.d("INFOO", "NO ROKU");

                        }
                    } else {
                        // Discovery found nothing: close the progress dialog and explain that the
                        // devices must share one network.
                        dialog.dismiss();
                        alert("Disconnected", "Roku Streaming Stick is not currently available. Please ensure that the Roku and mobile devices are on the same network.");
                    }
                }


            });
        } else {
            alert("No WiFi", "A WiFi connection is not available. Please connect to a WiFi network.");
        }
    }

    /**
     * Reveals the ad view; posted with a two-second delay from each answered info query.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            adView.setVisibility(View.VISIBLE);

        }
    };


    /**
     * Shows a cancelable message whose only button closes it and opens the system Wi-Fi picker.
     */
    private void alert(String title, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
        builder1.setTitle(title);
        builder1.setMessage(message);
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "GO TO SETTINGS",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    }
                });

        final AlertDialog alert11 = builder1.create();

        // The positive button can be recoloured only once the dialog is showing, so this is done
        // in the show listener.
        alert11.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button buttonPos = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                buttonPos.setTextColor(Color.BLACK);
            }
        });
        alert11.show();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Logs an app activation with the Facebook SDK each time the screen resumes.
        AppEventsLogger.activateApp(this);
    }




    @Override
    public void onBackPressed() {

        // Finishes this activity and the activities below it in the same task, instead of
        // returning to the previous screen.
        finishAffinity();

    }


}
