/*
 * Lists the products of the item named by the intent's "item" extra, one card per product.
 * onCreate sets up a toolbar titled "Shop" whose arrow acts like Back. It then reads the products
 * through WebModel.loadProducts and hands them to a vertical RecyclerView through
 * BuyThingsAdapter.
 */
package com.example.amazonads.activites;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.example.amazonads.R;
import com.example.amazonads.adapters.BuyThingsAdapter;
import com.example.amazonads.models.WebModel;

/**
 * Every product of one item (extra "item"), as full cards with prices. Tapping a card opens
 * its page in BuythingsWebview.
 */
public class BuyHelmetWebview extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_helmet_webview);

        // The item name picks the array from the shop's data file; an unknown name gives an empty
        // list.
        String item = getIntent().getStringExtra("item");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Shop");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow finishes this screen the same way the Back key does.
                onBackPressed();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_products);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The data file is read synchronously inside onCreate, before the first frame of this
        // screen is drawn.
        recyclerView.setAdapter(new BuyThingsAdapter(this, WebModel.loadProducts(this, item), false));
    }
}
