/*
 * Runs the assistant's chat screen and owns the chat and speech objects that other classes reach
 * through its static fields. onCreate builds the RecyclerView with its adapter and layout manager,
 * creates the TextSpeaker, builds the offline recognizer and starts its setup, and wires the mic
 * image to listen(). On a fresh start it also asks for any runtime permissions not yet granted.
 * Each tap on the mic checks the active network to pick a recognizer, and onDestroy releases both
 * recognizers and shuts the speaker down.
 */
package com.lanriro.prototypewithdesign.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.adapter.MessageAdapter;
import com.lanriro.prototypewithdesign.model.ItemModel;
import com.lanriro.prototypewithdesign.recognition.OfflineRecognizer;
import com.lanriro.prototypewithdesign.recognition.OnlineRecognizer;
import com.lanriro.prototypewithdesign.service.AssistiveService;
import com.lanriro.prototypewithdesign.speech.TextSpeaker;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat with the assistant. A tap on the mic listens online through OnlineRecognizer, or
 * offline through OfflineRecognizer when there is no network.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static so that classes such as DirectionsParser and ContactVoiceListener can post answers
     * without holding the activity; these are set in onCreate, so they stay null until the first
     * onCreate runs.
     */
    public static TextSpeaker textSpeaker;
    public static MessageAdapter chatAdapter;
    public static LinearLayoutManager chatLayoutManager;

    /**
     * These are asked for together on a fresh start, and only the ones not yet granted go into the
     * request.
     */
    private static final String[] permissions = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private OnlineRecognizer onlineRecognizer;
    private OfflineRecognizer offlineRecognizer;

    private void listen() {
        // getActiveNetworkInfo returns null when no network is active, and a network can also be
        // present but not connected; either case sends the tap to the offline recognizer.
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            // The online recognizer is built on the first online tap and reused for later taps,
            // which is why onDestroy releases it only if it was ever created.
            if (onlineRecognizer == null)
                onlineRecognizer = new OnlineRecognizer(this);
            onlineRecognizer.start(1);
        } else {
            offlineRecognizer.startListening();
        }
    }

    private void requestMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        // Request code 1 is used; when everything is already granted, no request is made and no
        // dialog appears.
        if (!missing.isEmpty())
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RecyclerView chatView = findViewById(R.id.chat_recycler_view);
        chatLayoutManager = new LinearLayoutManager(this);
        chatView.setLayoutManager(chatLayoutManager);
        chatAdapter = new MessageAdapter(this, new ArrayList<ItemModel>());
        chatView.setAdapter(chatAdapter);
        textSpeaker = new TextSpeaker(this);

        // The offline recognizer is built and set up at creation even when a network is up, so it
        // is ready whenever listen() falls back to it.
        offlineRecognizer = new OfflineRecognizer(this);
        offlineRecognizer.startSetup();
        findViewById(R.id.mic_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listen();
            }
        });
        // savedInstanceState is non-null when the activity is recreated after a rotation or
        // process restart, so the permission request runs only on a fresh start.
        if (savedInstanceState == null)
            requestMissingPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item opens its screen and returns true; any other id is passed to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_about:
                startActivity(new Intent(this, About_us.class));
                return true;
            case R.id.action_theme:
                startActivity(new Intent(this, ThemeActivity.class));
                return true;
            case R.id.action_assistive:
                startActivity(new Intent(this, AssistiveTouch.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // floatingView is null unless AssistiveService is running. Alpha 0 hides the overlay while
        // this screen is visible, and onStop restores 0.85, the alpha the service gives the
        // button.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onlineRecognizer != null)
            onlineRecognizer.release();
        offlineRecognizer.release();
        textSpeaker.shutdown();
    }
}
