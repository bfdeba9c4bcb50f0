package com.lanriro.prototypewithdesign.callback;

import com.android.volley.VolleyError;

/**
 * onCancel is called when the request is built, onFailure receives the response body and
 * onSuccess the Volley error.
 */
public interface ActionCallback {
    void onCancel();

    void onSuccess(VolleyError error);

    void onFailure(String response);
}
