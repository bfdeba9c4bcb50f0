/*
 * Reads the device's music from MediaStore once in onCreate, lists it through SongAdapter and
 * plays a tapped song with a single MediaPlayer. play() releases any previous player before
 * creating the next, so only one song plays at a time. onStop releases the player too, so music
 * stops when the screen leaves view. Back and up navigation both close the screen with a slide
 * transition.
 */
package com.lanriro.prototypewithdesign.activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.adapter.SongAdapter;
import com.lanriro.prototypewithdesign.model.Song;
import com.lanriro.prototypewithdesign.service.AssistiveService;

import java.util.ArrayList;

/**
 * Lists the device's songs; a tap plays one and marks its row.
 */
public class MusicScreen extends AppCompatActivity {

    private ArrayList<Song> songs = new ArrayList<>();
    private SongAdapter songAdapter;
    private MediaPlayer player;

    private void loadSongs() {
        // Only rows whose IS_MUSIC is non-zero are read, sorted by title. The projection order
        // makes column 0 the id, 1 the title and 2 the artist, which the loop reads by index.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        // query can return null; the list then stays empty and the screen shows no songs.
        if (cursor == null)
            return;
        while (cursor.moveToNext()) {
            songs.add(new Song(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
        }
        cursor.close();
    }

    private void play(int position) {
        stopPlayer();
        // The content URI is the media collection URI with the song id appended.
        // MediaPlayer.create returns null when the source cannot be prepared; start is then
        // skipped, but the row is still marked selected.
        player = MediaPlayer.create(this, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songs.get(position).getId()));
        if (player != null)
            player.start();
        songAdapter.setSelectedPosition(position);
    }

    private void stopPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed finishes the screen with the slide transition, and the superclass result
        // is returned as is.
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
        setContentView(R.layout.activity_music_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        loadSongs();
        songAdapter = new SongAdapter(this, songs);
        ListView songList = findViewById(R.id.song_list);
        songList.setAdapter(songAdapter);
        songList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                play(position);
            }
        });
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
        // Releasing the player here rather than in onDestroy stops playback as soon as the screen
        // is hidden.
        stopPlayer();
        if (AssistiveService.floatingView != null) {
            AssistiveService.floatingView.setAlpha(0.85f);
        }
    }
}
