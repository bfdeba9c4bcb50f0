package com.lanriro.prototypewithdesign.callback;

import com.android.volley.VolleyError;

public interface StatusCallback {
    void onResult(VolleyError error);

    void onStatus(String result, int status);
}
