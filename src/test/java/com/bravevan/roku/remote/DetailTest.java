/*
 * Exercises the channel detail screen against the servers that StandIns starts: reaching it from a
 * category grid, screenshots, similar and related rows, sharing, back navigation, failed or empty
 * store answers, rating bands and blank fields. Each test seeds the channel id in shared
 * preferences, or passes an intent, before building DetailActivity. It then waits until the
 * channel name is filled in, because the data arrives asynchronously. setUp starts StandIns and
 * clears ShareDialog's static record of the last shown dialog, and drainRequests runs after every
 * test.
 */
package com.bravevan.roku.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravevan.roku.remote.activities.DetailActivity;
import com.bravevan.roku.remote.activities.FullImageActivity;
import com.bravevan.roku.remote.activities.SingleCategoryActivity;
import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/** The channel detail screen against the store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        // lastShown is static and outlives a test, so it is cleared here; otherwise a dialog
        // recorded by an earlier test could satisfy the Facebook share assertions.
        ShareDialog.lastShown = null;
    }

    @After
    public void drainRequests() throws Exception {
        StandIns.drainRequests();
    }

    /** Opens DetailActivity as MainAdapter does (the id in prefs) and waits for the channel. */
    static DetailActivity open(String id, Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the id is already stored when the activity built next
        // reads it during creation.
        app.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE).edit()
                .putString("Channel_Detail_Id", id).commit();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                intent != null ? intent : new Intent(app, DetailActivity.class)).setup().get();
        TextView name = detail.findViewById(R.id.app_name);
        // An empty name means the channel has not loaded yet, so a non-empty app_name is the
        // signal that the answer was applied.
        StandIns.waitFor("channel " + id, () -> name.getText().length() > 0);
        return detail;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the list's rows and taps the one at index i. */
    static void tapRow(int i, RecyclerView list) throws Exception {
        // Waiting for more than i children guarantees that getChildAt(i) exists before the click.
        StandIns.waitFor("rows", () -> list.getChildCount() > i);
        list.getChildAt(i).performClick();
    }

    @Test
    public void gridTapOpensDetailWithTheChannel() throws Exception {
        Intent category = new Intent(RuntimeEnvironment.getApplication(), SingleCategoryActivity.class)
                .putExtra("SingleId", "1").putExtra("Name", "Movies & TV");
        SingleCategoryActivity grid = Robolectric.buildActivity(SingleCategoryActivity.class, category).setup().get();
        // Row 1 is the second channel of category 1, so the detail screen expected below belongs
        // to that channel and not to 12.
        tapRow(1, grid.findViewById(R.id.recycler_main)); // 12, 13, 5101, ...
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());

        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        // The started intent is built into a real DetailActivity to check that it carries enough
        // to load the tapped channel.
        StandIns.waitFor("the channel", () -> text(d, R.id.app_name).length() > 0);
        assertEquals("Classic Screen Vault", text(d, R.id.app_name));
        assertEquals("Classic Screen Vault",
                ((CollapsingToolbarLayout) d.findViewById(R.id.htab_collapse_toolbar1)).getTitle().toString());
        assertEquals("Vault Pictures", text(d, R.id.app_developer));
        assertEquals("Black-and-white classics, serials and early cartoons.", text(d, R.id.app_description));
        assertEquals("Ads  |  Subscription", text(d, R.id.revenue_text));
        // The star rating of 64 lies in the 60 to 69 band, which ratingBandsAtTheirEdges also
        // expects to show 3.0.
        assertEquals("3.0", text(d, R.id.rating_text)); // starRating 64
        assertEquals("212", text(d, R.id.total_star));
        assertEquals(View.VISIBLE, d.findViewById(R.id._btn_open).getVisibility());
        // This channel gets the open button and not the launch button.
        assertEquals(View.GONE, d.findViewById(R.id._btn_launch).getVisibility());
    }

    @Test
    public void screenshotOpensFullImageAtThatPosition() throws Exception {
        DetailActivity d = open("12", null);
        ViewPager pager = d.findViewById(R.id.view_pager_detail);
        // At least two pages must be attached before the second screenshot can be tapped.
        StandIns.waitFor("two pages", () -> pager.getChildCount() >= 2);
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            pages.add(pager.getChildAt(i));
        }
        // ViewPager children need not be in page order, so sorting by left edge puts them in
        // on-screen order and index 1 is the second screenshot.
        pages.sort(Comparator.comparingInt(View::getLeft));
        pages.get(1).findViewById(R.id.imageView).performClick();

        Intent full = shadowOf(d).getNextStartedActivity();
        assertEquals(FullImageActivity.class.getName(), full.getComponent().getClassName());
        ArrayList<String> images = full.getStringArrayListExtra("ImageArray");
        assertEquals(3, images.size());
        // The actual URL is passed as the failure message, so a mismatch shows what was sent.
        assertTrue(images.get(1), images.get(1).endsWith("/images/shot/12-2.png"));
        assertEquals(1, full.getIntExtra("Position", -1));

        // Building the viewer from the same intent checks that it honours the list and the
        // position: three pages, opened on page 1.
        FullImageActivity viewer = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        ViewPager fullPager = viewer.findViewById(R.id.full_pager);
        assertEquals(3, fullPager.getAdapter().getCount());
        assertEquals(1, fullPager.getCurrentItem());
    }

    @Test
    public void similarCategoryAndRelatedChannelOpenTheirScreens() throws Exception {
        DetailActivity d = open("12", null);
        // The first similar row is category 1, so the started intent must name it by both id and
        // display name.
        tapRow(0, d.findViewById(R.id.similar_recycler));
        Intent category = shadowOf(d).getNextStartedActivity();
        assertEquals(SingleCategoryActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("1", category.getStringExtra("SingleId"));
        assertEquals("Movies & TV", category.getStringExtra("Name"));

        RecyclerView related = d.findViewById(R.id.related_recycler);
        // The related list is category 1's channels minus the one on screen, so its first row is
        // 13, the channel named in gridTapOpensDetailWithTheChannel.
        tapRow(0, related); // the upsell of category 1 without 12: 13 first
        assertEquals(2, ((GridLayoutManager) related.getLayoutManager()).getSpanCount());
        Intent other = shadowOf(d).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), other.getComponent().getClassName());
        DetailActivity d2 = Robolectric.buildActivity(DetailActivity.class, other).setup().get();
        StandIns.waitFor("the related channel", () -> text(d2, R.id.app_name).length() > 0);
        assertEquals("Classic Screen Vault", text(d2, R.id.app_name));
    }

    @Test
    public void shareAndFacebookShareCarryTheDetailsLink() throws Exception {
        DetailActivity d = open("12", null);
        d.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the channel name, a newline and the store details link that ends in
        // the channel id.
        assertEquals("Feature Film Hub\nhttps://channelstore.roku.com/details/12",
                send.getStringExtra(Intent.EXTRA_TEXT));

        d.findViewById(R.id.facebook_share).performClick();
        // The Facebook content URL is the facebookshareApi string resource followed by "/" and the
        // channel id.
        assertEquals(d.getString(R.string.facebookshareApi) + "/12",
                ShareDialog.lastShown.getContentUrl().toString());
        assertEquals("Feature Film Hub", ShareDialog.lastShown.getContentTitle());
    }

    @Test
    public void backClosesOrGoesHomeFromALink() throws Exception {
        DetailActivity d = open("12", null);
        // Opened normally, back simply finishes the activity.
        d.onBackPressed();
        assertTrue(d.isFinishing());

        DetailActivity linked = open("12", new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra("onesignal", "onesignal"));
        linked.onBackPressed();
        Intent home = shadowOf(linked).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void storeUnreachableOrAnsweringWithoutTheChannelShowsToast() throws Exception {
        // A store that answers every request with an object that lacks the channel's fields.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same two-byte body, a valid JSON object with none of the channel's
        // fields.
        empty.createContext("/", ex -> {
            // The declared length of 2 matches the two ASCII bytes of "{}".
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes(StandardCharsets.US_ASCII));
            ex.close();
        });
        empty.start();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE).edit()
                .putString("Channel_Detail_Id", "12").commit();
        try {
            // The first address is one the test treats as unreachable, and the second is the local
            // server, whose port was picked by binding to port 0; both must end in the same toast.
            for (String url : List.of("http://127.0.0.1:9", "http://127.0.0.1:" + empty.getAddress().getPort())) {
                // The toast record is reset on each pass, so the wait below sees only this pass's
                // toast.
                ShadowToast.reset();
                // The property is set before each build, so the activity created next is pointed
                // at this address.
                System.setProperty("roku.store.url", url);
                // No intent is passed; the channel id comes from the preference written above.
                Robolectric.buildActivity(DetailActivity.class).setup();
                StandIns.waitFor("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals("Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
            }
        } finally {
            empty.stop(0);
            // After the local server stops, StandIns.start() runs again, as in setUp.
            StandIns.start();
        }
    }

    @Test
    public void ratingBandsAtTheirEdges() {
        int[] raw = {39, 40, 44, 45, 49, 50, 54, 55, 59, 60, 69, 70, 74, 75, 79, 80, 84, 85, 99, 100};
        double[] shown = {0, 1.0, 1.0, 1.5, 1.5, 2.0, 2.0, 2.5, 2.5, 3.0, 3.0, 3.5, 3.5, 4.0, 4.0, 4.5, 4.5, 5.0, 5.0, 0};
        // ratingCount is called on an activity that was never set up, so only the method's own
        // arithmetic is under test.
        DetailActivity d = new DetailActivity();
        for (int i = 0; i < raw.length; i++) {
            // Per the arrays, raw values below 40 show 0, 40 to 44 show 1.0, each further five
            // points add half a star, 85 to 99 show 5.0 and exactly 100 shows 0; a delta of 0.0
            // demands exact equality.
            assertEquals("starRating " + raw[i], shown[i], d.ratingCount(raw[i]), 0.0);
        }
    }

    @Test
    public void emptyFieldsShowNA() throws Exception {
        // Channel 5303 has a name but no developer, description, rating, screenshots or revenue
        // fields.
        DetailActivity d = open("5303", null);
        assertEquals("Blank Slate", text(d, R.id.app_name));
        assertEquals("N.A.", text(d, R.id.app_developer));
        assertEquals("N.A.", text(d, R.id.app_description));
        assertEquals("0", text(d, R.id.rating_text));
        assertEquals("0", text(d, R.id.total_star));
        // With no screenshots the pager is hidden, and with no revenue model the revenue line is
        // hidden as well.
        assertEquals(View.GONE, d.findViewById(R.id.view_pager_detail).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.revenue_text).getVisibility());
    }
}
