/*
 * Shows the image URLs passed by the launching intent as full-screen pages you swipe through,
 * opening on the requested page. onCreate fills the images field before creating the adapter, and
 * the inner adapter reads that field for both its page count and each page's URL. Each page is a
 * new ImageView that Glide loads into; it is added to the pager when created and removed when the
 * pager drops it.
 */
package com.bravevan.roku.remote.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravevan.roku.remote.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Full-screen pager of a channel's screenshots. Extras: "ImageArray" (the image URLs) and
 * "Position" (the page to start on).
 */
public class FullImageActivity extends AppCompatActivity {

    /**
     * Shared with the inner adapter; set once in onCreate before the pager gets its adapter.
     */
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);

        images = getIntent().getStringArrayListExtra("ImageArray");
        int position = getIntent().getIntExtra("Position", 0);

        ViewPager pager = findViewById(R.id.full_pager);
        pager.setAdapter(new ImagePagerAdapter());
        // false jumps straight to the page with no scroll animation; ViewPager clamps an index
        // past the last page to the last one.
        pager.setCurrentItem(position, false);
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the ImageView itself, so the key and
            // the view are compared by identity.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(FullImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // If the URL fails to load, the page shows the dummy drawable instead.
            Glide.with(FullImageActivity.this).load(images.get(position)).error(R.drawable.dummy).into(imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the ImageView that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }
}
