/*
 * Starts the app from a launcher intent under Robolectric with native graphics, follows the splash
 * screen's hand-off to the home screen, then waits in turn for the category tabs, the first tab's
 * channel list and that list's first thumbnail. It prints what it finds, draws the whole window
 * into a bitmap and writes it as a PNG file. At least one tab is the only asserted result.
 */
package com.bravevan.roku.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bravevan.roku.remote.activities.SplashActivity;
import com.bravevan.roku.remote.models.MainModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The start: runs the app as the launcher would, on Robolectric as its host, against the store
 * and device stand-ins. Prints the home screen and saves a picture of it to target/home.png.
 * Run with: mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // StandIns is started and set to report Wi-Fi on before any activity exists; its store URL
        // and device UDP port are printed for reference.
        StandIns.start();
        StandIns.wifi(true);
        System.out.println("store stand-in: " + StandIns.store.baseUrl()
                + ", device stand-in: udp " + StandIns.device.udpPort());

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper's clock by three seconds, so tasks the splash screen posted
        // within that time run, including the one that starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Robolectric only records started activities, so the splash screen's intent is replayed
        // by hand into MainActivity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        final MainActivity home = controller.get();
        final TabLayout tabs = home.findViewById(R.id.htab_tabs);
        StandIns.waitFor("the categories", () -> tabs.getTabCount() > 0);

        StringBuilder screen = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(i == 0 ? " " : " | ").append(tabs.getTabAt(i).getText());
        }
        final RecyclerView grid = home.findViewById(R.id.recycler_main);
        StandIns.waitFor("the first tab's channels", () -> grid.getAdapter() != null);
        // The adapter has no getter for its list, so its private field named data is read by
        // reflection; renaming that field breaks this test only at run time.
        Field data = grid.getAdapter().getClass().getDeclaredField("data");
        data.setAccessible(true);
        screen.append("\nFirst tab's channels:");
        for (Object model : (List<?>) data.get(grid.getAdapter())) {
            screen.append("\n  ").append(((MainModel) model).getName());
        }
        System.out.println(screen);

        // Position 0 has no view until laid out and its image arrives later, so this polls for
        // both before taking the picture.
        StandIns.waitFor("the first thumbnail", () -> {
            View card = grid.getLayoutManager().findViewByPosition(0);
            return card != null && ((ImageView) card.findViewById(R.id.thumbnail)).getDrawable() != null;
        });
        View decor = home.getWindow().getDecorView();
        // The bitmap takes the decor view's current size; with native graphics mode, draw fills it
        // with real pixels.
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
        assertTrue(tabs.getTabCount() > 0);
    }
}
