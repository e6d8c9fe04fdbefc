/*
 * Shows paged search results from the channel store JSON API in a two-column grid. onCreate reads
 * the "query" extra and starts a SearchTask for page 0. A scroll listener starts further tasks
 * near the end of the list while hasMore is true and the footer is hidden. Each task fetches on a
 * worker thread, parseString turns the JSON array into MainModel items, and onPostExecute on the
 * main thread attaches the adapter for the first page or appends later pages. The fields page,
 * hasMore, list and the footer's visibility are shared across tasks, and page only advances after
 * a successful fetch, so a failed page is asked for again.
 */
package com.bravevan.roku.remote.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.Utils.UtilMethods;
import com.bravevan.roku.remote.adapters.MainAdapter;
import com.bravevan.roku.remote.models.MainModel;
import com.facebook.appevents.AppEventsLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for ads, the event logger, the adapter and toasts;
     * onPostExecute checks it before touching views.
     */
    private SearchResultActivity mContext;
    private Toolbar toolbar1;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Backing list handed to MainAdapter. First-page items are added to it by parseString, and
     * later pages are appended in onPostExecute.
     */
    ArrayList<MainModel> list;
    private String query;
    /**
     * Value sent as pagestart. It stays the same while a request is in flight, so the request
     * built on scroll reuses it until a success increments it.
     */
    private int page = 0;
    /**
     * Cleared by parseString when a response array is empty. It stops scroll-triggered loads and,
     * on page 0, picks the no-result text over the grid.
     */
    private boolean hasMore;
    /**
     * Footer shown while a later page loads. While it is VISIBLE the scroll listener starts no new
     * request.
     */
    private LinearLayout more_linear;
    private TextView txt_noresult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        mContext = this;
        UtilMethods.BannerAds(mContext);

        toolbar1 = findViewById(R.id.toolbarsearch);
        setSupportActionBar(toolbar1);
        getSupportActionBar().setTitle("Search Result");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar1.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        recyclerView = findViewById(R.id.recycler_search);
        progressBar = findViewById(R.id.progresssearch_fragment);
        more_linear = findViewById(R.id.linear_more);
        txt_noresult = findViewById(R.id.noresult);

        list = new ArrayList<>();
        query = getIntent().getStringExtra("query");
        // Set before the first request starts, since an empty first page clears it off the main thread.
        hasMore = true;
        // The URL carries the encoded query, the current page (0 here) as pagestart and a fixed
        // page size of 24.
        new SearchTask().execute("https://channelstore.roku.com/api/4.0/channels?country=US&language=en&q=" + encodeQuery(query) + "&pagestart=" + page + "&pagesize=24");
        Log.d("Search_url", "https://channelstore.roku.com/api/4.0/channels?country=US&language=en&q=" + encodeQuery(query) + "&pagestart=" + page + "&pagesize=24");

        AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
        // The raw query text becomes part of the event name sent through the Facebook SDK.
        logger.logEvent("Search Query : " + query);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (hasMore && more_linear.getVisibility() == View.GONE) {
                    Log.d("pagination_ONSCROLL", "ONSCROLL");
                    // The cast also holds for the GridLayoutManager set on page 0, because
                    // GridLayoutManager extends LinearLayoutManager.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    Log.d("pagination_visibleitem", String.valueOf(manager.findLastCompletelyVisibleItemPosition()));
                    Log.d("pagination_totalitem", String.valueOf(manager.getItemCount()));
                    // The load fires once the last fully visible item is third from the end or
                    // later. For example, with 24 items that is position 21 onward.
                    if (manager.findLastCompletelyVisibleItemPosition() >= (manager.getItemCount() - 3)) {
                        Log.d("pagination_test", "YESSSS");
                        new SearchTask().execute("https://channelstore.roku.com/api/4.0/channels?country=US&language=en&q=" + encodeQuery(query) + "&pagestart=" + page + "&pagesize=24");
                    }
                }
            }
        });
    }

    // Escapes the search text so it stays a single query parameter
    private String encodeQuery(String value) {
        // A null query returns null, and string concatenation then puts the text "null" into the
        // URL.
        if (value == null) {
            return null;
        }
        try {
            // Spaces become "+" and reserved characters are percent-escaped, so "a b&c" is sent as
            // "a+b%26c".
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this fallback to the raw text
            // is not reached in practice.
            return value;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    /**
     * One instance runs per request. result and pageItems belong to the task, while page, list and
     * hasMore are the activity's.
     */
    private class SearchTask extends AsyncTask<String, Void, Integer> {

        /**
         * Set to 1 once a response arrives and reset to 0 by parseString on a JSON error.
         * doInBackground returns it after parsing, so the reset wins.
         */
        int result = 0;
        ArrayList<MainModel> pageItems = new ArrayList<MainModel>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("Search_url_i1", String.valueOf(page));
            // Page 0 shows the full-screen progress bar. Later pages show the footer, which also
            // blocks further scroll loads until this one ends.
            if (page == 0) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                more_linear.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Integer doInBackground(String... params) {

            // Runs off the main thread. A null return is treated as a failed connection.
            String response = UtilMethods.JsonConnection(params[0]);
            // A null response or a JSONException (parseString sets it back) makes the result 0,
            // which shows the connection toast.
            if (response != null) {
                result = 1;
                parseString(response);
            } else {
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d("HHHHHH", "POST");
            if (mContext != null) {
                if (page == 0) {
                    progressBar.setVisibility(View.GONE);
                }
                if (integer == 1) {
                    if (page == 0) {
                        // Here hasMore is false only if the first response was an empty array, so
                        // the grid is hidden and the no-result text is shown.
                        if (hasMore) {
                            // Moves page to 1 so the next scroll load asks for the following page.
                            page++;
                            recyclerView.setVisibility(View.VISIBLE);
                            txt_noresult.setVisibility(View.GONE);
                            // The adapter wraps list itself, so later pages only need addAll plus
                            // notifyItemRangeInserted rather than a new adapter.
                            MainAdapter adapter = new MainAdapter(mContext, list);
                            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));

                            recyclerView.setAdapter(adapter);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            txt_noresult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // This also runs for an empty later page. Then pageItems is empty, the
                        // inserted range has count 0, and hasMore is already false, so scrolling
                        // stops loading.
                        page++;
                        Log.d("linkURL222", String.valueOf(page));
                        more_linear.setVisibility(View.GONE);
                        // Example: 24 items before and 24 fetched gives start 24 and count 24.
                        int endofPrevious = list.size();
                        list.addAll(pageItems);
                        recyclerView.getAdapter().notifyItemRangeInserted(endofPrevious, list.size() - endofPrevious);
                    }
                } else {
                    // Hiding the footer lets a later scroll ask for the same page again.
                    more_linear.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Runs on the worker thread. Every field is read with getString, which throws
         * JSONException when a key is missing, and items parsed before the throw are kept.
         */
        public void parseString(String string) {
            JSONArray array;
            try {
                array = new JSONArray(string);
                int length = array.length();
                // An empty array means there are no more results. A JSONException, such as a
                // missing field, stops the page at that item and sets the result to 0.
                if (length > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        MainModel model = new MainModel();
                        model.setId(object.getString("id"));
                        model.setName(object.getString("name"));
                        model.setPayment(object.getString("payment"));
                        model.setDesc(object.getString("desc"));
                        model.setRating(object.getString("rating"));
                        model.setPrice(object.getString("price"));
                        model.setAccessCode(object.getString("accessCode"));
                        model.setThumbnail(object.getString("thumbnail"));

                        // The first page is written straight into the adapter's list, since no
                        // adapter is attached yet. Later pages go to pageItems.
                        if (page == 0) {
                            list.add(model);
                        } else {
                            pageItems.add(model);
                        }
                    }
                } else {
                    hasMore = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = 0;
            }
        }
    }
}
