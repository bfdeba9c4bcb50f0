/*
 * Queries the device's video media store for a time range chosen by the "listImageByCommand" extra
 * and shows the matches in a three-column grid. Each match goes into a Contact: the file path as
 * address, the capture time in epoch milliseconds as phone, and the display name as name. The two
 * query helpers share one pattern. getVideosSince keeps rows inside a millisecond window ending at
 * now, while getVideosOnDate keeps rows whose capture day equals a yyyy-MM-dd string. The activity
 * also publishes itself through a static instance set in onStart, which SlideshowVideoActivity
 * uses to read the same list.
 */
package com.lanriro.prototypewithdesign.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.adapter.VideoAdapter;
import com.lanriro.prototypewithdesign.model.Contact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class VideoActivity extends AppCompatActivity {

    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private String tag = "VideoActivity";
    private ArrayList<Contact> videos;
    /**
     * Starts at now and is moved back by the yesterday and weekday commands before it is
     * formatted.
     */
    private Calendar calendar;
    /**
     * Holds the last VideoActivity to reach onStart. It is never cleared here.
     */
    private static VideoActivity instance;

    private String formatDate(Long value) {
        // Formats in the default time zone, so a capture at 23:30 local time counts for that local
        // day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(value));
    }

    private String formatCalendarTime(String pattern){
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(calendar.getTime());
    }

    /**
     * Keeps videos taken between now - timeDifference and now - endDifference, both ends
     * inclusive. For last week that window runs from 1,209,600,000 ms ago to 604,800,000 ms ago,
     * that is, from 14 days ago to 7 days ago.
     */
    private ArrayList<Contact> getVideosSince(long timeDifference, long endDifference){
        ArrayList<Contact> videos = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        long startTime = currentTime - timeDifference;
        String[] filePathColumn = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DISPLAY_NAME};
        // Newest first, so the grid opens with the latest capture.
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";

        Cursor cursor = getApplicationContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                filePathColumn,
                null,
                null,sortOrder);
        try {
            // On an empty result, moveToFirst() leaves the cursor unpositioned, so getString
            // throws and the catch returns the empty list. A null cursor also ends in the catch,
            // and the finally block then skips close.
            cursor.moveToFirst();
            do {
                // A row whose DATE_TAKEN is null or not numeric throws here and ends the whole
                // scan, keeping only the rows matched before it.
                Long longDate = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)));
                if (longDate >= startTime && longDate <= currentTime - endDifference) {
                    Contact contact = new Contact();
                    contact.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    contact.setPhone("" + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)));
                    contact.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                    videos.add(contact);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return videos;
    }

    private ArrayList<Contact> getVideosOnDate(String requiredDate){
        ArrayList<Contact> videos = new ArrayList<>();

        String[] filePathColumn = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DISPLAY_NAME};
        // No sort order is given, so rows come in the provider's default order, and every video on
        // the device is scanned to find one day.
        Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,filePathColumn, null, null, null);
        try {
            cursor.moveToFirst();
            do {
                long longDate = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)));
                String currentImageDate = formatDate(longDate);
                if (currentImageDate.equalsIgnoreCase(requiredDate)) {
                    Contact contact = new Contact();
                    contact.setAddress(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    contact.setPhone("" + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN)));
                    contact.setName(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
                    videos.add(contact);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return videos;
    }

    /**
     * Returns null until a VideoActivity has reached onStart.
     */
    public static VideoActivity getInstance(){
        return instance;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public ArrayList<Contact> getVideos(){
        return this.videos;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.recycler_view_video);
        // The command is matched case-insensitively. An empty or missing command skips the switch
        // and leaves videos null when it is passed to the adapter.
        String listImageByCommand = getIntent().getStringExtra("listImageByCommand");
        calendar = Calendar.getInstance();
        try {
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            if (!TextUtils.isEmpty(listImageByCommand)) {
                switch (listImageByCommand.toLowerCase()) {
                    case "today":
                        videos = getVideosOnDate(formatCalendarTime("yyyy-MM-dd"));
                        break;
                    case "yesterday":
                        // Moves the calendar back one day, so the date formatted next is
                        // yesterday's.
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        videos = getVideosOnDate(formatCalendarTime("yyyy-MM-dd"));
                        break;
                    case "this week" :
                        // 7 days is 604,800,000 ms. This week means the last seven rolling days,
                        // not the days since the calendar week began.
                        videos = getVideosSince(7 * 24 * 60 * 60 * 1000L, 0);
                        break;
                    case "last week" :
                        videos = getVideosSince(7 * 24 * 60 * 60 * 1000L * 2, 7 * 24 * 60 * 60 * 1000L);
                        break;
                    case "this month" :
                        // Months are fixed at 30 days (2,592,000,000 ms), so last month means 60
                        // to 30 days ago.
                        videos = getVideosSince(30 * 24 * 60 * 60 * 1000L, 0);
                        break;
                    case "last month" :
                        videos = getVideosSince(30 * 24 * 60 * 60 * 1000L * 2, 30 * 24 * 60 * 60 * 1000L);
                        break;
                    case "all" :
                        // startTime becomes the gap between two clock reads, just past the epoch,
                        // so every video taken up to now is kept.
                        videos = getVideosSince(System.currentTimeMillis(), 0);
                        break;
                    default:
                        // Step back day by day until the requested weekday name is reached
                        for (int index = 1; index <= 7; index++) {
                            calendar.add(Calendar.DAY_OF_MONTH, -1);
                            String day = formatCalendarTime("EEEE");
                            if (day.equalsIgnoreCase(listImageByCommand)) {
                                break;
                            }
                        }
                        // Matching uses the weekday name in the default locale. Naming today's
                        // weekday goes back a full 7 days to last week's same day. A word that is
                        // not a weekday also ends 7 days back.
                        videos = getVideosOnDate(formatCalendarTime("yyyy-MM-dd"));
                        break;
                }
            }
            adapter = new VideoAdapter(VideoActivity.this, videos);
            if (adapter != null) {
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            // Any failure during setup is only logged. If it happens before setAdapter, the grid
            // is left without an adapter.
            Log.d("Gallery Error", e.getMessage());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setting the instance in onStart means it is set again each time this screen returns,
        // including after the slideshow closes.
        instance = this;
    }
}
