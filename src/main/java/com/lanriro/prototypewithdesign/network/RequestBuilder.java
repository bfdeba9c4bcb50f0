/*
 * Holds a method and a URL and creates Volley StringRequests from them without queueing them. The
 * ActionCallback overload calls onStart at once and forwards the response or the error. The
 * StatusCallback overloads share a stored callback and a step counter, so the response handler
 * learns which request of the chain answered.
 */
package com.lanriro.prototypewithdesign.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanriro.prototypewithdesign.callback.ActionCallback;
import com.lanriro.prototypewithdesign.callback.StatusCallback;

/**
 * Builds Volley string requests for the method and URL set. A StatusCallback chain numbers its
 * requests: the first one built with the callback is step 0, each later build() the next step.
 */
public class RequestBuilder {

    private int method;
    private String url;
    private StatusCallback statusCallback;
    private int step;

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * Set this before each build; every request captures the method and URL at the moment it is
     * built.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public StringRequest build(final ActionCallback callback) {
        callback.onStart();
        return new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    public StringRequest build(StatusCallback callback) {
        statusCallback = callback;
        // Reset to -1 so that the pre-increment in build() makes this first request step 0.
        step = -1;
        return build();
    }

    /**
     * Relies on an earlier build(StatusCallback) to have stored the callback.
     */
    public StringRequest build() {
        // The callback and step are copied into finals at build time, so later builds don't change
        // what an earlier request reports; three builds report steps 0, 1 and 2.
        final StatusCallback callback = statusCallback;
        final int current = ++step;
        return new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response, current);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(error);
            }
        });
    }
}
