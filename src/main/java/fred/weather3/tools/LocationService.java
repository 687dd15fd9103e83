/*
 * Connects a Play services client for location and places data and reverse-geocodes coordinates
 * into one address line, which is only logged. The constructor builds and connects the client with
 * this object as its connection and failure listener, and onConnected then geocodes a fixed
 * coordinate. reverse runs the same lookup for any Location. ReverseGeocodeTask performs the
 * geocoder call in doInBackground and logs the result in onPostExecute.
 */
package fred.weather3.tools;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private Context context;
    private GoogleApiClient apiClient;
    private boolean locationRequested;
    private boolean placesRequested;
    private Handler handler;
    private boolean timeoutActive;

    public LocationService(Context context) {
        this.context = context;
        // Handler() binds to the Looper of the constructing thread, so this constructor needs a
        // thread that has one.
        handler = new Handler();

        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();

        // connect returns at once; onConnected or onConnectionFailed is called later, once the
        // connection resolves.
        apiClient.connect();
    }

    public void reverse(Location location) {
        // A fresh task is needed for every call because an AsyncTask instance can be executed only
        // once.
        new ReverseGeocodeTask(context).execute(location);
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The provider name is empty because the coordinates are set by hand rather than read from
        // a provider.
        Location location = new Location("");
        location.setLatitude(50.8332501);
        location.setLongitude(-0.1194431);

        new ReverseGeocodeTask(context).execute(location);

        if (locationRequested) {
            locationRequested = false;
        }

        if (placesRequested) {
            placesRequested = false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    private class ReverseGeocodeTask extends AsyncTask<Location, Void, String> {
        Geocoder geocoder;
        Location location;

        public ReverseGeocodeTask(Context context) {
            super();

            geocoder = new Geocoder(context, Locale.getDefault());
        }

        @Override
        protected String doInBackground(Location... locations) {
            return reverseGeocode(locations);
        }

        @Override
        protected void onPostExecute(String address) {
            logAddress(address);
        }

        protected String reverseGeocode(Location... locations) {
            String output = "";
            List<Address> addresses = null;
            location = locations[0];

            try {
                // Up to 3 results are requested, but only the first is used below; on IOException
                // addresses stays null and the result is empty.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 3);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // are we able to verify the closeness of the reported address to the location we asked for?

            if (addresses != null && addresses.size() > 0) {

                Address address = addresses.get(0);

                // Both coordinates must lie within 0.005 degrees, about 555 m of latitude. An
                // address at 0.003 degrees latitude and 0.002 longitude away is accepted; at 0.006
                // degrees latitude it is rejected.
                if (   Math.abs(address.getLatitude() - location.getLatitude()) < 0.005
                    && Math.abs(address.getLongitude() - location.getLongitude()) < 0.005) {
                    output = address.getAddressLine(0);
                }
            }

            // The result is empty when the lookup failed, returned nothing, or returned an address
            // too far from the point.
            return output;
        }

        protected void logAddress(String address) {
            // Empty results are not logged, so a failed or rejected lookup leaves no breadcrumb.
            if (!address.equals(""))
                Logg.breadcrumb("altAdress: " + address);
        }

    }

    protected Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (timeoutActive) {
                timeoutActive = false;
            }
        }
    };
}
