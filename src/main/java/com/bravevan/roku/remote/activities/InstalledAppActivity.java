/*
 * Lists the channels installed on one device in a three-column grid. The device comes from the
 * intent under EXTRA_ROKU_SEARCH_RESULT, which newIntent_installedApp fills and onCreate reads
 * back. onCreate shows the progress bar and asks the device for its apps through
 * RokuExControlClient. The answer arrives later in a callback: success hides the bar and builds
 * the grid, and both failure paths go through noAnswer, which hides the bar and shows a toast.
 */
package com.bravevan.roku.remote.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bravevan.remote.tv.RokuAppInfo;
import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.BaseFragmentActivity;
import com.bravevan.roku.remote.CustomView;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.adapters.InstalledAppAdapter;

import java.io.IOException;
import java.util.List;

/**
 * The channels installed on one device, as a grid of their icons. Tapping one opens its detail
 * screen in installed mode (InstalledAppAdapter does that).
 */
public class InstalledAppActivity extends BaseFragmentActivity {

    public static final String EXTRA_ROKU_SEARCH_RESULT = "InstalledAppActivity.RokuSearchResult";

    /**
     * Holds the activity so the anonymous callback can pass it as a Context; inside the callback,
     * this is the callback object.
     */
    private InstalledAppActivity mContext;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RokuSearchResult rsr;

    public static Intent newIntent_installedApp(Context context, RokuSearchResult rsr, String serial) {
        Intent intent = new Intent(context, InstalledAppActivity.class);
        intent.putExtra(EXTRA_ROKU_SEARCH_RESULT, rsr);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_installed_app);
        mContext = this;
        // CustomView.base_installApp is a static view, so it must already exist when this activity
        // is created.
        CustomView.base_installApp.setBackgroundColor(getColor(R.color.selected));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Installed Channels");

        progressBar = findViewById(R.id.progress_installed);
        recyclerView = findViewById(R.id.recycler_installed);

        rsr = getIntent().getParcelableExtra(EXTRA_ROKU_SEARCH_RESULT);

        progressBar.setVisibility(View.VISIBLE);
        // The layout manager and adapter are set only on success, so after a failure or error the
        // grid stays empty and only the toast appears.
        RokuExControlClient.connect(this, rsr).queryApps(new RokuExControlClient.QueryAppsCallback() {
            @Override
            public void onSuccess(List<RokuAppInfo> apps) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
                // Passes rsr along so a tapped channel can open its detail screen for this same
                // device.
                recyclerView.setAdapter(new InstalledAppAdapter(mContext, apps, rsr, false));
            }

            @Override
            public void onFailure(Response response, Throwable throwable) {
                noAnswer();
            }

            @Override
            public void onError(Request request, IOException e) {
                noAnswer();
            }
        });
    }

    /**
     * Shared by onFailure and onError, so both outcomes look the same to the user.
     */
    private void noAnswer() {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(mContext, "The device did not answer. Make sure it is on and on the same Wi-Fi.", Toast.LENGTH_LONG).show();
    }
}
