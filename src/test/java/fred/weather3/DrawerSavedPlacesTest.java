/*
 * Checks, under Robolectric, that places stored through LocationManager are there for a fresh
 * LocationManager built on the same application context, which here plays the part of the next
 * start of the app. Each test writes with one manager and reads back with a new one, so the result
 * comes from what was stored and not from the writer's memory. The place helper turns an address
 * and coordinates into a NamedLocation.
 */
package fred.weather3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The saved places behind the star and the drawer, as the next start of the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class DrawerSavedPlacesTest {
    /**
     * Every LocationManager in these tests is built on this one application context, so they all
     * see the same stored places.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aSavedPlaceIsReadBackOnTheNextStart() {
        new LocationManager(context).addLocation(place("Berlin, Germany", 52.52, 13.405));

        // A second manager reads the list, so this checks the stored form of the place and not the
        // first manager's in-memory list.
        List<NamedLocation> saved = new LocationManager(context).getLocationsFromPrefs();
        assertEquals(1, saved.size());
        assertEquals("Berlin, Germany", saved.get(0).address);
        assertEquals(52.52, saved.get(0).getLatitude(), 0);
        assertEquals(13.405, saved.get(0).getLongitude(), 0);
        // A place added this way is read back as a saved place, not as the current-location entry.
        assertFalse(saved.get(0).isCurrentLocation());
    }

    /** A place picked a few hundred metres from a saved one is that saved place. */
    @Test
    public void placesWithinFiveHundredMetresAreTheSamePlace() {
        LocationManager manager = new LocationManager(context);
        manager.addLocation(place("Berlin, Germany", 52.52, 13.405));

        // Mitte is 0.002° north and east of the saved point, about 260 m away, so it counts as
        // saved; Moabit is about 0.065° further west, several kilometres away, so it does not.
        assertTrue(manager.isLocationSaved(place("Mitte, Berlin", 52.522, 13.407)));
        // NamedLocation's equality and hash treat the two nearby places as one element, so the set
        // keeps a single entry.
        assertEquals(1, new HashSet<>(List.of(place("Berlin, Germany", 52.52, 13.405), place("Mitte, Berlin", 52.522, 13.407))).size());
        assertFalse(manager.isLocationSaved(place("Moabit, Berlin", 52.53, 13.34)));
        // Removing by the nearby point removes the saved Berlin, which a fresh manager then
        // confirms.
        manager.removeLocation(place("Mitte, Berlin", 52.522, 13.407));
        assertTrue(new LocationManager(context).getLocationsFromPrefs().isEmpty());
    }

    @Test
    public void placesWithoutALatitudeAreDroppedOnTheNextStart() {
        // Both places with latitude 0 are dropped when read back, whatever their longitude, so
        // only Berlin remains.
        new LocationManager(context).saveLocationsToPrefs(new ArrayList<>(Arrays.asList(
                place("Nowhere", 0, 10), place("Null Island", 0, 0), place("Berlin, Germany", 52.52, 13.405))));

        List<NamedLocation> saved = new LocationManager(context).getLocationsFromPrefs();
        assertEquals(1, saved.size());
        assertEquals("Berlin, Germany", saved.get(0).address);
    }

    private static NamedLocation place(String address, double latitude, double longitude) {
        Location location = new Location("test");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return new NamedLocation(address, location);
    }
}
