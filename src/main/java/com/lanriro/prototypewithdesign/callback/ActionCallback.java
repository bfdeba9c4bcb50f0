package com.lanriro.prototypewithdesign.callback;

import com.android.volley.VolleyError;

/**
 * onStart is called when the request is built, onResponse receives the response body and
 * onError the Volley error.
 */
public interface ActionCallback {
    void onStart();

    void onError(VolleyError error);

    void onResponse(String response);
}
