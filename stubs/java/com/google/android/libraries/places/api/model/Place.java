// Stand-in for com.google.android.libraries.places.api.model.Place of the Places SDK, which is not
// served here. Only the members the app calls; the public constructor is the stand-in's own, used
// by its client.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A fetched place: its id and position.
 */
public final class Place {
    /**
     * The fields a fetch can ask for; the stand-in always fills id and position.
     */
    public enum Field {
        ID,
        LAT_LNG,
        UTC_OFFSET
    }

    private final String id;
    private final LatLng latLng;

    public Place(String id, LatLng latLng) {
        this.id = id;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", latLng=" + latLng + "}";
    }
}
