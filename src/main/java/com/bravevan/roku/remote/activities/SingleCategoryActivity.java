/*
 * Hosts a single MainFragment for one category. onCreate reads the "SingleId" and "Name" extras,
 * uses the name as the toolbar title and hands the id to the fragment as its "id" argument.
 */
package com.bravevan.roku.remote.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.Utils.UtilMethods;
import com.bravevan.roku.remote.fragments.MainFragment;
import com.facebook.appevents.AppEventsLogger;

public class SingleCategoryActivity extends AppCompatActivity {

    private SingleCategoryActivity mContext;
    private Toolbar toolbar;
    private FragmentManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_category);
        mContext = this;
        UtilMethods.BannerAds(mContext);

        toolbar = findViewById(R.id.toolbarmain);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow behaves like the system back button and closes this
                // screen.
                onBackPressed();
            }
        });

        String id = getIntent().getStringExtra("SingleId");
        String name = getIntent().getStringExtra("Name");
        getSupportActionBar().setTitle(name);

        manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        MainFragment mainFragment = new MainFragment();
        // The fragment reads the id from its arguments bundle, which the framework keeps across
        // fragment recreation.
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        mainFragment.setArguments(bundle);
        // replace removes any fragment already in fragment_container before adding this one under
        // the tag "A".
        transaction.replace(R.id.fragment_container, mainFragment, "A");
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }
}
