/*
 * Runs Android's platform SpeechRecognizer for Gujarati (gu-IN), with one of three listener
 * classes picked by a request type. start rebuilds the recognizer and intent when either is
 * missing or the type changes, then starts listening and keeps the screen on. Results go to
 * whichever listener configure attached. stop ends the current capture, and release destroys the
 * recognizer so the next start rebuilds it.
 */
package com.lanriro.prototypewithdesign.recognition;

import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.lanriro.prototypewithdesign.speech.ContactVoiceListener;
import com.lanriro.prototypewithdesign.speech.OfflineListener;
import com.lanriro.prototypewithdesign.speech.WebSearchListener;
import com.lanriro.prototypewithdesign.utils.AppUtils;

public class OnlineRecognizer {

    private SpeechRecognizer recognizer = null;
    private Context context = null;
    private Intent intent = null;

    private String logTag = "OnlineRecognition";
    private OfflineListener primaryListener = null;
    private ContactVoiceListener secondaryListener = null;
    private WebSearchListener tertiaryListener = null;
    /**
     * Remembers the type the current recognizer was built for; 0 matches none of the listener
     * types.
     */
    private int requestType = 0;

    /**
     * Method used to Stop Speech Recognition
     */
    public void stop() {
        // stopListening ends audio capture; any result still goes to the attached listener.
        if (recognizer != null && intent != null)
            recognizer.stopListening();
    }

    public OnlineRecognizer(Context ctx) {
        context = ctx;
    }

    /**
     * Method to Start Speech Recognition
     */
    public void start(int typeOfRequest) {
        // For example, start(1) followed by start(2) destroys the first recognizer and attaches a
        // ContactVoiceListener, while a second start(2) reuses the existing one.
        if (recognizer == null || intent == null || typeOfRequest != requestType) {
            // A new request type gets a new recognizer with only its own listener.
            release();
            requestType = typeOfRequest;
            setPrimaryListener(null);
            setSecondaryListener(null);
            setTertiaryListener(null);
            // Only 1, 2 and 3 pick a listener; any other type builds a recognizer with none
            // attached.
            if (typeOfRequest == 1) {
                setPrimaryListener(new OfflineListener(context));
            }
            if (typeOfRequest == 2) {
                setSecondaryListener(new ContactVoiceListener(context));
            }
            if (typeOfRequest == 3) {
                setTertiaryListener(new WebSearchListener(context));
            }
            configure("gu-IN");
        }
        // If startListening throws, the method returns before keeping the screen on.
        try {
            if (recognizer != null && intent != null)
                recognizer.startListening(intent);
        } catch (Exception e) {
            return;
        }
        AppUtils.keepScreenOn(context);
    }

    public void setSecondaryListener(ContactVoiceListener listener) {
        this.secondaryListener = listener;
    }


    public void setPrimaryListener(OfflineListener listener) {
        this.primaryListener = listener;
    }

    public void setTertiaryListener(WebSearchListener listener) {
        this.tertiaryListener = listener;
    }

    /**
     * Creates a new recognizer without destroying the old one, so start calls release first.
     * setRecognitionListener replaces the previous listener, so if several were set the tertiary
     * one wins.
     */
    public void configure(String language) {
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        if (getPrimaryListener() != null)
            recognizer.setRecognitionListener(getPrimaryListener());

        if (getSecondaryListener() != null)
            recognizer.setRecognitionListener(getSecondaryListener());

        if (getTertiaryListener() != null)
            recognizer.setRecognitionListener(getTertiaryListener());

        // Free-form model, one result, and silence windows of 7000 ms for complete input and 6000
        // ms for possibly complete input.
        intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS, 7000);
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS, 6000);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

    }

    /**
     * Method to release Recognition Object
     */
    public void release() {
        // Clearing the field makes the next start rebuild; intent is kept.
        if (recognizer != null) recognizer.destroy();
        recognizer = null;
    }


    public OfflineListener getPrimaryListener() {
        return primaryListener;
    }

    public ContactVoiceListener getSecondaryListener() {
        return secondaryListener;
    }

    public WebSearchListener getTertiaryListener() {
        return tertiaryListener;
    }
}
