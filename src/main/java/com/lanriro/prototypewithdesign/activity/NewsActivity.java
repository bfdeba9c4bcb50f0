/*
 * Loads the page named by the "link" intent extra in a WebView inside this screen, closes with a
 * slide transition on back or up, and hides AssistiveService's floating button while it is
 * visible.
 */
package com.lanriro.prototypewithdesign.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.service.AssistiveService;

/**
 * Shows the news page of the "link" extra.
 */
public class NewsActivity extends AppCompatActivity {

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super so the slide animation replaces the default one for this finish.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        WebView webView = findViewById(R.id.news_web_view);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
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
