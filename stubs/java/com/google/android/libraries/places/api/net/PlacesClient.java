// Stand-in for com.google.android.libraries.places.api.net.PlacesClient of the Places SDK, which is
// not served here. Only the members the app calls. Places.createClient gives the stand-in's
// implementation, which searches the place list in places.csv.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/**
 * Both calls answer asynchronously: the task completes on the main thread.
 */
public interface PlacesClient {
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
