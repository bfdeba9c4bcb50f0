/*
 * Shows a three-column grid of device photos chosen by a text command such as "today", "last
 * week", "all" or a weekday name. The command comes from the intent or the options menu.
 * filterByCommand empties the shared images list, runs one MediaStore query through
 * loadImagesOnDate or loadImagesSince and puts the result back into images. Each photo is stored
 * in a Contact: the file path in address, DATE_TAKEN in milliseconds as text in phone, and the
 * display name in name. The running instance is published through a static field so getImages and
 * removeImage can reach it from outside.
 */
package com.lanriro.prototypewithdesign.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.adapter.ImageAdapter;
import com.lanriro.prototypewithdesign.model.Contact;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ImagesActivity extends AppCompatActivity {

    /**
     * Set in onStart and returned by getInstance.
     */
    private static ImagesActivity instance = null;
    private Menu menu;
    private ImageAdapter imageAdapter;
    /**
     * The list that is handed to the adapter; filterByCommand replaces it with a new list.
     */
    private ArrayList<Contact> images;
    private RecyclerView recyclerView;
    private String className = getClass().getSimpleName();
    /**
     * Shared by filterByCommand and formatCalendar, which formats whatever date it currently
     * holds.
     */
    private Calendar calendar = null;


    private String formatTimestamp(Long timestamp) {
        // Formats in the default time zone, so a date here is the local calendar day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(timestamp));
    }

    /**
     * Returns images whose DATE_TAKEN lies within [now - timeDifference, now - endDifference], both
     * ends inclusive. Images dated later than that are excluded.
     */
    private ArrayList<Contact> loadImagesSince(long timeDifference, long endDifference) {

        ArrayList<Contact> tempArray = new ArrayList<>();

        long today = System.currentTimeMillis();
        // For "last week", timeDifference is 1,209,600,000 ms and endDifference is 604,800,000 ms,
        // so the window is 14 to 7 days back. For "all", timeDifference is the current time, which
        // makes targetDay about zero.
        long targetDay = today - timeDifference;
        String[] projection =
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DISPLAY_NAME};
        // Fetches every image sorted by DATE_TAKEN, newest first; the range is applied in memory
        // below.
        Cursor cursor = this.getApplicationContext().getContentResolver().query(MediaStore.Images
                        .Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        try {
            // On an empty result moveToFirst returns false and the following getLong throws; the
            // catch turns that into an empty list.
            cursor.moveToFirst();
            do {
                long dateTaken = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));

                if (dateTaken >= targetDay && dateTaken <= today - endDifference) {
                    Contact imageModel = new Contact();
                    imageModel.setAddress(cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    imageModel.setPhone(cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)) + "");
                    imageModel.setName(cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)) + "");
                    tempArray.add(imageModel);
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        Log.d("jdoe", String.valueOf(tempArray.size()));
        return tempArray;

    }

    private void filterByCommand(String command) {

        // Each call starts from the current date.
        calendar = Calendar.getInstance();
        // Empties the list that the current adapter holds, so the grid clears even if no new list
        // is loaded.
        if (images.size() > 0)
            images.clear();

        // A null or empty command leaves images empty.
        if (!TextUtils.isEmpty(command)) {
            command = command.toLowerCase();
            ArrayList<Contact> images = null;
            long timeDifference = 0;
            long monthDay = 0;
            // 86,400,000 ms fits in an int. The products below are long because aDay is long.
            long aDay = 24 * 60 * 60 * 1000;

            switch (command) {
                case "yesterday":
                    // Yesterday is matched by calendar date, not by a rolling 24-hour window.
                    calendar.add(Calendar.DATE     , -1);
                    images = loadImagesOnDate(formatCalendar("yyyy-MM-dd"));
                    break;
                case "today":
                    images = loadImagesOnDate(formatCalendar("yyyy-MM-dd"));
                    break;
                case "this week":
                    timeDifference = 7 * aDay;
                    images = loadImagesSince(timeDifference, 0);
                    break;
                case "last week":
                    timeDifference = 14 * aDay;
                    // The week before this one: from 14 up to 7 days back.
                    images = loadImagesSince(timeDifference, timeDifference / 2);
                    break;
                case "this month":
                    monthDay = 30 * aDay;
                    timeDifference = monthDay;
                    images = loadImagesSince(timeDifference, 0);
                    break;
                case "last month":
                    monthDay = 30 * aDay;
                    timeDifference = 2 * monthDay;
                    images = loadImagesSince(timeDifference, monthDay);
                    break;

                case "all":
                    images = loadImagesSince(System.currentTimeMillis(), 0);
                    break;
                default:
                    // The command names a weekday: step back to its most recent occurrence
                    for (int i = 1; (i <= 7); i++) {
                        // The loop steps back at most seven days, so today's own weekday name
                        // matches a week back and an unknown command ends seven days back.
                        // Weekday names come from the default locale.
                        calendar.add(Calendar.DATE, -1);
                        if (formatCalendar("EEEE").equalsIgnoreCase(command))
                            break;
                    }
                    // For example, "monday" on a Wednesday stops at i = 2, so the photos loaded
                    // are from two days back.
                    images = loadImagesOnDate(formatCalendar("yyyy-MM-dd"));
                    break;
            }
            this.images = images;
        }
    }

    private String formatCalendar(String sdf){
        // A new formatter is built for each call from the given pattern.
        return new SimpleDateFormat(sdf).format(calendar.getTime());
    }

    private ArrayList<Contact> loadImagesOnDate(String reqDate) {

        ArrayList<Contact> tempArray = new ArrayList<>();

        String[] projection =
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
                        MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = this.getApplicationContext().getContentResolver().query(MediaStore.Images
                        .Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");
        try {
            assert cursor != null;
            // moveToNext starts before the first row, so an empty cursor adds nothing; a null
            // cursor throws and the outer catch handles it.
            while (cursor.moveToNext()) {
                Long dateTaken;
                try {
                    // DATE_TAKEN is read as text. A null value makes Long.valueOf throw
                    // NumberFormatException, and that row is skipped.
                    dateTaken = Long.valueOf(cursor.getString(cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)));
                    Log.d("jdoe", String.valueOf(dateTaken));
                    String takenDate = formatTimestamp(dateTaken);
                    // Matches the photo's local yyyy-MM-dd day against the requested day.
                    if (takenDate.equalsIgnoreCase(reqDate)) {
                        Contact imageModel = new Contact();
                        imageModel.setAddress(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                        imageModel.setName(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)) + "");
                        imageModel.setPhone(cursor.getString(cursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)) + "");
                        tempArray.add(imageModel);
                    }
                } catch (NumberFormatException ex) {

                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("jdoe", String.valueOf(tempArray.size()));
        return tempArray;

    }

    public static ImagesActivity getInstance() {
        return instance;
    }


    /**
     * position must be a valid index. The adapter was built on this same list, so
     * notifyDataSetChanged shows the removal.
     */
    public void removeImage(int position) {
        images.remove(position);
        imageAdapter.notifyDataSetChanged();
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public ArrayList<Contact> getImages() {
        return images;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.recycler_view_image);
        // The command may be missing; then filterByCommand leaves the list empty.
        String command = getIntent().getStringExtra("listImageByCommand");
        calendar = Calendar.getInstance();
        images = new ArrayList<>();

        try {
            GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(),
                    3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            filterByCommand(command);
            // Built after filterByCommand so it wraps the list that filterByCommand assigned.
            imageAdapter = new ImageAdapter(ImagesActivity.this, images);
            // At start-up the adapter is attached only when photos were found; showImagesByCommand
            // attaches it in every case.
            if (images.size() > 0) {
                recyclerView.setAdapter(imageAdapter);
            }
        } catch (Exception e) {
            Log.d("Gallery Error", e.getMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * A new adapter is needed because filterByCommand replaces the images list. Always reports the
     * menu item as handled.
     */
    private boolean showImagesByCommand(String command) {
        filterByCommand(command);
        imageAdapter = new ImageAdapter(ImagesActivity.this, images);
        recyclerView.setAdapter(imageAdapter);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each menu item maps to an English command; the weekday items go through the default
        // branch of filterByCommand.
        switch (id) {
            case R.id.action_aaj:
                return showImagesByCommand("today");
            case R.id.action_badha:
                return showImagesByCommand("all");
            case R.id.action_gaikal:
                return showImagesByCommand("yesterday");
            case R.id.action_ravivar:
                return showImagesByCommand("sunday");
            case R.id.action_sukrvar:
                return showImagesByCommand("friday");
            case R.id.action_guruvar:
                return showImagesByCommand("thursday");
            case R.id.action_somvar:
                return showImagesByCommand("monday");
            case R.id.action_mangalvar:
                return showImagesByCommand("tuesday");
            case R.id.action_shanivar:
                return showImagesByCommand("saturday");
            case R.id.action_budhvar:
                return showImagesByCommand("wednesday");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Publishes this activity through getInstance once it starts.
        instance = ImagesActivity.this;
    }
}
