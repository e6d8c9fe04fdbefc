package com.bravevan.roku.remote.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.BaseFragmentActivity;
import com.bravevan.roku.remote.CustomView;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.fragments.RokuRemoteFragment;

/**
 * Remote control screen for one device. The pad itself is RokuRemoteFragment, which reads the
 * device from this activity's intent.
 */
public class RokuRemoteActivity extends BaseFragmentActivity {

    public static final String EXTRA_ROKU_SEARCH_RESULT = "RokuRemoteActivity.RokuSearchResult";
    public static final String EXTRA_ROKU_INFO = "RokuRemoteActivity.RokuINFO";

    /**
     * The widgets build the same intent by hand with these two keys, so they must not change.
     */
    public static Intent newIntent(Context context, RokuSearchResult rsr, String serial) {
        Intent intent = new Intent(context, RokuRemoteActivity.class);
        intent.putExtra(EXTRA_ROKU_SEARCH_RESULT, rsr);
        intent.putExtra(EXTRA_ROKU_INFO, serial);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roku_remote);
        CustomView.base_remote.setBackgroundColor(getColor(R.color.selected));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra(EXTRA_ROKU_INFO));

        // On recreation the fragment manager restores the pad itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.remote_container, new RokuRemoteFragment())
                    .commit();
        }
    }
}
