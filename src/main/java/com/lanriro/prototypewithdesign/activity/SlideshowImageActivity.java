/*
 * Pages full screen through the image list taken from ImagesActivity in a ViewPager, with one
 * Glide-loaded ImageView per page. It opens at the "position" extra and keeps the toolbar title
 * set to the name of the image shown. The delete item removes the current file from storage and
 * removes its entry through ImagesActivity. It then closes the screen when the list is empty, or
 * rebuilds the pager and retitles it.
 */
package com.lanriro.prototypewithdesign.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.model.Contact;
import com.lanriro.prototypewithdesign.service.AssistiveService;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows ImagesActivity's images full screen, one at a time, from the "position" extra; delete
 * removes the shown one.
 */
public class SlideshowImageActivity extends AppCompatActivity {

    private ArrayList<Contact> images;
    private ViewPager viewPager;

    /**
     * The adapter reads the images field, so it can only be attached once onCreate has set that
     * field.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new ImageView, added to the container and returned as its own key,
            // which isViewFromObject compares by identity.
            ImageView imageView = new ImageView(SlideshowImageActivity.this);
            Glide.with(SlideshowImageActivity.this).load(images.get(position).getAddress()).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // POSITION_NONE marks every page as gone on notifyDataSetChanged. After a delete the pager
        // therefore rebuilds all pages instead of keeping views at positions that have shifted.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    };

    private void deleteShownImage() {
        // The index is taken before removal. For example, with three images and page 1 shown, file
        // 1 is deleted and entry 1 is removed.
        int index = viewPager.getCurrentItem();
        new File(images.get(index).getAddress()).delete();
        ImagesActivity.getInstance().removeImage(index);
        // With no image left there is nothing to page through, so the screen closes instead of
        // refreshing an empty pager.
        if (images.isEmpty()) {
            finish();
            return;
        }
        pagerAdapter.notifyDataSetChanged();
        // The current item is read again after the refresh because it can differ from the deleted
        // index.
        setTitle(images.get(viewPager.getCurrentItem()).getName());
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow_image);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        images = ImagesActivity.getInstance().getImages();
        // The position defaults to 0 when the extra is absent.
        int position = getIntent().getIntExtra("position", 0);
        viewPager = findViewById(R.id.image_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setTitle(images.get(position).getName());
            }
        });
        // Passing false skips the scroll animation. The title is also set directly, because
        // onPageSelected may not fire when the start position is already the current item, such as
        // 0.
        viewPager.setCurrentItem(position, false);
        setTitle(images.get(position).getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_slideshow, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            deleteShownImage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AssistiveService.floatingView != null) {
            AssistiveService.floatingView.setAlpha(0f);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (AssistiveService.floatingView != null) {
            AssistiveService.floatingView.setAlpha(0.85f);
        }
    }
}
