/*
 * Holds a decoded forecast: location, language, timezone, the minutely block, the daily blocks,
 * alerts and several timestamps, and passes it between components as a Parcelable. loadedTime, in
 * milliseconds, drives the age checks; a minutely block shortens the time before the data counts
 * as outdated. expires and nextPossibleRain are compared against the clock in seconds.
 */
package fred.weather3.apis.forecast.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import fred.weather3.tools.Logg;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WeatherResponse implements Parcelable {
    /**
     * Both lifetimes are in milliseconds: 3 minutes when minutely data is present, otherwise 10
     * minutes.
     */
    public static long MAX_AGE_FOR_LIVE = 3 * 60 * 1000;
    public static long MAX_AGE_FOR_PASSIVE = 10 * 60 * 1000;
    List<Alert> alerts;
    String currently;
    List<DataBlock> daily;
    long expires;
    double latitude;
    double longitude;
    DataBlock minutely;
    String lang;
    String timezone;
    long nextPossibleRain;
    long loadedTime;

    public WeatherResponse() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one side without the
     * other corrupts every later field.
     */
    protected WeatherResponse(Parcel in) {
        lang = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        minutely = in.readParcelable(DataBlock.class.getClassLoader());
        currently = in.readString();
        alerts = in.createTypedArrayList(Alert.CREATOR);
        timezone = in.readString();
        expires = in.readLong();
        nextPossibleRain = in.readLong();
        loadedTime = in.readLong();
        daily = in.createTypedArrayList(DataBlock.CREATOR);

        Logg.breadcrumb("WeatherForecast un-parcelled: " + toString());
    }

    public static final Creator<WeatherResponse> CREATOR = new Creator<WeatherResponse>() {
        @Override
        public WeatherResponse createFromParcel(Parcel in) {
            return new WeatherResponse(in);
        }

        @Override
        public WeatherResponse[] newArray(int size) {
            return new WeatherResponse[size];
        }
    };

    /**
     * Milliseconds since loadedTime; it stays large until setLoadedTime is called.
     */
    public long getAge() {
        return System.currentTimeMillis() - loadedTime;
    }

    public List<Alert> getAlerts() {
        return alerts;
    }

    public String getCurrently() {
        return currently;
    }

    /**
     * Returns a new list without the blocks whose end time has passed; the stored list is left
     * unchanged.
     */
    public List<DataBlock> getDaily() {
        var result = new ArrayList<DataBlock>();

        for (int i = 0; i < daily.size(); i++) {
            DataBlock p = daily.get(i);

            if (!p.isInPast())
                result.add(p);
        }

        return result;
    }

    /**
     * With minutely data, a response loaded 5 minutes ago is outdated (5 > 3); without it, the
     * same response is still current (5 < 10).
     */
    public boolean getIsOutdated() {
        return getAge() > getLifetime();
    }

    public String getLang() {
        return lang;
    }

    public double getLatitude() {
        return latitude;
    }

    public long getLifetime() {
        if (minutely != null)
            return MAX_AGE_FOR_LIVE;
        else
            return MAX_AGE_FOR_PASSIVE;
    }

    public long getLoadedTime() {
        return loadedTime;
    }

    /**
     * The Location is built with an empty provider name and holds only the coordinates.
     */
    public Location getLocation() {
        Location location = new Location("");
        location.setLatitude(getLatitude());
        location.setLongitude(getLongitude());
        return location;
    }

    public double getLongitude() {
        return longitude;
    }

    public DataBlock getMinutely() {
        return minutely;
    }

    public TimeZone getTimezone() {
        return TimeZone.getTimeZone(timezone);
    }

    public boolean hasAlerts() {
        return alerts != null;
    }

    /**
     * Minutely data is reported only while the response is younger than the live lifetime, even
     * though the block itself is kept.
     */
    public boolean hasMinutely() {
        return getAge() < MAX_AGE_FOR_LIVE && minutely != null;
    }

    /**
     * expires is in seconds, so the current time is divided down before comparing.
     */
    public boolean isExpired() {
        return expires < System.currentTimeMillis() / 1000;
    }

    public boolean isHighRes() {
        return currently != null;
    }

    /**
     * True once more than one second has passed since loadedTime.
     */
    public boolean isNew() {
        return getLoadedTime() + 1000 < System.currentTimeMillis();
    }

    /**
     * True once the nextPossibleRain time, in seconds, has been reached.
     */
    public boolean isRainPossible() {
        return nextPossibleRain < System.currentTimeMillis() / 1000;
    }

    public void setLoadedTime(long loadedTime) {
        this.loadedTime = loadedTime;
    }

    /**
     * Lists show only their sizes; for minutely this is the count of its precipitation points.
     */
    @Override
    public String toString() {
        String string = "";
        string += "lang:" + lang + ";";
        string += "latitude:" + latitude + ";";
        string += "longitude:" + longitude + ";";
        string += "minutely(" + (minutely == null ? "null" : minutely.getPrecipData().size()) + ");";
        string += "alerts(" + (alerts == null ? "null" : alerts.size()) + ");";
        string += "daily(" + (daily == null ? "null" : daily.size()) + ");";
        string += "timezone:" + timezone + ";";
        string += "expires:" + expires + ";";
        string += "nextPossibleRain:" + nextPossibleRain + ";";
        string += "loadedTime:" + loadedTime + ";";
        return string;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Logs a breadcrumb, then writes fields in the order the parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        Logg.breadcrumb("WeatherForecast parcelled: " + toString());

        dest.writeString(lang);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeParcelable(minutely, flags);
        dest.writeString(currently);
        dest.writeTypedList(alerts);
        dest.writeString(timezone);
        dest.writeLong(expires);
        dest.writeLong(nextPossibleRain);
        dest.writeLong(loadedTime);
        dest.writeTypedList(daily);
    }
}
