/*
 * Static helpers used across the app: builders for the assistant server's request URLs, all
 * prefixed with the mutable serverUrl, toggles of the keep-screen-on flag for an Activity context,
 * and normalization of Gujarati numbers to ASCII digits. Text values are URL-encoded as UTF-8 form
 * data, while coordinates are appended as plain double text.
 */
package com.lanriro.prototypewithdesign.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.view.WindowManager;

import com.google.android.gms.maps.model.LatLng;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AppUtils {

    /** SharedPreferences file of the app's settings (isTTS, user_query). */
    public static final String prefName = "settings";
    /** SharedPreferences file that holds the user's "id". */
    public static final String regKey = "registration";
    /** Base URL of the assistant server; runs and tests point it at the stand-in server of stubs/. */
    public static String serverUrl = "http://localhost:8080/";

    /**
     * Index i holds the word for i + 1, which convertNumberWordsToDigits relies on when it writes
     * the replacement.
     */
    private static final String[] numberWords = {"એક", "બે", "ત્રણ", "ચાર", "પાંચ", "છ", "સાત", "આઠ", "નવ", "દસ"};

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // A JVM must support UTF-8, so this is reached only if that guarantee is broken.
            throw new IllegalStateException(e);
        }
    }

    public static String buildResultUrl(String text, String userId) {
        return serverUrl + "result?text=" + encode(text) + "&user_id=" + encode(userId);
    }

    public static String buildTranslateUrl(String from, String to, String text) {
        return serverUrl + "translate?sl=" + encode(from) + "&tl=" + encode(to) + "&q=" + encode(text);
    }

    public static String buildKnowledgeSearchUrl(String query) {
        return serverUrl + "kgsearch?query=" + encode(query);
    }

    public static String buildNearbySearchUrl(String keyword, double longitude, double latitude) {
        // The parameters take longitude first but the query writes latitude first; for example
        // (72.58, 23.03) gives location=23.03,72.58.
        return serverUrl + "nearbysearch?keyword=" + encode(keyword) + "&location=" + latitude + "," + longitude;
    }

    public static String buildDirectionsUrl(LatLng origin, LatLng destination) {
        return serverUrl + "directions?origin=" + origin.latitude + "," + origin.longitude
                + "&destination=" + destination.latitude + "," + destination.longitude;
    }

    public static String buildWeatherUrlForLocation(Location location) {
        return serverUrl + "weather?lat=" + location.getLatitude() + "&lon=" + location.getLongitude();
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static void keepScreenOn(Context context) {
        // Non-Activity contexts are ignored without error, because only a window can carry the
        // flag.
        if (context instanceof Activity)
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearKeepScreenOn(Context context) {
        if (context instanceof Activity)
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /** Gujarati digits ૦-૯ to 0-9. */
    public static String toEnglishDigits(String text) {
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            // The Gujarati digits are one contiguous run of characters, so the offset from ૦ is
            // the digit value; for example ૫ becomes 5, and all other characters are left
            // unchanged.
            if (c >= '૦' && c <= '૯')
                builder.setCharAt(i, (char) ('0' + c - '૦'));
        }
        return builder.toString();
    }

    /** The number words one to ten to digits, whole words only (છ stays in છે). */
    public static String convertNumberWordsToDigits(String text) {
        for (int i = 0; i < numberWords.length; i++) {
            // The lookbehind and lookahead reject a letter or combining mark on either side.
            // Gujarati vowel signs are marks, so છ followed by a vowel sign is left alone. Each
            // word is used as regex text unquoted, which works because none holds a metacharacter.
            text = text.replaceAll("(?<![\\p{L}\\p{M}])" + numberWords[i] + "(?![\\p{L}\\p{M}])", String.valueOf(i + 1));
        }
        return text;
    }
}
