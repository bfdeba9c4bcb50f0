/*
 * Adds a tappable mic image as a window overlay when the service is created and removes it when
 * the service is destroyed. The view is published through the static floatingView so that
 * activities can hide it while they are shown. A tap opens MainActivity in a new task.
 */
package com.lanriro.prototypewithdesign.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.activity.MainActivity;

/**
 * While it runs, shows a floating mic button over other apps; a tap opens MainActivity.
 */
public class AssistiveService extends Service {

    /**
     * Non-null only while the overlay is attached. Activities set its alpha to 0 in onStart and
     * back to 0.85 in onStop.
     */
    public static View floatingView;
    private WindowManager windowManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        ImageView button = new ImageView(this);
        button.setImageResource(R.drawable.gif_mic_stady);
        button.setAlpha(0.85f);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A service has no activity task of its own, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                startActivity(new Intent(AssistiveService.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlays, and older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE lets key input go to the window behind, while the button still
        // receives taps.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The button is pinned to the top-start corner with no offset.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(button, params);
        floatingView = button;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        windowManager.removeView(floatingView);
        // Clearing the field makes the activities' null checks skip the view that was just
        // removed.
        floatingView = null;
    }
}
