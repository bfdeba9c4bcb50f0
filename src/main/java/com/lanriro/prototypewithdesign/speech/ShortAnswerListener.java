/*
 * Turns one Android speech-recognition pass into a single answer string that subclasses receive
 * through onHeard, called from onResults with the first trimmed result or an empty string. End of
 * speech and errors both swap the mic image to an end frame and, 1150 ms later, back to the idle
 * one. Results and errors also clear the keep-screen-on flag.
 */
package com.lanriro.prototypewithdesign.speech;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;

import com.lanriro.prototypewithdesign.R;
import com.lanriro.prototypewithdesign.imageloader.ImageLoader;
import com.lanriro.prototypewithdesign.utils.AppUtils;

import java.util.ArrayList;

/**
 * A listener for one short spoken answer: the mic images follow the speech as in OfflineListener,
 * and onHeard gets what was heard.
 */
abstract class ShortAnswerListener implements RecognitionListener {

    protected Context context;

    ShortAnswerListener(Context context) {
        this.context = context;
    }

    abstract void onHeard(String text);

    private void showEndOfSpeech() {
        ImageLoader.loadImage(context, R.drawable.end_make_mic);
        // new Handler() binds to the looper of the calling thread, so this must run on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ImageLoader.loadImage(context, R.drawable.gif_mic_stady);
            }
        }, 1150);
    }

    @Override
    public void onResults(Bundle results) {
        AppUtils.clearKeepScreenOn(context);
        ArrayList<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        // Only the top-ranked hypothesis is used; a missing or empty list gives "", so onHeard
        // never gets null.
        onHeard(heard == null || heard.isEmpty() ? "" : heard.get(0).trim());
    }

    @Override
    public void onEndOfSpeech() {
        showEndOfSpeech();
    }

    /**
     * onHeard is not called here, so a subclass gets no answer when recognition fails; only the
     * screen flag and mic image are reset.
     */
    @Override
    public void onError(int error) {
        AppUtils.clearKeepScreenOn(context);
        showEndOfSpeech();
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
