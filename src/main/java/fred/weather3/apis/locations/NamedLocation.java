/*
 * Holds a place's coordinates, accuracy, display address and a flag marking the device's current
 * position, and converts it to and from android Location, Gson JSON and Parcel form. Equality is
 * distance-based: two places match when their Location forms are under 500 m apart or both carry
 * the current-location flag, which is why hashCode is constant. The address is treated as
 * comma-separated, with the first part as the short name and the rest as the vague area.
 */
package fred.weather3.apis.locations;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NamedLocation implements Parcelable {
    
    /**
     * Used when reading a NamedLocation back from a Parcel; it delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<NamedLocation> CREATOR = new Parcelable
            .Creator<NamedLocation>() {
        @Override
        public NamedLocation createFromParcel(Parcel source) {
            return new NamedLocation(source);
        }
        
        @Override
        public NamedLocation[] newArray(int size) {
            return new NamedLocation[size];
        }
    };
    /**
     * These serialized names are the JSON keys that LocationManager keeps in preferences. Renaming
     * them would leave earlier saved entries unread, with their fields at default values.
     */
    @SerializedName(value = "mLatitude")
    private double latitude = 0;
    @SerializedName(value = "mLongitude")
    private double longitude = 0;
    @SerializedName(value = "mHasAccuracy")
    private boolean hasAccuracy = false;
    @SerializedName(value = "mAccuracy")
    private float accuracy = 0;
    @SerializedName(value = "description")
    public String address;
    @SerializedName(value = "isCurrentLocation")
    private boolean currentLocation;
    
    public NamedLocation() {
        super();
    }
    
    public static NamedLocation createCurrentLocation() {
        NamedLocation location = new NamedLocation();
        location.setIsCurrentLocation(true);
        return location;
    }
    
    /**
     * Splits at the first comma only, so "A, B, C" gives ["A", " B, C"].
     */
    public static String[] splitAddress(String address) {
        return address.split(",", 2);
    }
    
    /**
     * The Location gets an empty provider name; the hasAccuracy field is not copied over
     * explicitly.
     */
    public Location asLocation() {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        return location;
    }
    
    public float getAccuracy() {
        return accuracy;
    }
    
    public double getLatitude() {
        return latitude;
    }
    
    public double getLongitude() {
        return longitude;
    }
    
    public String getShortenedAddress() {
        return getShortenedAddress(address);
    }
    
    /**
     * For "A, B, C" this returns "B, C". An address without a comma is returned whole, and null
     * gives "".
     */
    public String getVagueAddress() {
        if (address == null) {
            return "";
        }
        String[] splitAddress = splitAddress(address);
        if (splitAddress.length > 1) {
            return splitAddress[1].trim();
        } else {
            return address;
        }
    }
    
    public boolean hasAddress() {
        return address != null && address.length() > 0;
    }
    
    public boolean isCurrentLocation() {
        return currentLocation;
    }
    
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }
    
    public void setIsCurrentLocation(boolean currentLocation) {
        this.currentLocation = currentLocation;
    }
    
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    
    /**
     * Returns null when no address is set.
     */
    @Override
    public String toString() {
        return address;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Field order here must match the Parcel constructor exactly, because a Parcel is read back by
     * position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.address);
        parcel.writeByte(this.currentLocation ? (byte) 1 : (byte) 0);
        parcel.writeDouble(this.latitude);
        parcel.writeDouble(this.longitude);
        parcel.writeByte(this.hasAccuracy ? (byte) 1 : (byte) 0);
        parcel.writeFloat(this.accuracy);
    }
    
    @Override
    public int hashCode() {
        // equals matches places up to 500 m apart and any two current locations, which no hash of
        // the coordinates can follow, so all locations share one hash.
        return 0;
    }
    
    @Override
    public boolean equals(Object anotherObject) {
        // Dispatches on the runtime type so that List.contains and remove, which call
        // equals(Object), reach the distance check. Other types fall back to identity.
        if (anotherObject instanceof NamedLocation) {
            return equals((NamedLocation) anotherObject);
        }
        if (anotherObject instanceof Location) {
            return equals((Location) anotherObject);
        }
        return super.equals(anotherObject);
    }
    
    /**
     * Two current locations are equal wherever they are, so contains treats any current entry as
     * matching any other.
     */
    public boolean equals(NamedLocation otherNamedLocation) {
        Location ourLocation = asLocation();
        Location otherLocation = otherNamedLocation.asLocation();
        
        return (equals(ourLocation, otherLocation)) || (currentLocation &&
                                                        otherNamedLocation.currentLocation);
    }
    
    public boolean equals(Location anotherLocation) {
        return equals(asLocation(), anotherLocation);
    }
    
    public NamedLocation(Location location, boolean currentLocation) {
        this(location);
        setIsCurrentLocation(currentLocation);
    }
    
    /**
     * Reads in the same order that writeToParcel writes.
     */
    protected NamedLocation(Parcel in) {
        this.address = in.readString();
        this.currentLocation = in.readByte() != 0;
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.hasAccuracy = in.readByte() != 0;
        this.accuracy = in.readFloat();
    }
    
    public static boolean equals(Location location1, Location location2) {
        // distanceTo gives metres, so places 499 m apart are equal and places 500 m apart are not.
        return location1.distanceTo(location2) < 500;
    }
    
    /**
     * Copies coordinates and accuracy from the given Location and flags the result as the current
     * position.
     */
    public static NamedLocation createCurrentLocation(Location location) {
        NamedLocation namedLocation = new NamedLocation(location);
        namedLocation.setIsCurrentLocation(true);
        return namedLocation;
    }
    
    public NamedLocation(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        hasAccuracy = location.hasAccuracy();
        accuracy = location.getAccuracy();
    }
    
    /**
     * Returns the text before the first comma, for example "A" for "A, B, C", and "" for null.
     */
    public static String getShortenedAddress(String address) {
        if (address == null) {
            return "";
        }
        String[] splitUpAddress = splitAddress(address);
        return splitUpAddress[0];
    }
    
    public NamedLocation(String address, Location location) {
        this(location);
        this.address = address;
    }
}
