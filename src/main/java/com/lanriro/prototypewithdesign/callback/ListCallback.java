/*
 * Delivers a list of strings to its caller together with an integer count.
 */
package com.lanriro.prototypewithdesign.callback;

import java.util.ArrayList;

public interface ListCallback {
    void onListReady(ArrayList<String> list, int count);
}
