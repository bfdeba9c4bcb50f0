/*
 * Shows one switch that stores the text-to-speech preference under "isTTS" in the app's private
 * preferences; the switch is on when no value is stored yet. While the screen is visible, it hides
 * the floating view held by AssistiveService by making it fully transparent, and it restores that
 * view when the screen stops. Leaving by back or by the up arrow plays a slide-out animation.
 */
package com.lanriro.prototypewithdesign.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.service.AssistiveService;
import com.lanriro.prototypewithdesign.utils.AppUtils;

public class ThemeActivity extends AppCompatActivity {

    private Switch ttsSwitch;

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_theme);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        SharedPreferences sharedPreferences = getSharedPreferences(AppUtils.prefName, MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        boolean isTTS = sharedPreferences.getBoolean("isTTS", true);

        ttsSwitch = findViewById(R.id.is_tts_on_off);
        ttsSwitch.setChecked(isTTS);
        ttsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes the switch state on every change. apply() saves in the background without
                // blocking the UI thread.
                if (isChecked){
                    prefsEditor.putBoolean("isTTS", true);
                }else {
                    prefsEditor.putBoolean("isTTS", false);
                }
                prefsEditor.apply();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AssistiveService.floatingView != null) {
            // Alpha 0 hides the view but leaves it attached; onStop sets the alpha back to 0.85.
            AssistiveService.floatingView.setAlpha(0.00f);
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
