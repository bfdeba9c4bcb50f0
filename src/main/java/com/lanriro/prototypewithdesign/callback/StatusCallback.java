/*
 * Receives each response of a RequestBuilder chain with its step number, or the Volley error.
 */
package com.lanriro.prototypewithdesign.callback;

import com.android.volley.VolleyError;

public interface StatusCallback {
    void onError(VolleyError error);

    void onResponse(String response, int step);
}
