package com.lanriro.prototypewithdesign.callback;

import android.location.Location;

/**
 * status is 1 when a location was found.
 */
public interface LocationCallback {
    void onLocation(Location location, int status);
}
