package fred.weather3.apis.geocode.model;

import java.util.List;

/** Data object used to store hold the data returned from a Gson reverse geocode call. */
@SuppressWarnings({"unused", "FieldCanBeLocal", "UnusedDeclaration"})
public class GeocodeResponse {
    String status;
    List<AddressResult> results;

    // Gson leaves this null when the response has no results field.
    public List<AddressResult> getResults() {
        return results;
    }
}
