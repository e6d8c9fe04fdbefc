package com.bravevan.roku.remote.activities;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.bravevan.roku.remote.BaseFragmentActivity;
import com.bravevan.roku.remote.CustomView;
import com.bravevan.roku.remote.R;
import com.example.amazonads.adapters.BuyThingsAdapter;
import com.example.amazonads.models.WebModel;

import java.util.ArrayList;

/**
 * Shop screen: the compact cards of the "helmet" products, then a "more" tile that opens the
 * full list (BuyThingsAdapter turns a model titled "more" into that tile).
 */
public class AmazonAdsActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amazon_ads);
        CustomView.base_shop.setBackgroundColor(getColor(R.color.selected));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Shop");

        ArrayList<WebModel> list = WebModel.loadProducts(this, "helmet");
        WebModel more = new WebModel();
        more.setTitle("more");
        list.add(more);

        RecyclerView recyclerView = findViewById(R.id.recycler_shop);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new BuyThingsAdapter(this, list, true));
    }
}
