/*
 * Shows a screen with a toolbar whose up arrow acts like the back button and plays a custom slide
 * animation on exit. While the screen is visible it sets the service's shared floating view to
 * fully transparent.
 */
package com.lanriro.prototypewithdesign.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.service.AssistiveService;

public class About_us extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        // Routing up through onBackPressed gives the up arrow the same exit animation as the back
        // button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed(), so this animation replaces the default one for this
        // exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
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
            // Sets the view back to 85% opacity once this screen is no longer visible.
            AssistiveService.floatingView.setAlpha(0.85f);
        }
    }
}
