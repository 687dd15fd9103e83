/*
 * Declares the reverse-geocode GET request, sending latlng as a query parameter and emitting the
 * decoded GeocodeResponse as an Observable.
 */
package fred.weather3.apis.geocode;

import fred.weather3.apis.geocode.model.GeocodeResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/** Retrofit interface for the Geocode API. */
public interface Geocode {
    @GET("geocode/json")
    Observable<GeocodeResponse> reverseGeocode(@Query("latlng") String latlng);
}
