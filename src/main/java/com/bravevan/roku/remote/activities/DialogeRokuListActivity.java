/*
 * Device picker that runs in three steps. searchRoku checks Wi-Fi, discovers devices and asks each
 * one for its device info. showList displays the devices that answered once every query has
 * finished, and save reads the chosen position and starts the action for fromWhere. rokuinfo holds
 * only the devices that answered, in the order their answers arrived, and failed counts the rest;
 * both are reset for each discovery result so that their sum can be compared with the size of
 * listData.
 */
package com.bravevan.roku.remote.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bravevan.remote.tv.RokuDeviceInfo;
import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.remote.tv.RokuWifiDiscovery;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.Utils.UtilConstant;
import com.bravevan.roku.remote.adapters.RokuDevicesRecyclerAdapter;
import com.bravevan.roku.remote.models.RokuInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Device picker, opened when an action needs a device and none is saved. It lists the devices
 * found on the Wi-Fi and carries out the action named by the "fromWhere" extra ("Remote",
 * "AppInstalled" or "Install", the last one for the channel in "channelID") on the chosen one,
 * then closes. It saves nothing: the next action asks again.
 */
public class DialogeRokuListActivity extends Activity {

    private DialogeRokuListActivity mContext;
    private TextView wifi;
    private RecyclerView listView;
    private Button btn_save;
    private String channelID;
    private String fromWhere;
    ArrayList<RokuSearchResult> listData = new ArrayList<>();
    ArrayList<RokuInfo> rokuinfo = new ArrayList<>();
    /** Found devices that didn't answer their info query. */
    int failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_for_sc);
        mContext = this;

        // channelID is used only by the Install action and handed to the adapter.
        channelID = getIntent().getStringExtra("channelID");
        fromWhere = getIntent().getStringExtra("fromWhere");

        wifi = findViewById(R.id.wifi);
        listView = findViewById(R.id.list_view1);
        btn_save = findViewById(R.id.save_btn);
        // Hidden until the list shows, so save cannot run before rokuinfo is filled.
        btn_save.setVisibility(View.GONE);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        searchRoku();
    }

    /**
     * Discovery, then device info from each device; the list shows once every device answered or
     * failed, with the ones that answered.
     */
    private void searchRoku() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (!mWifi.isConnected()) {
            Toast.makeText(mContext, "No WiFi", Toast.LENGTH_LONG).show();
            return;
        }

        wifi.setText("Searching...");
        wifi.setVisibility(View.VISIBLE);
        new RokuWifiDiscovery(mContext).searchForDevicesOnNetwork(new RokuWifiDiscovery.OnSearchForDevicesOnNetworkCompleted() {
            @Override
            public void onSearchForDevicesOnNetworkComplete(List<RokuSearchResult> results) {
                // Discovery gives an empty list both when no device answered and when the search
                // failed, and both cases end here.
                if (results.size() == 0) {
                    wifi.setText("");
                    Toast.makeText(mContext, "Disconnected", Toast.LENGTH_LONG).show();
                    return;
                }
                listData.clear();
                listData.addAll(results);
                rokuinfo.clear();
                failed = 0;
                for (final RokuSearchResult result : listData) {
                    // One client per device, all on the same request queue; their callbacks arrive
                    // on the main thread, so the counters below change on one thread.
                    RokuExControlClient.connect(mContext, result).queryDeviceInfo(new RokuExControlClient.DeviceInfoCallback() {
                        @Override
                        public void onSuccess(RokuDeviceInfo rokuDeviceInfo) {
                            RokuInfo data = new RokuInfo();
                            data.setRokuModel(rokuDeviceInfo.modelNumber);
                            data.setRokuModelName(rokuDeviceInfo.modelName);
                            data.setRokuUUID(result.uuid);
                            data.setLocation(result.location);
                            data.setMaxAge(result.maxAge);
                            data.setResultCode(String.valueOf(result.resultCode));
                            rokuinfo.add(data);
                            // The last answer to arrive, success or failure, shows the list: with
                            // 3 devices, 2 answers and 1 failure, 2 + 1 == 3 calls showList once.
                            if (rokuinfo.size() + failed == listData.size()) {
                                showList();
                            }
                        }

                        @Override
                        public void onFailure(Response response, Throwable throwable) {
                            // An error status counts as a failed device, the same as no answer.
                            onError(null, null);
                        }

                        @Override
                        public void onError(Request request, IOException e) {
                            failed++;
                            if (rokuinfo.size() + failed == listData.size()) {
                                showList();
                            }
                        }
                    });
                }
            }
        });
    }

    private void showList() {
        // Reads the SSID stored by the search that produced this list.
        wifi.setText("Connected WI-FI : " + RokuWifiDiscovery.connectionInfo.getSSID());
        btn_save.setVisibility(View.VISIBLE);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        listView.setAdapter(new RokuDevicesRecyclerAdapter(mContext, rokuinfo, listData, channelID, listView));
    }

    /**
     * The action for the chosen device, which stays unsaved.
     */
    private void save() {
        SharedPreferences sp = getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE);
        // -1 means no device was picked; any other value indexes rokuinfo, the devices that
        // answered.
        int selected_pos = sp.getInt("Selected_Position", -1);
        if (selected_pos == -1) {
            Toast.makeText(mContext, "Please Select at least One Device", Toast.LENGTH_LONG).show();
            return;
        }
        RokuInfo info = rokuinfo.get(selected_pos);
        // A search result is rebuilt from the stored info, with the result code always OK.
        RokuSearchResult rsr = new RokuSearchResult(RokuSearchResult.RokuSearchResultCode.OK,
                info.getRokuUUID(), info.getLocation(), info.getMaxAge());
        if ("Remote".equals(fromWhere)) {
            // For a USN of the form uuid:roku:ecp:SERIAL, dropping the first 14 characters leaves
            // SERIAL.
            startActivity(RokuRemoteActivity.newIntent(mContext, rsr, rsr.uuid.substring(14)));
        } else if ("AppInstalled".equals(fromWhere)) {
            startActivity(InstalledAppActivity.newIntent_installedApp(mContext, rsr, rsr.uuid.substring(14)));
        } else if ("Install".equals(fromWhere)) {
            // As DetailActivity's install button: the outcome goes to the detail screen's callback.
            UtilConstant.rsr = rsr;
            // The channel and device stay in UtilConstant for the detail screen's later launch and
            // polling steps.
            UtilConstant.channelId = channelID;
            DetailActivity.rokuClient = RokuExControlClient.connect(mContext, rsr);
            UtilConstant.rokuClient = DetailActivity.rokuClient;
            DetailActivity.rokuClient.installApp(DetailActivity.mContext, channelID, DetailActivity.HttpCallback);
        }
        // Closes on every branch, including an unknown fromWhere, which starts nothing.
        finish();
    }
}
