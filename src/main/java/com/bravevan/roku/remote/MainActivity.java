/*
 * Home screen that fetches the channel store category list and shows one tab and one pager page
 * per category, along with a search box and a sliding side menu. onCreate builds the toolbar,
 * marks the home button of the shared bottom bar as selected, sets up the menu and search, then
 * starts CategoryTask. The task fetches the JSON off the main thread and fills the shared list.
 * onPostExecute then turns that list into pages and custom tab labels, or shows a connection toast
 * if it failed. A submitted search opens SearchResultActivity with the query text.
 */
package com.bravevan.roku.remote;

import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.roku.remote.Utils.UtilMethods;
import com.bravevan.roku.remote.activities.SearchResultActivity;
import com.bravevan.roku.remote.fragments.MainFragment;
import com.bravevan.roku.remote.lib.SlidingMenu;
import com.bravevan.roku.remote.models.CategoryModel;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.mikepenz.crossfadedrawerlayout.view.CrossfadeDrawerLayout;
import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity {

    private Toolbar toolbar;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageView leftmenu;
    /**
     * parseString fills this list on the background thread, and onPostExecute reads it on the main
     * thread afterwards. setupViewPager and createTabIcons both walk it in the same order, so tab
     * j matches page j.
     */
    ArrayList<CategoryModel> list = new ArrayList<>();
    private MaterialSearchView searchView;
    private MainActivity mContext;
    private SlidingMenu slidingmenu;
    /**
     * Kept as a field so onDestroy can cancel it.
     */
    private CategoryTask task_category;

    private AccountHeader headerResult = null;
    private Drawer result = null;
    private CallbackManager callbackManager;
    private CrossfadeDrawerLayout crossfadeDrawerLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(this);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_main);

        mContext = MainActivity.this;
        toolbar = findViewById(R.id.toolbarmain);
        setSupportActionBar(toolbar);

        progressBar = findViewById(R.id.progressmain_activity);
        keyBoardToggle(toolbar);
        viewPager = findViewById(R.id.htab_viewpager);
        // Up to three pages on each side of the current one stay alive, so nearby category pages
        // are not rebuilt when swiping.
        viewPager.setOffscreenPageLimit(3);

        // The shared bar is reached through CustomView's static buttons, so getView must already
        // have built it or base_home is null. getColor(int) on Context needs API 23.
        CustomView.base_home.setBackgroundColor(getColor(R.color.selected));
        CustomView.base_home.setImageResource(R.drawable.ic_home_home);

        tabLayout = findViewById(R.id.htab_tabs);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab and page indexes line up because both are built from the same list order.
                viewPager.setCurrentItem(tab.getPosition());
                 }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        FirstDrawer();

        searchView = findViewById(R.id.search_view);
        searchView.setVoiceSearch(false);
        // The search view starts hidden, and the search icon below opens it.
        searchView.showSearch(false);
        ImageView image_search = findViewById(R.id.main_search);
        image_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.showSearch(true);
            }
        });

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The query goes to SearchResultActivity under the "query" extra. Returning false
                // leaves the submit handling to the search view's own default.
                Intent i = new Intent(mContext, SearchResultActivity.class);
                i.putExtra("query", query);
                startActivity(i);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        task_category = new CategoryTask();
        // The category endpoint is fetched once per onCreate, and pages appear only after it
        // returns.
        task_category.execute("https://channelstore.roku.com/api/4.0/channels/categories?country=US&language=en");

    }

    /**
     * Adds one MainFragment per category, built from its id and titled with its name. An empty
     * list gives an adapter with no pages.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        for (int j = 0; j < list.size(); j++) {
            adapter.addFrag(MainFragment.newInstance(list.get(j).getId()), list.get(j).getName());
        }

        viewPager.setAdapter(adapter);
    }

    private class CategoryTask extends AsyncTask<String, Void, Integer> {
        /**
         * Status shared by doInBackground and parseString: it is set to 1 once a response arrives
         * and back to 0 if parsing fails. onPostExecute's parameter shadows it.
         */
        int result = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... arg0) {
            // A null response or a JSONException (parseString sets the result back to 0) leads to
            // the toast.
            String JSonString = UtilMethods.JsonConnection(arg0[0]);
            if (JSonString != null) {
                result = 1;
                parseString(JSonString);
            } else {
                result = 0;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            Log.d("HHHHHH", "POST");
            if (mContext != null) {
                progressBar.setVisibility(View.GONE);
                if (result == 1) {
                    // Order matters here. The adapter must exist before setupWithViewPager creates
                    // tabs from it, and the tabs must exist before createTabIcons replaces their
                    // views by index.
                    setupViewPager(viewPager);
                    tabLayout.setupWithViewPager(viewPager);
                    createTabIcons();
                } else {
                    Toast.makeText(mContext, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * One CategoryModel is appended per array element, in array order. A parse error stops the
         * loop partway: if element 2 of 5 lacks "name", entries 0 and 1 stay in the list but the
         * result becomes 0, so the toast shows and no pages are built.
         */
        public void parseString(String Json) {
            try {
                JSONArray jsonArray = new JSONArray(Json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    CategoryModel listobject = new CategoryModel();
                    listobject.setId(jsonObject.getString("id"));
                    listobject.setName(jsonObject.getString("name"));
                    list.add(listobject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                result = 0;
            }

        }
    }

    private void createTabIcons() {

         // This runs after setupWithViewPager, which creates one tab per adapter page, so
         // getTabAt(j) exists for each j in the list.
         for (int j = 0; j < list.size(); j++) {
             TextView tabOne = (TextView) LayoutInflater.from(this)
                     .inflate(R.layout.custom_tab, null);
             tabOne.setText(list.get(j).getName());
             tabLayout.getTabAt(j).setCustomView(tabOne);

         }

    }

    /**
     * Fragments and titles sit in two parallel lists filled together by addFrag, so position i
     * pairs the i-th fragment with the i-th title.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }


        @Override
        public int getCount() {
            return mFragmentList.size();
        }


        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        searchView.clearFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Categories that arrive later would set up the pager on a destroyed screen.
        task_category.cancel(true);
    }

    @Override
    public void onBackPressed() {
        // Finishes this activity and those below it in the task with the same affinity, so back
        // leaves the stack instead of returning to an earlier screen.
        finishAffinity();
    }

    public void FirstDrawer() {

        leftmenu = findViewById(R.id.main_menu);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        Log.i("displayyyyyyyyyyyy", "height:" + height + " width:" + width);

        // The visible menu is size_left_menu wide, because the behind offset is the screen width
        // minus that size. For example, 1080 px minus 300 px gives an offset of 780 px.
        int offset_left = (int) (width - getResources().getDimension(R.dimen.size_left_menu));

        slidingmenu = new SlidingMenu(mContext);
        slidingmenu.setMode(0);
        slidingmenu.setTouchModeAbove(0);
        slidingmenu.setShadowWidthRes(R.dimen.shadow_width);
        slidingmenu.setBehindOffset(offset_left);
        slidingmenu.setShadowDrawable(R.drawable.shadow);
        slidingmenu.setMenu(R.layout.navigationview_header);
        slidingmenu.attachToActivity(mContext, 1);
        leftmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingmenu.showMenu();
            }
        });


    }

    // Clears search focus whenever the soft keyboard is hidden
    public void keyBoardToggle(final View contentView) {
        // The listener runs on every layout pass of the view tree, so focus is cleared again on
        // each pass while the keyboard stays closed.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        contentView.getWindowVisibleDisplayFrame(r);
                        int screenHeight = contentView.getRootView().getHeight();
                        // The visible frame's bottom edge rises when the keyboard opens, so root
                        // height minus that bottom approximates the keyboard height.
                        int keypadHeight = screenHeight - r.bottom;
                        Log.d("keyboardHeight", "keypadHeight = " + keypadHeight);
                        // Anything at or under 15% of the root height counts as no keyboard. On a
                        // 2000 px root, 300 px or less clears focus, while 301 px or more counts
                        // as open and does nothing.
                        if (keypadHeight > screenHeight * 0.15) {
                        } else {
                            searchView.clearFocus();
                        }
                    }
                });

    }
}
