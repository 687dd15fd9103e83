package fred.weather3.apis.geocode.model;

import java.util.List;

/** Data object used to store the portion of the Gson response containing information
 * related to a single address component matched from reverse geocode lookup. */
public class AddressComponent {
    /**
     * Field names match the JSON keys, so Gson maps them directly.
     */
    String long_name;
    String short_name;
    List<String> types;
}
