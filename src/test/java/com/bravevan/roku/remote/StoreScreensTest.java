/*
 * Drives the splash, home, search, browse and single-category screens under Robolectric against
 * the store server StandIns starts, with Wi-Fi reported as connected. Grid paging is driven by
 * scrollTo, which jumps to a position and forces a layout, and ids reads the adapter's private
 * data list by reflection to check channel order. Unreachable-store cases point the roku.store.url
 * system property at an address with no answer and restore it in finally blocks, so later tests
 * reach the store again. After each test, drainRequests waits for queued requests and pool work so
 * no reply lands in the next test.
 */
package com.bravevan.roku.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravevan.roku.remote.activities.AllCategoryListActivity;
import com.bravevan.roku.remote.activities.DetailActivity;
import com.bravevan.roku.remote.activities.SearchResultActivity;
import com.bravevan.roku.remote.activities.SingleCategoryActivity;
import com.bravevan.roku.remote.activities.SplashActivity;
import com.bravevan.roku.remote.models.MainModel;
import com.miguelcatalan.materialsearchview.MaterialSearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Splash, home tabs and paged grids, search, browse and one category, against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreScreensTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // Screens that check connectivity before requesting see Wi-Fi as connected.
        StandIns.wifi(true);
    }

    /** Lets the store requests this test started finish inside it, so none lands in the next test. */
    @After
    public void drainRequests() throws Exception {
        StandIns.drainRequests();
    }

    @Test
    public void splashOpensHomeAfterThreeSeconds() {
        // Layout frames may move the host's clock during setup; the 3 s count from the splash's start.
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // For example, if setup took 40 ms, the next idle runs 2860 ms (2900 ms after start,
        // nothing started yet) and the one after runs 140 ms more, reaching exactly 3000 ms.
        long spent = SystemClock.uptimeMillis() - start;
        shadowOf(Looper.getMainLooper()).idleFor(2900 - spent, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(100 + spent, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashWithChannelLinkOpensItsDetail() throws Exception {
        // The link's last path segment, 12, becomes the id of the detail screen that opens.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://channelstore.roku.com/details/12"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // The splash tags the intent with this extra, and also saves the id in the shared
        // preference checked below.
        assertEquals("onesignal", next.getStringExtra("onesignal"));
        assertEquals("12", RuntimeEnvironment.getApplication()
                .getSharedPreferences("Roku_Shared_Pref", 0).getString("Channel_Detail_Id", null));
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        TextView name = detail.findViewById(R.id.app_name);
        // getText returns a CharSequence, hence contentEquals rather than equals.
        StandIns.waitFor("the channel's name", () -> "Feature Film Hub".contentEquals(name.getText()));
    }

    @Test
    public void homeShowsCategoryTabsAndPagesTheGridToTheEmptyPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.htab_tabs);
        StandIns.waitFor("the tabs", () -> tabs.getTabCount() > 0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(List.of("Movies & TV", "News & Weather", "Kids & Family", "Music"), titles);

        ViewPager pager = home.findViewById(R.id.htab_viewpager);
        // getItem(0) gives the first tab's fragment; its view holds that tab's grid and the "more"
        // row shown while a page loads.
        View page = ((MainActivity.ViewPagerAdapter) pager.getAdapter()).getItem(0).getView();
        RecyclerView grid = page.findViewById(R.id.recycler_main);
        View more = page.findViewById(R.id.linear_more);
        StandIns.waitFor("the first page", () -> grid.getAdapter() != null);
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The first page holds 24 channels in two columns.
        assertEquals(24, grid.getAdapter().getItemCount());
        assertEquals("12", ids(grid).get(0));

        // Starts with a failed page, to check that a failure leaves 24 items and a later scroll
        // still asks again.
        failNextPage(home, grid, more);
        // Position 21 of 24 is near the end, which asks for page 1; it brings 6 more (30 in all)
        // and hides the more row.
        scrollTo(home, grid, 21);
        StandIns.waitFor("page 1", () -> grid.getAdapter().getItemCount() == 30 && more.getVisibility() == View.GONE);
        assertEquals("3027", ids(grid).get(29));
        // Scrolls far past the end so rows for the added items get bound; a holder for position 29
        // shows the adapter was told about the insert.
        grid.scrollBy(0, 100000);
        assertNotNull("the new channels' rows", grid.findViewHolderForAdapterPosition(29));

        scrollTo(home, grid, 0);
        // Back to the top, then to 27 of 30, crosses the threshold again; the more row shows while
        // page 2 loads and hides when it comes back empty.
        scrollTo(home, grid, 27);
        assertEquals("page 2 asked", View.VISIBLE, more.getVisibility());
        StandIns.waitFor("the empty page 2", () -> more.getVisibility() == View.GONE);
        scrollTo(home, grid, 0);
        scrollTo(home, grid, 27);
        // After an empty page, crossing the threshold sends no new request, and the count stays at
        // 30.
        assertEquals("no request after the empty page", View.GONE, more.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, grid.getAdapter().getItemCount());
    }

    @Test
    public void searchOpensResultsAndPagesThem() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialSearchView box = home.findViewById(R.id.search_view);
        // Closed first so that the tap on the search icon is what opens it.
        box.closeSearch();
        home.findViewById(R.id.main_search).performClick();
        assertTrue(box.isSearchOpen());
        // The second argument submits the query, which starts the results screen.
        box.setQuery("radio", true);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("radio", next.getStringExtra("query"));

        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        RecyclerView grid = results.findViewById(R.id.recycler_search);
        StandIns.waitFor("the first page", () -> grid.getAdapter() != null);
        assertEquals(24, grid.getAdapter().getItemCount());
        failNextPage(results, grid, results.findViewById(R.id.linear_more));
        scrollTo(results, grid, 21);
        // The second page adds 4 results, giving 28.
        StandIns.waitFor("the second page", () -> grid.getAdapter().getItemCount() == 28);
        grid.scrollBy(0, 100000);
        assertNotNull("the new results' rows", grid.findViewHolderForAdapterPosition(27));
    }

    @Test
    public void noMatchAndUnreachableStore() throws Exception {
        // A query that matches nothing in the store.
        Intent none = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("query", "zzz");
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, none).setup().get();
        View noResult = results.findViewById(R.id.noresult);
        StandIns.waitFor("the no-result text", () -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.findViewById(R.id.recycler_search).getVisibility());

        // Kept so the finally block can point later tests back at the store.
        String url = System.getProperty("roku.store.url");
        System.setProperty("roku.store.url", "http://127.0.0.1:9");
        try {
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            StandIns.waitFor("the home toast", () -> "Check Your Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
            // With the store unreachable, home gets no categories and so creates no tabs.
            assertEquals(0, ((TabLayout) home.findViewById(R.id.htab_tabs)).getTabCount());
            // Reset so the browse toast checked next is a new one and not the one home left.
            ShadowToast.reset();
            Robolectric.buildActivity(AllCategoryListActivity.class).setup();
            StandIns.waitFor("the browse toast", () -> "Check Your Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("roku.store.url", url);
        }
    }

    @Test
    public void browseListsCategoriesAndOpensOne() throws Exception {
        AllCategoryListActivity browse = Robolectric.buildActivity(AllCategoryListActivity.class).setup().get();
        RecyclerView list = browse.findViewById(R.id.recycler_categories);
        // All four category rows must be laid out before their texts are read.
        StandIns.waitFor("the categories", () -> list.getAdapter() != null && list.getChildCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.similar_text)).getText().toString());
        }
        assertEquals(List.of("Movies & TV", "News & Weather", "Kids & Family", "Music"), names);

        // The second row opens category "2"; its name goes in as the title.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(browse).getNextStartedActivity();
        assertEquals(SingleCategoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("SingleId"));
        assertEquals("News & Weather", next.getStringExtra("Name"));
        SingleCategoryActivity one = Robolectric.buildActivity(SingleCategoryActivity.class, next).setup().get();
        assertEquals("News & Weather", one.getSupportActionBar().getTitle());
        RecyclerView grid = one.findViewById(R.id.recycler_main);
        StandIns.waitFor("the category's channels", () -> grid.getAdapter() != null);
        // The category's channels, in the order the store returned them.
        assertEquals(List.of("2285", "5201", "5202", "5203"), ids(grid));
    }

    /** Scrolls near the end while the store is unreachable: the page fails, and the grid scrolls back. */
    private static void failNextPage(Activity activity, RecyclerView grid, View more) throws Exception {
        String url = System.getProperty("roku.store.url");
        System.setProperty("roku.store.url", "http://127.0.0.1:9");
        try {
            scrollTo(activity, grid, 21);
            // The toast is the sign that the request has failed before the property is restored.
            StandIns.waitFor("the failed page", () -> "Check Your Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setProperty("roku.store.url", url);
        }
        // A failed page hides the more row and adds nothing.
        assertEquals(View.GONE, more.getVisibility());
        assertEquals(24, grid.getAdapter().getItemCount());
        // Back to the top, so the caller's next scrollTo crosses the threshold again.
        scrollTo(activity, grid, 0);
    }

    @Test
    public void categoriesArrivingAfterHomeClosesAreDropped() throws Exception {
        CountDownLatch hold = new CountDownLatch(1);
        // This task blocks AsyncTask's serial executor, so the home screen's category request
        // queues behind it until the screen has been destroyed.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.pause().stop().destroy();
        hold.countDown();
        // Releasing the latch lets the request run and its reply arrive after destroy; the pager
        // must stay without an adapter.
        StandIns.drainRequests();
        assertNull(((ViewPager) home.get().findViewById(R.id.htab_viewpager)).getAdapter());
    }

    /** Scrolls the grid to the position and lays the screen out, as a fling ending there would. */
    private static void scrollTo(Activity activity, RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        View decor = activity.getWindow().getDecorView();
        // Measures and lays out at the decor's current size so the RecyclerView places the new
        // position at once and runs its scroll callbacks, as at the end of a fling.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }

    /** The channel ids the grid's adapter holds. */
    private static List<String> ids(RecyclerView grid) throws Exception {
        // data is a private field of whichever adapter class the grid uses, read by reflection.
        Field data = grid.getAdapter().getClass().getDeclaredField("data");
        data.setAccessible(true);
        List<String> ids = new ArrayList<>();
        for (Object model : (List<?>) data.get(grid.getAdapter())) {
            // Every element is expected to be a MainModel; anything else fails the cast.
            ids.add(((MainModel) model).getId());
        }
        return ids;
    }
}
