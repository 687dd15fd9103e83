// Stand-in for com.google.android.gms.location.LocationRequest of play-services-location, which is
// not served here. Only the members the app calls.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private LocationRequest() {
    }
}
