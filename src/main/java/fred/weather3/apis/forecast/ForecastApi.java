/*
 * Keeps one shared Retrofit client, backed by OkHttp with a 10 MiB disk cache and a header-adding
 * interceptor, and uses it to request forecasts for a location. getInstance builds the object on
 * first use, and the context it receives supplies both the cache directory and, later, the request
 * language. getWeather formats the coordinates and calls the Weather service, returning a Guava
 * future. When a network call throws, the interceptor retries the request against the cache alone.
 */
package fred.weather3.apis.forecast;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;

import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.tools.LocaleHelper;
import fred.weather3.tools.Logg;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.guava.GuavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ForecastApi {

    /**
     * Set by the first getInstance call and then reused, so contexts passed by later callers are
     * ignored.
     */
    private static ForecastApi instance;

    private Context context;

    private Retrofit retrofit;

    private ForecastApi(Context context) {
        this.context = context;

        int cacheSize = 10 * 1024 * 1024; // 10 MiB
        okhttp3.Cache cache = new okhttp3.Cache(context.getCacheDir(), cacheSize);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(createInterceptor())
                .cache(cache)
                .build();

        // The forecast.url system property overrides the base URL; without it the default host is
        // used.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("forecast.url", "https://api.forecast-backend.example"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(GuavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Adds the User-Agent header to every request. If proceeding throws, the exception is logged
     * and the request is sent again with only-if-cached control. OkHttp then answers from a cache
     * entry up to two days stale, or with its own unsatisfiable response when no entry exists.
     */
    private Interceptor createInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request.Builder requestBuilder = chain.request()
                        .newBuilder()
                        .addHeader("User-Agent", userAgent);

                try {
                    return chain.proceed(requestBuilder.build());
                } catch (Exception e) {
                    Logg.logHandledException(e);

                    // Fall back to a cached response up to two days old
                    CacheControl cacheControl = new CacheControl.Builder()
                            .onlyIfCached()
                            .maxStale(2, TimeUnit.DAYS)
                            .build();
                    requestBuilder = requestBuilder.cacheControl(cacheControl);
                    return chain.proceed(requestBuilder.build());
                }
            }
        };

    }

    /**
     * The first call's context is the one kept for the cache directory and language lookups.
     */
    public static ForecastApi getInstance(Context context) {
        if (instance == null) {
            instance = new ForecastApi(context);
        }

        return instance;
    }

    private static String userAgent = "Weather3 (v66)";

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public ListenableFuture<WeatherForecast> getWeather(NamedLocation location) {
        String lang = LocaleHelper.getCurrentLang(context);

        // Coordinates are sent with at most three decimals and no trailing zeros, so 51.50735
        // becomes "51.507" and 2.0 becomes "2", with a dot in every locale.
        DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

        return getWeatherService().getWeather(df.format(location.getLatitude()), df.format(location.getLongitude()), lang);
    }

    /**
     * Creates a new Retrofit proxy on every call; getWeather goes through here for each request.
     */
    public Weather getWeatherService() {
        return getRetrofit().create(Weather.class);
    }
}
