/*
 * Keeps the user's saved places as a JSON array in a private shared-preferences file, and mirrors
 * that array in an in-memory list that every read uses. The constructor loads and prunes the
 * stored array once. addLocation and removeLocation edit the list and write it back through
 * saveLocationsToPrefs, which replaces the cached list and commits the JSON. A separate key holds
 * the last viewed place, written by cacheLocation and read back by restoreLocation. Static helpers
 * copy a NamedLocation into and out of Intent or Bundle extras, and getInstance hands out one
 * shared instance.
 */
package fred.weather3.apis.locations;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import com.google.gson.Gson;

import fred.weather3.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocationManager {
    
    public static final String LOCATIONS_STORE = "locations";
    public static final String LAST_VIEWED_LOCATION = "lastLocation";
    public static final String LOCATIONS_LIST = "locations_list";
    /**
     * Created by the first getInstance call; the Context passed then is the one kept, and later
     * contexts are ignored.
     */
    private static LocationManager instance;
    public static String LOCATION_ADDRESS = "location_address";
    public static String LOCATION_IS_CURRENT = "location_is_current";
    public static String LOCATION_LATITUDE = "location_lat";
    public static String LOCATION_LONGITUDE = "location_lon";
    private Context context;
    private Gson gson;
    private List<NamedLocation> locations;
    private SharedPreferences preferences;
    
    public LocationManager(Context context) {
        preferences = context.getSharedPreferences(LOCATIONS_STORE, Context.MODE_PRIVATE);
        gson = new Gson();
        this.context = context;
        // Without a stored list the manager starts empty. Gson returns a plain array, so it is
        // copied into an ArrayList that can grow and shrink.
        if (preferences.contains(LOCATIONS_LIST)) {
            String locationsJson = preferences.getString(LOCATIONS_LIST, null);
            NamedLocation locations[] = gson
                    .fromJson(locationsJson, NamedLocation[].class);
            this.locations = new ArrayList<NamedLocation>(Arrays.asList(locations));
            removeUnlocatedLocations();
        } else {
            this.locations = new ArrayList<NamedLocation>();
        }
    }
    
    /**
     * Drops entries whose latitude is exactly 0. The index steps back after each removal so the
     * element shifted into slot i is checked too; for example, latitudes [0, 0, 51] leave only
     * [51].
     */
    private void removeUnlocatedLocations() {
        for (int i = 0; i < locations.size(); i++) {
            if (locations.get(i).getLatitude() == 0) {
                locations.remove(i);
                i--;
            }
        }
    }
    
    public static NamedLocation getLocationFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return getLocationFromIntent(data.getExtras());
    }
    
    public static NamedLocation getLocationFromIntent(Bundle extras) {
        // The latitude key marks that a location was stored; without it the result is null. A
        // missing address comes back null, and a missing flag or longitude falls back to false or
        // 0.0. Accuracy is not carried in extras.
        if (extras == null || !extras.containsKey(LOCATION_LATITUDE)) {
            return null;
        }
        NamedLocation location = new NamedLocation();
        location.address = extras.getString(LOCATION_ADDRESS);
        location.setIsCurrentLocation(extras.getBoolean(LOCATION_IS_CURRENT));
        location.setLatitude(extras.getDouble(LOCATION_LATITUDE));
        location.setLongitude(extras.getDouble(LOCATION_LONGITUDE));
        return location;
    }
    
    public static void addLocationToIntent(Intent intent, NamedLocation location) {
        intent.putExtra(LOCATION_ADDRESS, location.address);
        intent.putExtra(LOCATION_IS_CURRENT, location.isCurrentLocation());
        intent.putExtra(LOCATION_LATITUDE, location.getLatitude());
        intent.putExtra(LOCATION_LONGITUDE, location.getLongitude());
    }
    
    public static LocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManager(context);
        }
        return instance;
    }
    
    /**
     * Appends even when an equal place is already in the list, then rewrites the whole stored
     * array.
     */
    public void addLocation(NamedLocation location) {
        List<NamedLocation> locations = getLocationsFromPrefs();
        if (locations == null) {
            locations = new ArrayList<NamedLocation>();
        }
        locations.add(location);
        saveLocationsToPrefs(locations);
    }
    
    public void cacheLocation(NamedLocation location) {
        saveObjectToPrefs(preferences, location, LAST_VIEWED_LOCATION);
    }
    
    /**
     * Returns null when the key is absent.
     */
    public NamedLocation getLocationFromPrefs(SharedPreferences preferences,
                                              String key) {
        if (preferences.contains(key)) {
            String locationJson = preferences.getString(key, null);
            return gson.fromJson(locationJson, NamedLocation.class);
        }
        return null;
    }
    
    /**
     * Returns the cached list itself, so changes a caller makes are seen by every later read but
     * reach storage only through saveLocationsToPrefs.
     */
    public List<NamedLocation> getLocationsFromPrefs() {
        return locations;
    }
    
    /**
     * contains uses NamedLocation.equals, so any saved place within 500 m counts, and any saved
     * current location matches a current one.
     */
    public boolean isLocationSaved(NamedLocation location) {
        return getLocationsFromPrefs().contains(location);
    }
    
    /**
     * remove uses the same distance-based equality and drops only the first match.
     */
    public void removeLocation(NamedLocation location) {
        List<NamedLocation> locations = getLocationsFromPrefs();
        if (locations == null) {
            return;
        }
        locations.remove(location);
        saveLocationsToPrefs(locations);
    }
    
    public NamedLocation restoreLocation() {
        return getLocationFromPrefs(preferences, LAST_VIEWED_LOCATION);
    }
    
    /**
     * The passed list becomes the new cache before it is serialized, so later reads return this
     * same list.
     */
    public void saveLocationsToPrefs(List<NamedLocation> locations) {
        this.locations = locations;
        saveObjectToPrefs(preferences, locations, LOCATIONS_LIST);
    }
    
    public void saveObjectToPrefs(SharedPreferences preferences,
                                  Object object,
                                  String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, gson.toJson(object));
        // commit writes synchronously on the calling thread.
        editor.commit();
    }
    
    /**
     * Also adds the current location
     */
    public List<NamedLocation> getLocationsFromPrefs(boolean includeCurrent) {
        // Works on a copy, so the placeholder never enters the cached or stored list. The
        // placeholder goes first, is named from a string resource, and takes its coordinates from
        // an empty Location.
        List<NamedLocation> locations = new ArrayList<NamedLocation>(this.locations);
        if (includeCurrent) {
            NamedLocation currentLocation = new NamedLocation(context.getString(R
                    .string.current_location), new Location(""));
            currentLocation.setIsCurrentLocation(true);
            locations.add(0, currentLocation);
        }
        return locations;
    }
}
