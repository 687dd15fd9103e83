// Stand-in for com.google.android.gms.maps.model.LatLngBounds of the Maps SDK
// (play-services-maps), which is not served here. Only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A rectangle given by its south-west and north-east corners.
 */
public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
