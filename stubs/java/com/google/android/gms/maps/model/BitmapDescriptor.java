// Stand-in for the Google Maps SDK's BitmapDescriptor: just holds a marker hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    public final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
