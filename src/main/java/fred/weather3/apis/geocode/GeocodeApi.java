/*
 * Builds one shared Retrofit client for the maps geocoding web service, which decodes JSON with
 * Gson and returns RxJava Observables. getInstance creates the client lazily on its first call.
 * reverseGeocode then makes a Geocode proxy from that client on every call and formats the
 * coordinates into the latlng query.
 */
package fred.weather3.apis.geocode;

import fred.weather3.apis.geocode.model.GeocodeResponse;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;

/** Class for making reverse Geocode call(s) to servers using Retrofit. */
public class GeocodeApi {

    private Retrofit retrofit;
    private static GeocodeApi instance = null;

    public static GeocodeApi getInstance() {
        if (instance == null) {
            instance = new GeocodeApi();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    private GeocodeApi() {
        retrofit = new Retrofit.Builder()
                .baseUrl("https://maps.googleapis.com/maps/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public Observable<GeocodeResponse> reverseGeocode(double latitude, double longitude) {
        Geocode geocode = getRetrofit().create(Geocode.class);
        // Joins the two coordinates with a comma. For example, 51.5 and -0.12 give "51.5,-0.12".
        return geocode.reverseGeocode(String.valueOf(latitude) + "," + String.valueOf(longitude));
    }
}
