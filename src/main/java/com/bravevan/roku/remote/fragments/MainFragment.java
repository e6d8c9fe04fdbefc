/*
 * Shows a two-column grid of channel-store channels for one category, loading 24 per request and
 * appending more as the user scrolls. newInstance stores the category id in the arguments, and
 * onCreate reads it back. onCreateView starts MainTask for pagestart 0; MainTask parses the
 * response into the shared list, then installs the grid layout and adapter. The scroll listener
 * starts a NextPageTask when the user nears the end. That task parses into its own list and, on
 * the UI thread, appends it to the shared list and notifies the adapter. The hasMore flag and the
 * footer's visibility decide whether another request may start.
 */
package com.bravevan.roku.remote.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.Utils.UtilMethods;
import com.bravevan.roku.remote.adapters.MainAdapter;
import com.bravevan.roku.remote.models.MainModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment {

    private Context mContext;
    private String main_id;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private MainTask task_main;
    /**
     * Handed to MainAdapter by MainTask; NextPageTask later appends to it and reports the inserted
     * range to the adapter.
     */
    ArrayList<MainModel> list;
    /**
     * Sent as pagestart by the next NextPageTask. The first request hardcodes 0, so scrolling
     * requests 1, then 2, and so on. The value advances only after a successful response.
     */
    private int page=1;
    /**
     * Cleared when a later page parses to zero channels; once false, scrolling starts no further
     * requests.
     */
    private boolean hasMore;
    /**
     * Visible while a next-page request runs. execute() runs onPreExecute at once on the UI thread
     * and shows it, so the scroll check for GONE blocks a second overlapping request.
     */
    private LinearLayout more_linear;

    public static MainFragment newInstance(String text) {

        MainFragment f = new MainFragment();
        Bundle b = new Bundle();
        b.putString("id", text);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The category id is inserted as-is into every request URL as the category parameter.
        main_id=getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v= inflater.inflate(R.layout.fragment_main,container,false);

        mContext=getActivity();
        recyclerView=v.findViewById(R.id.recycler_main);
        progressBar=v.findViewById(R.id.progressmain_fragment);
        more_linear=v.findViewById(R.id.linear_more);
        // Each new view gets a fresh list and reloads from pagestart 0, while page keeps any value
        // it reached earlier.
        list=new ArrayList<>();
        task_main=new MainTask();
        task_main.execute("https://channelstore.roku.com/api/4.0/channels?country=US&language=en&category="+main_id+"&pagestart=0&pagesize=24");
        Log.d("linkURL11","https://channelstore.roku.com/api/4.0/channels?country=US&language=en&category="+main_id+"&pagestart=0&pagesize=24");

        hasMore=true;


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(hasMore && more_linear.getVisibility()==View.GONE)
                {
                    Log.d("pagination_ONSCROLL","ONSCROLL");
                    // MainTask installs a GridLayoutManager, which is a LinearLayoutManager
                    // subclass, so this cast holds once that layout manager is set.
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    Log.d("pagination_visibleitem",String.valueOf(mLayoutManager.findLastCompletelyVisibleItemPosition()));
                    Log.d("pagination_totalitem",String.valueOf(mLayoutManager.getItemCount()));

                    // This fires once the last fully visible position is three from the end or
                    // later. With 24 items, that is position 21 onward.
                    if (mLayoutManager.findLastCompletelyVisibleItemPosition() >= mLayoutManager.getItemCount()-3) {
                        Log.d("pagination_test","YESSSS");
                        NextPageTask nextPageTask=new NextPageTask();
                        nextPageTask.execute();
                    }

                }
            }
        });
        return v;
    }
    private class MainTask extends AsyncTask<String,Void,Integer>
    {
        int result=0;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... strings) {
            // A null response gives result 0. Any non-null response counts as success even if
            // parsing throws and adds nothing.
            String response=UtilMethods.JsonConnection(strings[0]);
            if(response != null )
            {
                // Runs on the background thread and fills list before onPostExecute attaches the
                // adapter to it.
                parseString(response);
                result = 1;
            }
            else {
                result=0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d("HHHHHH","POST");

            // UI updates are guarded on mContext, which onCreateView sets from getActivity().
            if(mContext != null) {
                progressBar.setVisibility(View.GONE);
                if (integer == 1) {
                    MainAdapter adapter = new MainAdapter(mContext, list);
                    recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
                    recyclerView.setAdapter(adapter);
                }
                else {
                    Toast.makeText(mContext, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        }

        public void parseString(String data)
        {
            try {

                // Expects a top-level JSON array in which each element has all eight string
                // fields. getString throws on a missing key, and the catch then drops the rest of
                // the array but keeps the channels parsed before it.
                JSONArray startingArray = new JSONArray(data);
                for (int i = 0; i < startingArray.length(); i++) {
                    JSONObject obj = startingArray.getJSONObject(i);

                    MainModel m=new MainModel();
                    m.setId(obj.getString("id"));
                    m.setName(obj.getString("name"));
                    m.setPayment(obj.getString("payment"));
                    m.setDesc(obj.getString("desc"));
                    m.setRating(obj.getString("rating"));
                    m.setPrice(obj.getString("price"));
                    m.setAccessCode(obj.getString("accessCode"));
                    m.setThumbnail(obj.getString("thumbnail"));

                    list.add(m);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private class NextPageTask extends AsyncTask<Void,Void,Integer>
    {
        int result=0;
        /**
         * Each task collects its page here, so the shared list changes only on the UI thread in
         * onPostExecute.
         */
        ArrayList<MainModel> pageItems=new ArrayList<>();
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            more_linear.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(Void ... voids) {
            // With page 1 the URL carries pagestart=1&pagesize=24 for the stored category.
            String link="https://channelstore.roku.com/api/4.0/channels?country=US&language=en&category="+main_id+"&pagestart="+page+"&pagesize=24";
            Log.d("linkURL222","https://channelstore.roku.com/api/4.0/channels?country=US&language=en&category="+main_id+"&pagestart="+page+"&pagesize=24");
            String response=UtilMethods.JsonConnection(link);
            if(response != null )
            {
                parseString(response);
                result = 1;
            }
            else {
                result=0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d("HHHHHH","POST");

            if(mContext != null) {
                // Hides the initial spinner as well, in case MainTask is still showing it.
                progressBar.setVisibility(View.GONE);
                if (integer == 1) {
                    // A failure leaves page unchanged, so the next request retries the same
                    // pagestart. An empty page still counts as success: page advances and hasMore
                    // becomes false.
                    page=page+1;
                    Log.d("linkURL222",String.valueOf(page));
                    more_linear.setVisibility(View.GONE);
                    int cur_size=list.size();
                    list.addAll(pageItems);
                    // cur_size is read before addAll. With 24 items present and 24 new ones, this
                    // reports notifyItemRangeInserted(24, 24), so only the appended rows are
                    // bound.
                    recyclerView.getAdapter().notifyItemRangeInserted(cur_size, list.size() - cur_size);

                }
                else {
                    // Hiding the footer lets a later scroll ask for the same page again.
                    more_linear.setVisibility(View.GONE);
                    Toast.makeText(mContext, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        }

        public void parseString(String data)
        {
            try {

                JSONArray startingArray = new JSONArray(data);

                int number= startingArray.length();

                // An empty array marks the end of the category, so the else branch stops further
                // paging.
                if(number>0)
                {
                    for (int i = 0; i < startingArray.length(); i++) {
                        JSONObject obj = startingArray.getJSONObject(i);

                        MainModel m=new MainModel();
                        m.setId(obj.getString("id"));
                        m.setName(obj.getString("name"));
                        m.setPayment(obj.getString("payment"));
                        m.setDesc(obj.getString("desc"));
                        m.setRating(obj.getString("rating"));
                        m.setPrice(obj.getString("price"));
                        m.setAccessCode(obj.getString("accessCode"));
                        m.setThumbnail(obj.getString("thumbnail"));

                        pageItems.add(m);

                    }
                    }
                else {
                    hasMore=false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
