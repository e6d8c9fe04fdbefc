/*
 * Loads the store's category list on an AsyncTask and shows it in a RecyclerView. onCreate builds
 * the layout, bottom bar and toolbar, then starts CategoryTask. The task downloads the JSON off
 * the main thread and fills the list field. Back on the main thread, it either attaches the
 * adapter or shows a connection toast.
 */
package com.bravevan.roku.remote.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bravevan.roku.remote.BaseFragmentActivity;
import com.bravevan.roku.remote.CustomView;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.Utils.UtilMethods;
import com.bravevan.roku.remote.adapters.SimilarCategoriesAdapter;
import com.bravevan.roku.remote.models.DetailModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Browse screen: every store category in a list. Tapping one opens SingleCategoryActivity
 * (SimilarCategoriesAdapter does that).
 */
public class AllCategoryListActivity extends BaseFragmentActivity {

    private AllCategoryListActivity mContext;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    ArrayList<DetailModel.subcategories> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_category_list);
        mContext = this;
        // Comes after setContentView, which builds the bottom bar, so the browse button exists to
        // be colored as selected.
        CustomView.base_browse.setBackgroundColor(getColor(R.color.selected));

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Categories");

        progressBar = findViewById(R.id.progress_categories);
        recyclerView = findViewById(R.id.recycler_categories);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        new CategoryTask().execute("https://channelstore.roku.com/api/4.0/channels/categories?country=US&language=en");
    }

    /**
     * Same request and parsing as MainActivity's CategoryTask; a null body means no connection.
     */
    private class CategoryTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            String JSonString = UtilMethods.JsonConnection(arg0[0]);
            // Only a null body counts as a failure; a body that fails to parse still returns 1,
            // with whatever entries were read.
            if (JSonString == null) {
                return 0;
            }
            // list is filled here on the background thread and read in onPostExecute, which
            // AsyncTask runs after doInBackground finishes.
            parseString(JSonString);
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            progressBar.setVisibility(View.GONE);
            if (result == 1) {
                recyclerView.setAdapter(new SimilarCategoriesAdapter(mContext, list));
            } else {
                Toast.makeText(mContext, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
            }
        }

        private void parseString(String Json) {
            try {
                // Expects a top-level JSON array of objects, each with string fields id and name.
                JSONArray array = new JSONArray(Json);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    DetailModel.subcategories category = new DetailModel.subcategories();
                    category.setId(jsonObject.getString("id"));
                    category.setName(jsonObject.getString("name"));
                    list.add(category);
                }
            } catch (JSONException e) {
                // The first bad entry ends parsing, and the entries read before it stay in the
                // list.
                e.printStackTrace();
            }
        }
    }
}
