// Stand-in for the Places SDK's PlacesClient implementation, which is not served here: it answers
// from the place list shipped in stubs/resources/places.csv (id, name, country, latitude,
// longitude, time zone) instead of the Places service.
package com.google.android.libraries.places.api;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.CancellationToken;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import forecastserver.ForecastServer;

import java.util.ArrayList;
import java.util.List;

/**
 * Predictions are the places whose name holds the query, case-insensitively: names starting with
 * it first, then the others, each group in file order, at most five. Results are posted to the
 * main looper, so tasks complete there as the real client's do; a cancelled token cancels the
 * query's task. An unknown place id fails the fetch with an ApiException.
 */
final class PlaceListClient implements PlacesClient {
    private static final int MAX_PREDICTIONS = 5;
    private static final int ID = 0, NAME = 1, COUNTRY = 2, LATITUDE = 3, LONGITUDE = 4;

    private static List<String[]> places;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    PlaceListClient() {
        if (places == null) {
            places = ForecastServer.readPlaces();
        }
    }

    private static int indexOfIgnoreCase(String text, String query) {
        for (int i = 0; i + query.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, query, 0, query.length())) {
                return i;
            }
        }
        return -1;
    }

    private static <T> TaskCompletionSource<T> newSource(CancellationToken token) {
        return token != null ? new TaskCompletionSource<>(token) : new TaskCompletionSource<>();
    }

    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        TaskCompletionSource<FindAutocompletePredictionsResponse> source = newSource(request.getCancellationToken());
        String query = request.getQuery() == null ? "" : request.getQuery();
        List<AutocompletePrediction> starting = new ArrayList<>();
        List<AutocompletePrediction> containing = new ArrayList<>();
        for (String[] place : places) {
            int at = query.isEmpty() ? -1 : indexOfIgnoreCase(place[NAME], query);
            if (at >= 0) {
                AutocompletePrediction prediction = new AutocompletePrediction(place[ID], place[NAME], place[COUNTRY], at, at + query.length());
                (at == 0 ? starting : containing).add(prediction);
            }
        }
        starting.addAll(containing);
        List<AutocompletePrediction> predictions = new ArrayList<>(starting.subList(0, Math.min(MAX_PREDICTIONS, starting.size())));
        CancellationToken token = request.getCancellationToken();
        mainHandler.post(() -> {
            // A token cancelled before now cancels the task (the token tells the task through the
            // main looper), so no result goes out.
            if (token == null || !token.isCancellationRequested()) {
                source.trySetResult(FindAutocompletePredictionsResponse.newInstance(predictions));
            }
        });
        return source.getTask();
    }

    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        TaskCompletionSource<FetchPlaceResponse> source = new TaskCompletionSource<>();
        String[] found = null;
        for (String[] place : places) {
            if (place[ID].equals(request.getPlaceId())) {
                found = place;
            }
        }
        String[] place = found;
        mainHandler.post(() -> {
            if (place == null) {
                source.trySetException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place with id " + request.getPlaceId())));
            } else {
                LatLng latLng = new LatLng(Double.parseDouble(place[LATITUDE]), Double.parseDouble(place[LONGITUDE]));
                source.trySetResult(FetchPlaceResponse.newInstance(new Place(place[ID], latLng)));
            }
        });
        return source.getTask();
    }
}
