/*
 * Shows one channel's store details and lets the user install it on, launch it on, share it from,
 * or pin it for a saved TV device. onCreate reads the channel id from shared preferences and
 * starts DetailTask, which fetches and parses the JSON into the static model m on a background
 * thread; its onPostExecute picks the button set and calls showData, which fills the views, starts
 * RelatedTask and wires every click handler. Installing runs through the static HttpCallback, a
 * SELECT key press from keyPressCallback, and the static runnable, which polls the device's app
 * list each second until launch_btn appears. Views, the model, the device client and the install
 * flags are static and partly mirrored in UtilConstant, so the static callbacks always act on
 * whatever the latest created instance put there.
 */
package com.bravevan.roku.remote.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevan.remote.tv.RokuAppInfo;
import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuKey;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.remote.tv.http.RokuHttpResponse;
import com.bravevan.roku.remote.ChatHeadService;
import com.bravevan.roku.remote.MainActivity;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.Utils.UtilConstant;
import com.bravevan.roku.remote.Utils.UtilMethods;
import com.bravevan.roku.remote.adapters.MainAdapter;
import com.bravevan.roku.remote.adapters.SimilarCategoriesAdapter;
import com.bravevan.roku.remote.database.DataBaseHelper;
import com.bravevan.roku.remote.models.DetailModel;
import com.bravevan.roku.remote.models.MainModel;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity {

    /**
     * Declared but never read or written anywhere in this class.
     */
    private static boolean alreadyinstalled;
    /**
     * The three buttons are static so the static callbacks and the polling runnable can toggle
     * them; they point at the views of the most recently initialised instance.
     */
    public static Button install_btn;
    public static Button launch_btn;
    public static Button open_btn;
    private ImageView app_image;
    private TextView name_app;
    private TextView developer_app;
    private TextView text_revenue;
    private TextView description_app;
    private TextView rating_text_app;
    private TextView rating_total_app;
    private RatingBar rating_app;
    private ImageView image_banner;
    private RelativeLayout hint_relative;
    private FrameLayout hint_frame;
    private ViewPager image_pager;
    /**
     * Static for the same reason as the buttons: the static callbacks hide the small spinner when
     * a device answers.
     */
    public static ProgressBar progressBar;
    public static ProgressBar small_progress;
    /**
     * Replaced on every install, launch or app-list query, so it always holds the client from the
     * latest device request.
     */
    public static RokuExControlClient rokuClient;
    private RecyclerView recyclerView_similar;
    /**
     * Written by DetailTask.parseString on the background thread and read by showData, the click
     * handlers and afterPermission; it stays null until the first parse starts.
     */
    public static DetailModel m;
    private LinearLayout linear_similar;
    private LinearLayout linear_related;
    private LinearLayout linear_detail_below;
    private RecyclerView recyclerView_related;
    private AppBarLayout app_bar;
    /**
     * Set in onCreate; the static callbacks and the runnable use it for toasts, preferences and
     * starting activities.
     */
    public static DetailActivity mContext;
    private ImageView image_quick_launch;
    private ImageView image_remote;
    private ImageView image_share;
    private ImageView image_facebook_share;
    /**
     * Handles to the two fetches; they are stored but never cancelled or read again.
     */
    private AsyncTask<String, Void, Integer> detailTask;
    private AsyncTask<String, Void, Integer> relatedtask;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private Toolbar toolbar;
    /**
     * Left holding the id of the last category parsed, which becomes part of the related-channels
     * request built in showData.
     */
    private String channal_id;
    /**
     * Comes from the "Channel_Detail_Id" preference rather than from the intent, so whichever
     * screen opens this one must store it first.
     */
    private String id_channel;
    /**
     * Shared between parseString, showData, the pager adapter and the full-image screen, which
     * receives the whole list.
     */
    private ArrayList<String> array_screenshotUrls;
    /**
     * The intent extra "fromwh"; the value "InstalledApp" selects the launch and quick-launch
     * layout instead of the install one.
     */
    private String fromwhere;
    ShareDialog shareDialog;
    /**
     * Built in the constructor so it exists before afterPermission binds with it.
     */
    private ServiceConnection mConnection;
    /**
     * True only between onServiceConnected and onServiceDisconnected; onDestroy unbinds only while
     * it is true.
     */
    private boolean bound;
    private ChatHeadService chatHeadService;
    private Animation animSequntial;
    /**
     * The four poster fields are static so they outlive this screen; afterPermission fills them
     * just before it starts SaveForSCActivity when no device is saved.
     */
    public static String posterImage;
    public static int posterChannel;
    public static String posterName;
    public static String posterDeveloper;
    /**
     * Result of the polling check; onCreate resets it to false because, being static, it would
     * otherwise carry over from a previous channel.
     */
    public static boolean isInstalled;
    /**
     * Set only by checkInstalledChannel_error and reset only in onCreate.
     */
    private static boolean isInstalled_error;
    /**
     * Last value returned by checkInstalledChannel inside the runnable; false keeps the poll
     * going.
     */
    public static boolean handle_installed=false;
    private static boolean isInstalled_first;

    /**
     * The device passed in as the "rsr" parcelable extra, read again each time launch or quick
     * launch runs.
     */
    public static RokuSearchResult deviceFromIntent;
    public static Animation animBlink;
    public static TextView text_installing;
    /**
     * When this extra equals "onesignal", Back opens MainActivity instead of leaving normally.
     */
    private String onesignal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The interstitial is created and its first load requested here, before the layout, so an
        // ad may be ready by the time the user presses Back.
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.intrestial_ad_app_id));
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.intrestial_ad_unit_id));
        requestNewInterstitial();
        setContentView(R.layout.activity_detail);

        // mContext must be set before DetailTask runs, because onPostExecute checks it and every
        // static callback uses it.
        mContext = DetailActivity.this;
        // Both flags are static, so each new detail screen starts its install checks from false.
        isInstalled = false;

        isInstalled_error = false;
        MobileAds.initialize(DetailActivity.this, getResources().getString(R.string.native_ad_app_id));

        // The native ad stays hidden until it loads and is removed from the layout when loading
        // fails.
        final NativeExpressAdView adview = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adview.loadAd(request);
        adview.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
                adview.setVisibility(View.VISIBLE);
            }

            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adview.setVisibility(View.GONE);
            }
        });

        // The channel id comes from the shared preferences file rather than the intent; a missing
        // key leaves id_channel null.
        SharedPreferences sp = getSharedPreferences("Roku_Shared_Pref", MODE_PRIVATE);
        id_channel = sp.getString("Channel_Detail_Id", null);
        fromwhere = getIntent().getStringExtra("fromwh");
        onesignal = getIntent().getStringExtra("onesignal");
        // init must run before the task starts, since DetailTask.onPreExecute shows progressBar,
        // which init looks up.
        init();

        // The channel id is placed in the path of the store details request, with country and
        // language fixed in the query.
        detailTask = new DetailTask().execute("https://channelstore.roku.com/api/4.0/channels/" + id_channel + "?country=US&language=en");

    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The install poll and the quick-launch binding end with this screen.
        if (UtilConstant.handler != null) {
            // The handler exists only after a SELECT key press succeeded, hence the null check;
            // removing the runnable stops the install poll from touching this screen's views.
            UtilConstant.handler.removeCallbacks(runnable);
        }
        if (bound) {
            // Unbinding releases only the binding; the service was also started with startService
            // in afterPermission and keeps its started state.
            unbindService(mConnection);
        }
    }

    /**
     * The constructor does nothing except build the service connection, so the field is ready
     * before any lifecycle method uses it.
     */
    public DetailActivity() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder service) {
                // Bound to ChatHeadService; get the service instance from the binder
                ChatHeadService.LocalBinder binder = (ChatHeadService.LocalBinder) service;
                // The service is minimised as soon as the binding arrives, so the floating head
                // shrinks when quick launch runs.
                chatHeadService = binder.getService();
                bound = true;
                chatHeadService.minimize();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                bound = false;
            }
        };
    }

    /**
     * Looks up every view once; it must run after setContentView and before showData, which writes
     * into these fields.
     */
    public void init() {
        toolbar = findViewById(R.id.htab_toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        collapsingToolbarLayout = findViewById(R.id.htab_collapse_toolbar1);
        // The assert is a no-op unless assertions are enabled, so a missing view would surface on
        // the next line.
        assert collapsingToolbarLayout != null;
        collapsingToolbarLayout.setTitleEnabled(true);
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.colorPrimary));
        // A transparent expanded title leaves the channel name visible only in the collapsed
        // toolbar.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        app_bar = findViewById(R.id.htab_appbar_main);
        image_banner = findViewById(R.id.banner_image);
        progressBar = findViewById(R.id.progressdetail_activity);
        app_image = findViewById(R.id.image_header);
        name_app = findViewById(R.id.app_name);
        developer_app = findViewById(R.id.app_developer);
        install_btn = findViewById(R.id._btn_install);
        text_revenue = findViewById(R.id.revenue_text);
        description_app = findViewById(R.id.app_description);
        rating_text_app = findViewById(R.id.rating_text);
        rating_total_app = findViewById(R.id.total_star);
        rating_app = findViewById(R.id.rating_star);
        recyclerView_similar = findViewById(R.id.similar_recycler);
        linear_similar = findViewById(R.id.similar_linear);
        image_remote = findViewById(R.id.remote_icon);
        small_progress = findViewById(R.id.progressdetail_small);
        open_btn = findViewById(R.id._btn_open);
        launch_btn = findViewById(R.id._btn_launch);
        text_installing = findViewById(R.id.installing_text);
        // Static so the install button's click handler, which runs inside a static callback, can
        // start the blinking.
        animBlink = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);

        animSequntial = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sequntial);
        image_share = findViewById(R.id.share);
        image_quick_launch = findViewById(R.id.quick_launch);
        image_facebook_share = findViewById(R.id.facebook_share);

        shareDialog = new ShareDialog(DetailActivity.this);
        recyclerView_related = findViewById(R.id.related_recycler);
        linear_related = findViewById(R.id.related_linear);
        linear_detail_below = findViewById(R.id.detail_below);
        hint_relative = findViewById(R.id.relative_hint);
        hint_frame = findViewById(R.id.hint_frame);
        image_pager = findViewById(R.id.view_pager_detail);

        // Without clipping the padding, the 60-pixel side padding and 20-pixel page margin let the
        // neighbouring screenshots peek in on both sides.
        image_pager.setClipToPadding(false);
        image_pager.setPadding(60, 0, 60, 0);
        image_pager.setPageMargin(20);

    }

    // Polls the device every second until the channel shows up as installed
    public static Runnable runnable = new Runnable() {
        // Runs on UtilConstant.handler, first posted by keyPressCallback 1000 ms after SELECT was
        // accepted.
        public void run() {
            Log.d("TESTINGLOOP__before",String.valueOf(isInstalled));
            Log.d("TESTINGLOOP__util",UtilConstant.channelId);
            // The returned value is isInstalled as it stands on return; the query sets that flag
            // from its own callback later, so a match seen by one tick is returned by a following
            // tick.
            handle_installed=DetailActivity.checkInstalledChannel(mContext,UtilConstant.rsr,UtilConstant.channelId);

            Log.d("TESTINGLOOP__installed",String.valueOf(handle_installed));

            // Reposts itself 1000 ms later on every false result. Only a true result from
            // checkInstalledChannel, or leaving the screen, stops the loop.
            if(handle_installed==false)
            {

                UtilConstant.handler.postDelayed(runnable, 1000);

            }
            else
            {
                Log.d("BLInk_TEXT_Runnable","else");
                // The match ends the blinking "installing" text and offers the launch button in
                // its place.
                text_installing.clearAnimation();
                text_installing.setVisibility(View.GONE);
                launch_btn.setVisibility(View.VISIBLE);
                UtilConstant. handler.removeCallbacks(runnable);

            }

        }
    };


    /**
     * Downloads and parses the channel details off the UI thread, then shows them or a connection
     * toast.
     */
    private class DetailTask extends AsyncTask<String, Void, Integer> {
        /**
         * Kept as a field so parseString can set it to 0 from inside its catch block.
         */
        int result = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The large spinner covers the screen until onPostExecute hides it, whatever the
            // result.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // A null body means the request got nothing back; the task then returns 0 and the
            // toast path runs.
            String json = UtilMethods.JsonConnection(params[0]);
            if (json != null) {
                // A result of 1 means a body arrived and parsed whole; a missing key sets it back
                // to 0.
                result = 1;
                // Parsing happens here on the background thread, so m and array_screenshotUrls are
                // fully written before onPostExecute reads them on the UI thread.
                parseString(json);
            } else {
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.d("HHHHHH", "POST");
            // The static context is checked because the screen may be gone by the time the request
            // finishes.
            if (mContext != null) {
                progressBar.setVisibility(View.GONE);
                if (integer == 1) {
                    app_bar.setVisibility(View.VISIBLE);
                    linear_detail_below.setVisibility(View.VISIBLE);
                    // Channels opened from the installed list get launch and quick launch; every
                    // other entry point gets the install button.
                    if (fromwhere != null && fromwhere.equals("InstalledApp")) {
                        open_btn.setVisibility(View.GONE);
                        launch_btn.setVisibility(View.VISIBLE);
                        image_quick_launch.setVisibility(View.VISIBLE);
                        SharedPreferences sp = mContext.getSharedPreferences("Roku_Shared_Pref", MODE_PRIVATE);
                        // The key defaults to true, so the hand hint appears the first time any
                        // installed channel is opened.
                        boolean first_time=sp.getBoolean("FIRST_TIME",true);
                        if (first_time==true)
                        {
                            hint_relative.setVisibility(View.VISIBLE);
                            ImageView image_hand=findViewById(R.id.hand_image);
                            UtilMethods.animation(image_hand);
                            // Tapping the hint hides it and then goes through the same
                            // overlay-permission check as the quick-launch icon.
                            hint_frame.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hint_relative.setVisibility(View.GONE);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        UtilMethods.LogMethod("TESTPERMISSION_req", "ifff111");
                                        // canDrawOverlays exists from API 23, so older versions
                                        // skip straight to afterPermission.
                                        if (!Settings.canDrawOverlays(mContext)) {
                                            UtilMethods.LogMethod("TESTPERMISSION_req", "ifff222");
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                    Uri.parse("package:" + getPackageName()));
                                            // Request code 1234 is the one onActivityResult checks
                                            // when the settings screen returns.
                                            startActivityForResult(intent, 1234);
                                        } else {
                                            UtilMethods.LogMethod("TESTPERMISSION_req", "else222");
                                            afterPermission();
                                        }
                                    } else {
                                        afterPermission();
                                    }

                                }
                            });

                         // The flag is cleared as soon as the hint is shown, not when it is
                         // tapped, so the hint appears only once even if the user leaves without
                         // tapping.
                         SharedPreferences sp1 = mContext.getSharedPreferences("Roku_Shared_Pref", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp1.edit();

                            editor.putBoolean("FIRST_TIME",false);
                            // commit writes synchronously, so the flag is on disk before the user
                            // can reopen the screen.
                            editor.commit();

                        }

                    } else {
                        launch_btn.setVisibility(View.GONE);
                        open_btn.setVisibility(View.VISIBLE);
                        // The quick-launch icon and the hint are hidden for channels not known to
                        // be installed.
                        image_quick_launch.setVisibility(View.GONE);
                        hint_relative.setVisibility(View.GONE);

                    }

                    // showData is reached only after a result of 1, when m holds at least a model
                    // from this fetch.
                    showData(mContext);

                    AppEventsLogger logger = AppEventsLogger.newLogger(mContext);
                    // The event name carries the channel's name and numeric id, e.g. "Open Channel
                    // : X Channel Id : 12".
                    logger.logEvent("Open Channel : " + m.getName() + " Channel Id : " + m.getChannelId());

                } else {
                    Toast.makeText(mContext, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Every field is read with a get... call, which throws JSONException on a missing or
         * mistyped key. Parsing then stops at that field, the result becomes 0, and later fields
         * keep whatever m already holds.
         */
        public void parseString(String s) {
            try {
                JSONObject object = new JSONObject(s);
                // A fresh model is created on each parse, so no values survive from an earlier
                // fetch.
                m = new DetailModel();
                m.setAccessCode(object.getString("accessCode"));
                m.setVersion(object.getString("version"));
                m.setDeveloper(object.getString("developer"));
                m.setDatePublished(object.getString("datePublished"));
                m.setAdditionalFees(object.getString("additionalFees"));
                m.setParentalHint(object.getString("parentalHint"));
                m.setWebDescription(object.getString("webDescription"));
                m.setKeywords(object.getString("keywords"));
                m.setName(object.getString("name"));
                m.setDescription(object.getString("description"));
                m.setPrice(object.getString("price"));
                m.setPaymentSchedule(object.getString("paymentSchedule"));
                m.setHdPosterUrl(object.getString("hdPosterUrl"));
                m.setPayment(object.getString("payment"));
                m.setDirectPublish(object.getBoolean("isDirectPublish"));
                m.setDisplayableAsFree(object.getBoolean("isDisplayableAsFree"));
                m.setInAppPurchaseOffered(object.getBoolean("isInAppPurchaseOffered"));
                m.setRokuBillingEnabled(object.getBoolean("isRokuBillingEnabled"));
                m.setAdSupported(object.getBoolean("isAdSupported"));
                m.setMappingCount(object.getInt("mappingCount"));
                m.setRecentSales(object.getInt("recentSales"));
                m.setStarRating(object.getInt("starRating"));
                m.setStarRatingCount(object.getInt("starRatingCount"));
                m.setRankByRating(object.getInt("rankByRating"));
                m.setRankByWatched(object.getInt("rankByWatched"));
                m.setPlayCount(object.getInt("playCount"));
                m.setSecondsWatched(object.getInt("secondsWatched"));
                m.setChannelId(object.getInt("channelId"));
                JSONArray revenueArray = object.getJSONArray("revenueSources");
                ArrayList<String> array_revenue = new ArrayList<>();
                for (int i = 0; i < revenueArray.length(); i++) {
                    array_revenue.add(revenueArray.getString(i));
                }
                m.setRevenueSources(array_revenue);
                JSONArray requiredFeatureArray = object.getJSONArray("requiredFeatures");
                ArrayList<String> array_required = new ArrayList<>();
                for (int i = 0; i < requiredFeatureArray.length(); i++) {
                    array_required.add(requiredFeatureArray.getString(i));
                }
                m.setRequiredFeatures(array_required);
                JSONArray screenshotUrlsArray = object.getJSONArray("screenshotUrls");
                // Assigned to the field rather than a local, because the pager adapter and the
                // full-image screen read this same list.
                array_screenshotUrls = new ArrayList<>();
                for (int i = 0; i < screenshotUrlsArray.length(); i++) {
                    array_screenshotUrls.add(screenshotUrlsArray.getString(i));
                }
                m.setScreenshotUrls(array_screenshotUrls);
                JSONArray fhdScreenshotUrlsArray = object.getJSONArray("fhdScreenshotUrls");
                ArrayList<String> array_fhdScreenshotUrls = new ArrayList<>();
                for (int i = 0; i < fhdScreenshotUrlsArray.length(); i++) {
                    array_fhdScreenshotUrls.add(fhdScreenshotUrlsArray.getString(i));
                }
                m.setFhdScreenshotUrls(array_fhdScreenshotUrls);
                JSONArray uhdScreenshotUrlsArray = object.getJSONArray("uhdScreenshotUrls");
                ArrayList<String> array_uhdScreenshotUrls = new ArrayList<>();
                for (int i = 0; i < uhdScreenshotUrlsArray.length(); i++) {
                    array_uhdScreenshotUrls.add(uhdScreenshotUrlsArray.getString(i));
                }
                m.setUhdScreenshotUrls(array_uhdScreenshotUrls);
                ArrayList<DetailModel.subcategories> array_subcategories = new ArrayList<>();
                JSONArray categoriesArray = object.getJSONArray("categories");
                // Each pass overwrites channal_id, so after the loop it holds the last category's
                // id; for categories with ids "a" then "b" it ends as "b".
                for (int i = 0; i < categoriesArray.length(); i++) {
                    JSONObject ob1 = categoriesArray.getJSONObject(i);
                    // This local m hides the model field only inside the loop body; the setter
                    // after the loop writes to the field again.
                    DetailModel.subcategories m = new DetailModel.subcategories();
                    channal_id = ob1.getString("id");
                    m.setId(ob1.getString("id"));
                    m.setName(ob1.getString("name"));
                    array_subcategories.add(m);
                }
                m.setSubcategoriesArray(array_subcategories);

            } catch (JSONException e) {
                e.printStackTrace();
                result = 0;
            }
        }
    }

    /**
     * Fills every view from m and attaches all click handlers; it runs on the UI thread after a
     * successful parse.
     */
    public void showData(final Context context) {
        // The one poster URL feeds both the collapsing banner and the small header image.
        if (m.getHdPosterUrl() != null && !m.getHdPosterUrl().equals("")) {
            Glide.with(context).load(m.getHdPosterUrl()).into(image_banner);
            Glide.with(context).load(m.getHdPosterUrl()).into(app_image);
        }
        // An empty name shows "N.A." on the page and leaves the collapsed toolbar title blank.
        if (m.getName() != null && !m.getName().equals("")) {
            name_app.setText(m.getName());
            collapsingToolbarLayout.setTitle(m.getName());
        } else {
            name_app.setText("N.A.");
            collapsingToolbarLayout.setTitle("");
        }
        if (m.getDeveloper() != null && !m.getDeveloper().equals("")) {
            developer_app.setText(m.getDeveloper());
        } else {
            developer_app.setText("N.A.");
        }
        // The pager is hidden when there are no screenshots; otherwise its adapter pages over
        // array_screenshotUrls.
        if (array_screenshotUrls.size() > 0) {
            CustomPagerAdapter myAdapter = new CustomPagerAdapter(context);
            image_pager.setAdapter(myAdapter);
        } else {
            image_pager.setVisibility(View.GONE);
        }
        // Sources are joined with a spaced bar, e.g. ["Ads", "Subscription"] becomes "Ads  |
        // Subscription"; append adds to whatever text the view already holds.
        if (m.getRevenueSources().size() > 0) {
            for (int i = 0; i < m.getRevenueSources().size(); i++) {
                if (i == 0) {
                    text_revenue.append(m.getRevenueSources().get(i));
                } else {
                    text_revenue.append("  |  " + m.getRevenueSources().get(i));
                }
            }
        } else {
            text_revenue.setVisibility(View.GONE);
        }
        if (m.getDescription() != null && !m.getDescription().equals("")) {
            description_app.setText(m.getDescription());
        } else {
            description_app.setText("N.A.");
        }
        // A count of 0 and any other count both end up shown as the plain number.
        if (m.getStarRatingCount() != 0) {
            rating_total_app.setText("" + m.getStarRatingCount());
        } else {
            rating_total_app.setText("0");
        }
        // ratingCount turns the score into half-star steps, e.g. 72 becomes 3.5 for both the label
        // and the bar.
        if (m.getStarRating() != 0) {
            double rating_number = ratingCount(m.getStarRating());
            rating_text_app.setText("" + rating_number);
            rating_app.setRating((float) rating_number);
        } else {
            rating_text_app.setText("0");
            rating_app.setRating(0);
        }
        // Related channels are fetched only when categories exist, because the request path needs
        // channal_id from the last category.
        if (m.getSubcategoriesArray().size() > 0) {
            SimilarCategoriesAdapter adapter = new SimilarCategoriesAdapter(context, m.getSubcategoriesArray());
            recyclerView_similar.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            recyclerView_similar.setAdapter(adapter);
            // The related-channels request path is the category id followed by this channel's
            // numeric id.
            relatedtask = new RelatedTask().execute("https://channelstore.roku.com/api/4.0/channels/upsell/" + channal_id + "/" + m.getChannelId() + "?country=US&language=en");
        } else {
            linear_similar.setVisibility(View.GONE);
            linear_related.setVisibility(View.GONE);
        }

        // Install flow: with a saved device it sends the install request; without one it opens the
        // device picker in "Install" mode.
        open_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("Roku_Shared_Pref", MODE_PRIVATE);
                // A device counts as saved only when the flag is true and a position other than -1
                // is stored; saved with position -1 does nothing on tap.
                int position = sp.getInt("Selected_Position", -1);
                boolean saved = sp.getBoolean("Selected_SAVED", false);
                if (saved) {
                    if (position != -1) {
                        open_btn.setVisibility(View.GONE);
                        // The button is swapped for the small spinner until HttpCallback answers,
                        // which brings back one button or the other.
                        small_progress.setVisibility(View.VISIBLE);
                        final String channelId = String.valueOf(m.getChannelId());
                        DataBaseHelper dataBaseHelper=new DataBaseHelper(context);
                        // The saved device is read from the database rather than the intent,
                        // unlike the launch path for installed channels.
                        final RokuSearchResult rsr=dataBaseHelper.getSavedDevice();
                        // These two values are read later by the launch button, the polling
                        // runnable and HttpCallback.onErrorStatus, so they must be set before
                        // installApp.
                        UtilConstant.rsr=rsr;
                        UtilConstant.channelId=channelId;
                        Log.d("hadle_installed_click",channelId);
                        Log.d("DATABASE_UUID",rsr.uuid);
                        Log.d("DATABASE_location",rsr.location);
                        Log.d("DATABASE_maxAge",String.valueOf(rsr.maxAge));
                        Log.d("DATABASE_resultCode",String.valueOf(rsr.resultCode));
                        rokuClient =RokuExControlClient.connect(context,rsr);
                        // Stored in UtilConstant so the install button's handler, set later in
                        // HttpCallback.onSuccess, can press SELECT on the same client.
                        UtilConstant. rokuClient=rokuClient;
                        // The outcome arrives in HttpCallback. On success it shows the install
                        // button, and on an error status it checks whether the channel is
                        // already there.
                        rokuClient.installApp(mContext,channelId,HttpCallback);
                    }
                } else {
                    // The picker gets the channel id as a string and the mode "Install"; which
                    // device is chosen there is handled by that screen.
                    Intent i = new Intent(context, DialogeRokuListActivity.class);
                    i.putExtra("channelID", "" + m.getChannelId());
                    i.putExtra("fromWhere", "Install");
                    context.startActivity(i);
                }
            }
        });

        // Opens the remote for the saved device, or the device picker in "Remote" mode when none
        // is saved, using the same two preference checks as install.
        image_remote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = getSharedPreferences("Roku_Shared_Pref", MODE_PRIVATE);
                int position = sp.getInt("Selected_Position", -1);
                boolean saved = sp.getBoolean("Selected_SAVED", false);
                if (saved) {
                    if (position != -1) {
                        DataBaseHelper dataBaseHelper=new DataBaseHelper(context);
                        RokuSearchResult rsr=dataBaseHelper.getSavedDevice();
                        // The second argument is the device uuid from index 14 onward, the same
                        // slice HttpCallback_launch passes.
                        context.startActivity(RokuRemoteActivity.newIntent(context, rsr,
                                rsr.uuid.substring(14)));

                    }
                } else {
                    Intent i = new Intent(context, DialogeRokuListActivity.class);
                    i.putExtra("channelID", "" + m.getChannelId());
                    i.putExtra("fromWhere", "Remote");
                    context.startActivity(i);
                }
            }
        });



        // Picks the device by entry point: the intent's "rsr" extra for installed channels, or the
        // device and channel id stored by the install flow otherwise.
        launch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromwhere != null && fromwhere.equals("InstalledApp")) {
                    deviceFromIntent = getIntent().getParcelableExtra("rsr");
                    // HttpCallback_launch opens the remote for UtilConstant.rsr.
                    UtilConstant.rsr = deviceFromIntent;
                    text_installing.clearAnimation();
                    text_installing.setVisibility(View.GONE);
                    Log.d("BLInk_TEXT_Launch","ifffff_gone");
                    launch_btn.setVisibility(View.GONE);
                    small_progress.setVisibility(View.VISIBLE);

                    rokuClient = RokuExControlClient.connect(context, deviceFromIntent);
                    UtilConstant. rokuClient=rokuClient;
                    // The channel id comes from the parsed model here, but from
                    // UtilConstant.channelId in the other branch.
                    rokuClient.launchApp(mContext,m.getChannelId() + "", HttpCallback_launch);


                } else {
                    // This branch relies on the install flow having set UtilConstant.rsr and
                    // channelId earlier on this screen.
                    launch_btn.setVisibility(View.GONE);
                    text_installing.clearAnimation();
                    text_installing.setVisibility(View.GONE);
                    Log.d("BLInk_TEXT_Launch","else_gone");
                    small_progress.setVisibility(View.VISIBLE);
                    rokuClient = RokuExControlClient.connect(context, UtilConstant.rsr);
                    UtilConstant. rokuClient=rokuClient;
                    rokuClient.launchApp(mContext,UtilConstant.channelId  , HttpCallback_launch);
                }

            }
        });

        image_facebook_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog is shown only when it can show link content; otherwise the tap
                // does nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(m.getName())
                            .setImageUrl(Uri.parse(m.getHdPosterUrl()))
                            .setContentDescription(m.getDescription())
                            .setContentUrl(Uri.parse(getResources().getString(R.string.facebookshareApi) + "/" + m.getChannelId()))
                            .build();

                    shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
                }
            }
        });

        image_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares plain text: the channel name, a line break, then the store details link
                // ending in the channel id.
                sendIntent.putExtra(Intent.EXTRA_TEXT, m.getName() + "\n" + "https://channelstore.roku.com/details/" + m.getChannelId());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share using"));
            }
        });



        // Quick launch needs the overlay permission on API 23 and up; when missing, the settings
        // screen opens and onActivityResult resumes the flow.
        image_quick_launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    UtilMethods.LogMethod("TESTPERMISSION_req", "ifff111");
                    if (!Settings.canDrawOverlays(mContext)) {
                        UtilMethods.LogMethod("TESTPERMISSION_req", "ifff222");
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 1234);
                    } else {
                        UtilMethods.LogMethod("TESTPERMISSION_req", "else222");
                        afterPermission();
                    }
                } else {
                    afterPermission();
                }
            }
        });
    }

    /**
     * Fetches channels related to the current one and shows them in a two-column grid.
     */
    private class RelatedTask extends AsyncTask<String, Void, Integer> {
        /**
         * Filled by parseString on the background thread and handed to the adapter in
         * onPostExecute.
         */
        ArrayList<MainModel> list = new ArrayList<>();
        int result = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {
            String json = UtilMethods.JsonConnection(params[0]);
            if (json != null) {
                // The result becomes 1 whenever a body arrives, even if parsing stops early; the
                // grid then shows the entries parsed before the error.
                parseString(json);
                result = 1;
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
                if (integer == 1) {
                    MainAdapter adapter = new MainAdapter(mContext, list);
                    // Two columns; the adapter receives the static context, not the adapter-local
                    // one.
                    recyclerView_related.setLayoutManager(new GridLayoutManager(mContext, 2));
                    recyclerView_related.setAdapter(adapter);
                } else {
                    Toast.makeText(mContext, "Check Your Internet Connection", Toast.LENGTH_LONG).show();
                }
            }
        }

        /**
         * Expects a top-level array; each element becomes one MainModel with eight string fields.
         */
        public void parseString(String s) {
            try {
                JSONArray startingArray = new JSONArray(s);
                for (int i = 0; i < startingArray.length(); i++) {
                    JSONObject object = startingArray.getJSONObject(i);
                    MainModel m = new MainModel();
                    m.setId(object.getString("id"));
                    m.setName(object.getString("name"));
                    m.setPayment(object.getString("payment"));
                    m.setDesc(object.getString("desc"));
                    m.setRating(object.getString("rating"));
                    m.setPrice(object.getString("price"));
                    m.setAccessCode(object.getString("accessCode"));
                    m.setThumbnail(object.getString("thumbnail"));
                    list.add(m);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a rating score to half-star steps: 40-44 gives 1.0, 45-49 1.5, 50-54 2.0, 55-59 2.5,
     * 60-69 3.0, 70-74 3.5, 75-79 4.0, 80-84 4.5 and 85-99 5.0; anything under 40 or 100 and above
     * gives 0, so 63 gives 3.0 and 100 gives 0.
     */
    public double ratingCount(int data) {
        double rating_num;
        if (data >= 40 && data < 45) {
            rating_num = 1.0;
        } else if (data >= 45 && data < 50) {
            rating_num = 1.5;
        } else if (data >= 50 && data < 55) {
            rating_num = 2.0;
        } else if (data >= 55 && data < 60) {
            rating_num = 2.5;
        } else if (data >= 60 && data < 70) {
            rating_num = 3.0;
        } else if (data >= 70 && data < 75) {
            rating_num = 3.5;
        } else if (data >= 75 && data < 80) {
            rating_num = 4.0;
        } else if (data >= 80 && data < 85) {
            rating_num = 4.5;
        } else if (data >= 85 && data < 100) {
            rating_num = 5.0;
        } else {
            rating_num = 0;
        }

        return rating_num;
    }

    /**
     * Pages over the screenshot list; its own mContext field hides the activity's static one
     * inside this class.
     */
    public class CustomPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The size is read live from the shared list, so the page count follows the latest
            // parse.
            return array_screenshotUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Compares by identity with the view instantiateItem returned; the cast means the root
            // of pager_item must be a LinearLayout.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            final ImageView imageView = itemView.findViewById(R.id.imageView);
            // A failed image load shows the dummy drawable in place of the screenshot.
            Glide.with(mContext).load(array_screenshotUrls.get(position)).error(R.drawable.dummy).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full-image screen gets the whole list and the tapped index, so it can
                    // open at that screenshot.
                    Intent i = new Intent(mContext, FullImageActivity.class);
                    i.putStringArrayListExtra("ImageArray", array_screenshotUrls);
                    i.putExtra("Position", position);
                    startActivity(i);
                }
            });
            // The inflated view is added to the pager and also returned as the key that
            // isViewFromObject matches.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }


    /**
     * Callback for the install request; static so it can be passed without an instance and works
     * through the static views.
     */
    public static RokuExControlClient.HttpCallback HttpCallback = new RokuExControlClient.HttpCallback() {
        @Override
        public void onError(Request request, IOException e) {
            Log.d("DATABASE_ERROR_ori", "onError");
            // The device didn't answer: the install button comes back for another try.
            small_progress.setVisibility(View.GONE);
            open_btn.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(Response response, Throwable throwable) {
            Log.d("DATABASE_ERROR_fai", "onFailure");
        }

        @Override
        public void onSuccess(RokuHttpResponse response) {
            Log.d("url_keydown_insta", "INSTALLED");
            // The accepted request reveals install_btn, which the user taps to confirm on the
            // device.
            install_btn.setVisibility(View.VISIBLE);
            open_btn.setVisibility(View.GONE);
            small_progress.setVisibility(View.GONE);
            Log.d("IPPP_CHANNEL", "SUCESS");
            Toast.makeText(mContext, "Success", Toast.LENGTH_LONG).show();

            // The handler is attached here, so it exists only after an install request has been
            // accepted.
            install_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The blinking text stays until the runnable finds the channel or the launch
                    // button is pressed.
                    text_installing.setVisibility(View.VISIBLE);
                    text_installing.startAnimation(animBlink);
                    Log.d("BLInk_TEXT_InSTALL","visible");
                    install_btn.setVisibility(View.GONE);

                    // SELECT confirms the install on the device; keyPressCallback starts polling
                    // only if the key press succeeds.
                    UtilConstant.rokuClient.keyPress(RokuKey.SELECT,keyPressCallback);

                }
            });

        }

        @Override
        public void onErrorStatus(String error) {
            // An error status leads to a query of the device's apps, which reports either "already
            // installed" with the launch button or an error with the install button back.
            checkInstalledChannel_error(mContext,UtilConstant.rsr,UtilConstant.channelId);
            Log.d("DATABASE_ERROR", "egxhxg");
        }
    };

    /**
     * Callback for the launch request; on success it opens the remote for UtilConstant.rsr.
     */
    public static RokuExControlClient.HttpCallback HttpCallback_launch = new RokuExControlClient.HttpCallback() {
        @Override
        public void onError(Request request, IOException e) {
            Log.d("DATABASE_ERROR_ori", "onError");
            // The device didn't answer: the spinner goes and launch_btn comes back for another
            // try.
            small_progress.setVisibility(View.GONE);
            launch_btn.setVisibility(View.VISIBLE);
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(Response response, Throwable throwable) {
            Log.d("DATABASE_ERROR_fai", "onFailure");
        }

        @Override
        public void onSuccess(RokuHttpResponse response) {
            Log.d("url_keydown_launch", "INSTALLED");
            // The launch button is shown again before the remote opens, so it is there when the
            // user returns.
            launch_btn.setVisibility(View.VISIBLE);
            mContext.startActivity(RokuRemoteActivity.newIntent(mContext, UtilConstant.rsr,
                    UtilConstant.rsr.uuid.substring(14)));

        }

        @Override
        public void onErrorStatus(String error) {
            // The device refused the launch: the button comes back and the status text is shown as
            // a toast.
            launch_btn.setVisibility(View.VISIBLE);
            Log.d("url_keydown_launch_ER", error);
            Toast.makeText(mContext, error, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Queries the device's apps and sets isInstalled when one id equals ChannelId; the value
     * returned is the flag as it stands when this method returns.
     */
    public static boolean checkInstalledChannel(final Context mContext, RokuSearchResult rsr, final String ChannelId) {

        // The new client replaces the static one, so later key presses and launches from other
        // paths use this connection only if they read DetailActivity.rokuClient.
        DetailActivity.rokuClient = RokuExControlClient.connect(mContext, rsr);
        DetailActivity.rokuClient.queryApps(new RokuExControlClient.QueryAppsCallback() {
            @Override
            public void onSuccess(List<RokuAppInfo> rokuAppInfoList) {
                // An empty list leaves the flag untouched.
                if(rokuAppInfoList.size()>0)
                {
                    for(int j=0;j<rokuAppInfoList.size();j++) {

                        Log.d("TESTINGLOOP_isinstalled", String.valueOf(isInstalled));

                        // Once a match sets the flag to true, this guard skips the remaining apps,
                        // so a later non-match can't reset it; for ids [12, 34] and channel "34",
                        // j=0 sets false and j=1 sets true.
                        if (isInstalled == false) {
                            Log.d("TESTINGLOOP_inner", ChannelId);
                            Log.d("TESTINGLOOP_device", rokuAppInfoList.get(j).id);
                            // Ids are compared as strings, so the channel id must be stored in the
                            // same text form the device reports.
                            if (ChannelId != null &&  ChannelId .equals(rokuAppInfoList.get(j).id)) {

                               Log.d("TESTINGLOOP_ifff","ifff");
                                    isInstalled = true;

                                    Log.d("TESTINGLOOP_ifff_ins", String.valueOf(isInstalled));

                            } else {
                                Log.d("TESTINGLOOP_elseee","elseee");
                                    isInstalled = false;
                                    Log.d("TESTINGLOOP_elseee_ins", String.valueOf(isInstalled));

                            }


                        }

                    }
                }

            }

            // Failures and errors leave the flag as it was, and the runnable keeps polling.
            @Override
            public void onFailure(Response response, Throwable throwable) {

            }

            @Override
            public void onError(Request request, IOException e) {

            }
        });

        return isInstalled;
    }

    /**
     * Like checkInstalledChannel but for the install error path: it uses its own flag and updates
     * the buttons itself when the last app has been checked.
     */
    public static void checkInstalledChannel_error(final Context mContext, RokuSearchResult rsr, final String ChannelId) {

        DetailActivity.rokuClient = RokuExControlClient.connect(mContext, rsr);
        DetailActivity.rokuClient.queryApps(new RokuExControlClient.QueryAppsCallback() {
            @Override
            public void onSuccess(List<RokuAppInfo> rokuAppInfoList) {
                // An empty app list skips the loop, so neither message appears and the small
                // spinner stays visible.
                if(rokuAppInfoList.size()>0)
                {
                    for(int j=0;j<rokuAppInfoList.size();j++) {

                        Log.d("TESTINGLOOP_isinstalled", String.valueOf(isInstalled_error));

                        // The same guard as in checkInstalledChannel: once found, the flag stays
                        // true for the rest of the list.
                        if (isInstalled_error == false) {
                            Log.d("TESTINGLOOP_inner", ChannelId);
                            Log.d("TESTINGLOOP_device", rokuAppInfoList.get(j).id);
                            if (ChannelId != null &&  ChannelId .equals(rokuAppInfoList.get(j).id)) {

                               Log.d("TESTINGLOOP_ifff","ifff");
                                    isInstalled_error = true;

                                    Log.d("TESTINGLOOP_ifff_ins", String.valueOf(isInstalled_error));

                            } else {
                                Log.d("TESTINGLOOP_elseee","elseee");
                                isInstalled_error = false;
                                    Log.d("TESTINGLOOP_elseee_ins", String.valueOf(isInstalled_error));

                            }


                        }
                        // After the last app, report whether the channel was found
                        if(j==rokuAppInfoList.size()-1)
                        {

                            // Found: the channel is treated as installed and the launch button
                            // replaces the spinner.
                            if (isInstalled_error==true) {
                                Log.d("DATABASE_ERROR_iffff","iffffff");
                                small_progress.setVisibility(View.GONE);
                                launch_btn.setVisibility(View.VISIBLE);
                                Toast.makeText(mContext, "This Channel has been installed already..", Toast.LENGTH_LONG).show();
                            }
                            else
                            {

                                // Not found: the install button returns so the user can try again.
                                Log.d("DATABASE_ERROR_iffff","elseeee");
                                small_progress.setVisibility(View.GONE);
                                open_btn.setVisibility(View.VISIBLE);
                                Toast.makeText(mContext, "ERROR OCCURED", Toast.LENGTH_LONG).show();

                            }
                        }

                    }
                }

            }

            // Failures and errors are ignored, so the spinner shown by the install tap stays up.
            @Override
            public void onFailure(Response response, Throwable throwable) {

            }

            @Override
            public void onError(Request request, IOException e) {

            }
        });


    }

    /**
     * Callback for the SELECT key press that confirms an install; only success starts the poll.
     */
    public static RokuExControlClient.HttpCallback keyPressCallback = new RokuExControlClient.HttpCallback() {
        @Override
        public void onError(Request request, IOException e) {

        }

        @Override
        public void onFailure(Response response, Throwable throwable) {

        }

        @Override
        public void onSuccess(RokuHttpResponse response) {
            Log.d("KEYPRESS_TESTING", "onSuccess");
          // A new Handler is created on each success, replacing the one onDestroy will clear; it
          // binds to the looper of the thread this callback runs on.
          UtilConstant. handler= new Handler();
            // The first check runs 1000 ms after the key press, then the runnable repeats at the
            // same interval.
            UtilConstant. handler.postDelayed(DetailActivity.runnable, 1000);

        }


        @Override
        public void onErrorStatus(String error) {
            // Only logs; without success no poll starts and the blinking text stays up.
            Log.d("KEYPRESS_TESTING", error);

        }
    };

    @Override
    public void onBackPressed() {

        // Opened from a notification extra: Back starts MainActivity and skips the super call, so
        // this activity is not finished here.
        if(onesignal!=null && onesignal.equals("onesignal")) {
            Intent i = new Intent(mContext, MainActivity.class);
            startActivity(i);
        }
        else {

            // The ad shows only when already loaded; super.onBackPressed runs either way, so the
            // screen closes behind it.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                Log.d("adstesting", "iffff");
            }

            // The listener is set after show, and when the ad closes it asks for the next one.
            mInterstitialAd.setAdListener(new AdListener(){

                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }

            });
            super.onBackPressed();
        }


    }


    /**
     * Created in onCreate before requestNewInterstitial; onBackPressed reads it.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Every request carries the same test-device entry, then starts loading into mInterstitialAd.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Starts the floating service, binds to it so onServiceConnected can minimise it, then either
     * builds the shortcut bitmap or asks the user to pick a device.
     */
    public void afterPermission() {

        Intent intent = new Intent(mContext, ChatHeadService.class);
        // Starting before binding keeps the service alive after unbind in onDestroy;
        // BIND_AUTO_CREATE would create it anyway.
        startService(intent);

        bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);

        SharedPreferences sp = getSharedPreferences("Roku_Shared_Pref", MODE_PRIVATE);
        int position = sp.getInt("Selected_Position", -1);
        boolean saved = sp.getBoolean("Selected_SAVED", false);
        // The same saved-device checks as install; saved with position -1 leaves only the started
        // service.
        if (saved) {
            if (position != -1) {

                // The device comes from the intent's "rsr" extra, so quick launch expects it to be
                // passed in; its uuid goes to GetBitmap with the model's name, developer, poster
                // and channel id.
                deviceFromIntent = getIntent().getParcelableExtra("rsr");
                UtilMethods.GetBitmap(mContext, m.getName(), m.getDeveloper(), m.getHdPosterUrl(), progressBar, deviceFromIntent.uuid,m.getChannelId());

            }
        } else {
            // The poster fields must be set before SaveForSCActivity starts, since they are the
            // only copy of the channel data left for it.
            posterImage = m.getHdPosterUrl();
            posterChannel = m.getChannelId();
            posterName = m.getName();
            posterDeveloper = m.getDeveloper();
            deviceFromIntent = getIntent().getParcelableExtra("rsr");
            Intent i = new Intent(mContext, SaveForSCActivity.class);
            startActivity(i);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the overlay-permission requests use this code.
        if (requestCode == 1234) {
            UtilMethods.LogMethod("TESTPERMISSION_req", "ifff");
            UtilMethods.LogMethod("TESTPERMISSION_req", String.valueOf(resultCode));
            UtilMethods.LogMethod("TESTPERMISSION_req11", String.valueOf(RESULT_OK));

            // The settings screen returns RESULT_CANCELED. The permission itself is then read
            // again from Settings.
            if (resultCode == RESULT_CANCELED) {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    UtilMethods.LogMethod("TESTPERMISSION_req", "ifff111");
                    // Still not granted: a dialog offers to reopen the settings screen with the
                    // same code, so the flow repeats until the permission is given or the user
                    // taps Close.
                    if (!Settings.canDrawOverlays(DetailActivity.this)) {
                        UtilMethods.LogMethod("TESTPERMISSION_req", "ifff4444");

                        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
                        dialog.setMessage("You have to give this permission to perform this application");
                        dialog.setTitle("Permission Required");
                        dialog.setPositiveButton("Give Permission", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 1234);
                            }
                        });
                        dialog.setNegativeButton("Close",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.dismiss();

                                    }
                                });

                        dialog.create();
                        dialog.show();
                    } else {
                        UtilMethods.LogMethod("TESTPERMISSION_req", "else222");
                        // Granted while in settings: quick launch continues as if the permission
                        // had been there from the start.
                        afterPermission();
                    }
                }
            }
        }
    }
}
