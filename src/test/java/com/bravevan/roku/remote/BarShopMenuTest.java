/*
 * Drives the home screen's bottom bar, the shop's cards and product pages, and the sliding side
 * menu, building each next activity from the intent the previous one started. Every test begins
 * with StandIns started and Wi-Fi reported off. The bar is checked both without a saved device,
 * where two buttons open the device picker tagged by a fromWhere extra, and with one, where each
 * button opens its own screen and that screen must colour only its own button. Small helpers read
 * list texts, window positions, send a synthetic tap and force a layout pass.
 */
package com.bravevan.roku.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.activities.AllCategoryListActivity;
import com.bravevan.roku.remote.activities.AmazonAdsActivity;
import com.bravevan.roku.remote.activities.DialogeRokuListActivity;
import com.bravevan.roku.remote.activities.InstalledAppActivity;
import com.bravevan.roku.remote.activities.RokuDeviceListActivity;
import com.bravevan.roku.remote.activities.RokuRemoteActivity;
import com.bravevan.roku.remote.lib.SlidingMenu;
import com.example.amazonads.activites.BuyHelmetWebview;
import com.example.amazonads.activites.BuythingsWebview;
import com.example.amazonads.adapters.BuyThingsAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The bottom bar's routes and marks, the shop's path and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class BarShopMenuTest {

    /**
     * Order matters: index i pairs with screens[i] in the routing test, and assertMarked checks
     * every id listed here on each screen.
     */
    private static final int[] BAR = {R.id.home_base, R.id.remote_base, R.id.installApp_base,
            R.id.select_device_base, R.id.browse_base, R.id.shop_base};

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        StandIns.wifi(false);
    }

    /** Lets the home screen's store requests finish inside the test, so none lands in the next one. */
    @After
    public void drainRequests() throws Exception {
        StandIns.drainRequests();
    }

    @Test
    public void remoteAndInstalledOpenThePickerWithoutSavedDevice() {
        // No device is saved here, so both buttons below route to the picker and differ only in
        // the fromWhere extra.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.remote_base).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(DialogeRokuListActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Remote", picker.getStringExtra("fromWhere"));
        home.findViewById(R.id.installApp_base).performClick();
        picker = shadowOf(home).getNextStartedActivity();
        assertEquals(DialogeRokuListActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("AppInstalled", picker.getStringExtra("fromWhere"));
    }

    @Test
    public void eachBarButtonOpensItsScreenWhichMarksItsButton() throws Exception {
        // Saving a device first changes the routing, so the remote and installed buttons open
        // their screens directly instead of the picker.
        StandIns.saveDevice();

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home marks its own button before anything is clicked.
        assertMarked(home, R.id.home_base);
        Class<?>[] screens = {MainActivity.class, RokuRemoteActivity.class, InstalledAppActivity.class,
                RokuDeviceListActivity.class, AllCategoryListActivity.class, AmazonAdsActivity.class};
        // Each click's intent is built into its screen, so the marks are checked on the screen the
        // button really opens; the home button opens a new MainActivity.
        for (int i = 0; i < BAR.length; i++) {
            home.findViewById(BAR[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The cast is unchecked because screens is declared as Class<?>[].
            @SuppressWarnings("unchecked")
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) screens[i], next).setup().get();
            assertMarked(screen, BAR[i]);
            if (screen instanceof RokuRemoteActivity) {
                RokuSearchResult rsr = next.getParcelableExtra(RokuRemoteActivity.EXTRA_ROKU_SEARCH_RESULT);
                // The passed location must be the device server's loopback HTTP address, the same
                // one the saved device points at.
                assertEquals("http://127.0.0.1:" + StandIns.device.httpPort() + "/", rsr.location);
                assertEquals("SN0001TEST", next.getStringExtra(RokuRemoteActivity.EXTRA_ROKU_INFO));
            } else if (screen instanceof InstalledAppActivity) {
                RokuSearchResult rsr = next.getParcelableExtra(InstalledAppActivity.EXTRA_ROKU_SEARCH_RESULT);
                assertEquals("http://127.0.0.1:" + StandIns.device.httpPort() + "/", rsr.location);
                RecyclerView apps = screen.findViewById(R.id.recycler_installed);
                // Waits for the installed screen's channel list before the next button is clicked.
                StandIns.waitFor("the saved device's channels", () -> apps.getAdapter() != null);
            }
        }
    }

    @Test
    public void shopCardsLeadToTheFullListAndAProductPage() throws Exception {
        AmazonAdsActivity shop = Robolectric.buildActivity(AmazonAdsActivity.class).setup().get();
        RecyclerView cards = shop.findViewById(R.id.recycler_shop);
        // The first card's title is read straight after setup, with no wait.
        assertEquals("Trailhead Open-Face Helmet", text(cards, 0, R.id.title_item));
        ImageView picture = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_item);
        // The card's picture arrives later than its text, so it is polled for.
        StandIns.waitFor("the card's picture", () -> picture.getDrawable() != null);
        int last = cards.getAdapter().getItemCount() - 1;
        // scrollToPosition only asks for a layout; the forced pass below makes the holder at the
        // last position exist.
        cards.scrollToPosition(last);
        layout(shop);
        View more = cards.findViewHolderForAdapterPosition(last).itemView;
        // The last card is the "more" card, which shows the more_text view.
        assertEquals(View.VISIBLE, more.findViewById(R.id.more_text).getVisibility());
        more.performClick();
        Intent next = shadowOf(shop).getNextStartedActivity();
        assertEquals(BuyHelmetWebview.class.getName(), next.getComponent().getClassName());
        // The "more" card opens the full list with the item extra set to "helmet".
        assertEquals("helmet", next.getStringExtra("item"));
        // The "more" card's holder, bound to a product as recycling does, leaves the card to its button.
        BuyThingsAdapter.BuyViewHolder holder = (BuyThingsAdapter.BuyViewHolder) cards.findViewHolderForAdapterPosition(last);
        ((BuyThingsAdapter) cards.getAdapter()).onBindViewHolder(holder, 0);
        // After binding product 0 into the "more" holder, tapping the card itself starts nothing;
        // only its button leads on.
        holder.itemView.performClick();
        assertNull(shadowOf(shop).getNextStartedActivity());

        BuyHelmetWebview list = Robolectric.buildActivity(BuyHelmetWebview.class, next).setup().get();
        RecyclerView products = list.findViewById(R.id.recycler_products);
        // The full list holds five products; the first shows a regular and a discounted price.
        assertEquals(5, products.getAdapter().getItemCount());
        assertEquals("₹ 1,499", text(products, 0, R.id.def_price_item));
        assertEquals("₹ 999", text(products, 0, R.id.dis_price_item));
        // The buy button of the second product opens its product page.
        products.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_buy).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(BuythingsWebview.class.getName(), next.getComponent().getClassName());

        BuythingsWebview page = Robolectric.buildActivity(BuythingsWebview.class, next).setup().get();
        // The page loads that product's address into the WebView and shows the product's name as
        // the action bar title.
        assertEquals("https://example.com/products/citylane-commuter-helmet",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Citylane Commuter Helmet", page.getSupportActionBar().getTitle());
    }

    @Test
    public void sideMenuOpensAndClosesOnTapAndBack() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SlidingMenu is the first child of the content view, so it wraps the whole layout.
        SlidingMenu menu = (SlidingMenu) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        View icon = home.findViewById(R.id.main_menu);
        // The menu icon sits at the window's left edge while the menu is closed; it moves right
        // when the content slides aside.
        assertEquals(0, left(icon));
        icon.performClick();
        assertTrue(menu.isMenuShowing());
        assertTrue("the content slid aside", left(icon) > 0);

        View decor = home.getWindow().getDecorView();
        // A tap five pixels from the right edge at mid-height lands on the slid-aside content and
        // closes the menu.
        tap(home, decor.getWidth() - 5, decor.getHeight() / 2);
        assertFalse(menu.isMenuShowing());
        assertEquals(0, left(icon));

        icon.performClick();
        // Back is sent as a full down and up pair; isFinishing staying false shows the key was
        // used to close the menu and not the screen.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(menu.isMenuShowing());
        assertFalse("Back only closed the menu", home.isFinishing());
    }

    private static void assertMarked(Activity screen, int own) {
        // The selected colour is read from resources each time so it matches the theme the screen
        // uses.
        int selected = screen.getColor(R.color.selected);
        for (int id : BAR) {
            View button = screen.findViewById(id);
            // A button counts as marked only if its background is a plain ColorDrawable of exactly
            // that colour; any other background counts as unmarked.
            boolean marked = button.getBackground() instanceof ColorDrawable
                    && ((ColorDrawable) button.getBackground()).getColor() == selected;
            // The message names the screen and the button's content description, so a failure
            // shows which mark is wrong.
            assertEquals(screen.getClass().getSimpleName() + " marks " + button.getContentDescription(), id == own, marked);
        }
    }

    private static String text(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a position not laid out, so callers
        // must lay it out first or this throws.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static int left(View view) {
        int[] at = new int[2];
        // Window coordinates are used, so sliding the content changes the result even though the
        // icon's own layout does not change.
        view.getLocationInWindow(at);
        return at[0];
    }

    private static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart with no meta state, act as one tap
        // dispatched through the activity.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Measures at the decor view's current size exactly, then lays it out, so a pending
        // RecyclerView layout happens now instead of on a later frame.
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
    }
}
