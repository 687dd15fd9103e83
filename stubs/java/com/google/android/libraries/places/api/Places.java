// Stand-in for com.google.android.libraries.places.api.Places of the Places SDK, which is not
// served here. Only the members the app calls. The client it creates searches the place list
// shipped in stubs/resources/places.csv instead of the Places service.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private static String apiKey;

    private Places() {
    }

    /**
     * The key is only kept; the stand-in needs none.
     */
    public static void initialize(Context context, String apiKey) {
        Places.apiKey = apiKey;
    }

    /**
     * As with the real SDK, initialize must have been called first.
     */
    public static PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlaceListClient();
    }
}
