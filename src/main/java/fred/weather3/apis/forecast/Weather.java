/*
 * Retrofit service with one GET call that sends latitude, longitude and language as query
 * parameters and returns a Guava future of the parsed forecast.
 */
package fred.weather3.apis.forecast;

import com.google.common.util.concurrent.ListenableFuture;

import fred.weather3.apis.forecast.model2.WeatherForecast;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Weather {
    @GET("/api15/index.php")
    ListenableFuture<WeatherForecast> getWeather(@Query("latitude") String latitude, @Query("longitude") String longitude, @Query("lang") String lang);
}
