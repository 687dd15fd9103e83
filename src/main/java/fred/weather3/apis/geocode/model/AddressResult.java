/*
 * Reads one reverse-geocode result and picks display strings out of its address components by
 * their type tags. Lookups scan the components in list order. findByKey returns the long name of
 * the first match, or an empty string when nothing matches. findAllByKeys joins the long names of
 * every component that carries any of the given tags.
 */
package fred.weather3.apis.geocode.model;

import android.text.TextUtils;

import fred.weather3.tools.P;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Data object used to store the portion of the Gson result for an address returned from the
 * reverse geocode call. */
public class AddressResult {
    String formatted_address;
    List<AddressComponent> address_components;

    public String getStreetAddress() {
        String streetNumber = getStreetNumber();
        // With an empty street number only the route is returned. For example, "12" and "High
        // Street" give "12 High Street".
        return (streetNumber.length() > 0)
                ? streetNumber + " " + getRoute() : getRoute();
    }

    public String getStreetNumber() {
        return findByKey("street_number");
    }

    public String getFormatted() {
        // The full formatted address is used when P.usePreciseLocation is true or when no
        // component has the locality tag. Otherwise, the components tagged political or
        // postal_town are joined with ", ".
        if (P.usePreciseLocation.get() || getLocality().isEmpty()) {
            return formatted_address;
        } else {
            return findAllByKeys(Arrays.asList("political", "postal_town"));
        }
    }

    public String getRoute() {
        return findByKey("route");
    }

    public String getLocality() {
        return findByKey("locality");
    }

    public String getPostalTown() {
        return findByKey("postal_town");
    }

    private String findByKey(String key) {
        for (AddressComponent addressComponent: address_components) {
            if (addressComponent.types.contains(key)) {
                return addressComponent.long_name;
            }
        }
        return "";
    }

    private String findAllByKeys(List<String> keys) {
        List<String> addresses = new ArrayList<>();
        for (AddressComponent addressComponent: address_components) {
            if (!Collections.disjoint(addressComponent.types, keys)) {
                addresses.add(addressComponent.long_name);
            }
        }
        return TextUtils.join(", ", addresses);
    }
}
