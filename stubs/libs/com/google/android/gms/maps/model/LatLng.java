// Stand-in for play-services-maps LatLng (not served), as returned by the Places stand-in.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude, longitude;

    public LatLng(double latitude, double longitude) {
        // Values are stored as given, while the Maps class clamps latitude to -90..90 and wraps
        // longitude into -180..180.
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
