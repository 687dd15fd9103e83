/*
 * Holds a forecast period (start and length in seconds, summary, temperature range) and its lists
 * of precipitation, sky, wind and temperature points. It travels between Android components as a
 * Parcelable. Its getters filter those lists against the current clock, so the same object returns
 * shorter lists as time passes.
 */
package fred.weather3.apis.forecast.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import fred.weather3.tools.UnitLocale;
import fred.weather3.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class DataBlock implements Parcelable {
    /**
     * Start of the period in epoch seconds; length is added to it to get the end.
     */
    long time;
    long length;
    String summary;
    List<PrecipPoint> precipData;
    List<SkyPoint> skyData;
    List<WindPoint> windData;
    List<TemperaturePoint> tempData;
    float temperatureMin;
    float temperatureMax;

    /**
     * Must read fields in exactly the order writeToParcel writes them. Each list is preceded by a
     * flag byte, so a list written as null comes back as null, not as an empty list.
     */
    protected DataBlock(Parcel in) {
        time = in.readLong();
        length = in.readLong();
        summary = in.readString();
        temperatureMin = in.readFloat();
        temperatureMax = in.readFloat();
        if (in.readByte() == 1) {
            precipData = new ArrayList<>();
            in.readList(precipData, PrecipPoint.class.getClassLoader());
        } else {
            precipData = null;
        }
        if (in.readByte() == 1) {
            skyData = new ArrayList<>();
            in.readList(skyData, SkyPoint.class.getClassLoader());
        } else {
            skyData = null;
        }
        if (in.readByte() == 1) {
            windData = new ArrayList<>();
            in.readList(windData, WindPoint.class.getClassLoader());
        } else {
            windData = null;
        }
        if (in.readByte() == 1) {
            tempData = new ArrayList<>();
            in.readList(tempData, TemperaturePoint.class.getClassLoader());
        } else {
            tempData = null;
        }
    }

    public long getEndTime() {
        return time + length;
    }


    /**
     * Starts from 0, so an empty list yields 0 and any negative probabilities are ignored.
     */
    public float getMaxPrecip() {
        float result = 0;
        for (PrecipPoint p : precipData) {
            float ppi = p.getPrecipProbability();
            result = ppi > result ? ppi : result;
        }
        return result;
    }

    /**
     * Starts from 1, so an empty list yields 1.
     */
    public float getMinPrecip() {
        float result = 1;
        for (PrecipPoint p : precipData) {
            float ppi = p.getPrecipProbability();
            result = ppi < result ? ppi : result;
        }
        return result;
    }

    public List<PrecipPoint> getPrecipData() {
        return precipData;
    }

    /**
     * Drops every past sky point except the last one, which is kept and moved to the current time
     * rounded to the hour. For points at 9:00, 10:00 and 11:00 with the clock at 10:20, the 9:00
     * point is skipped, the 10:00 point is retimed and kept, and the 11:00 point is kept
     * unchanged. setTime changes the stored point itself, so the new time remains after the call.
     */
    public List<SkyPoint> getSkyData() {

        final List<SkyPoint> result = new ArrayList<>();

        for (int i = 0; i < skyData.size(); i++) {
            SkyPoint skyPoint = skyData.get(i);

            if (skyPoint.isInPast()) {
                // Last or next one isn't in past, so adjust to nearest hour
                if (skyData.size() <= i + 1 || !skyData.get(i + 1).isInPast()) {
                    skyPoint.setTime(Utils.toNearest(System.currentTimeMillis() / 1000, UnitLocale.HOUR_IN_SECS));
                } else {
                    // This one isn't the last one in the past, so skip
                    continue;
                }
            }

            result.add(skyPoint);
        }

        return result;
    }

    public String getSummary() {
        return summary;
    }

    public List<TemperaturePoint> getTempData() {
        var result = new ArrayList<TemperaturePoint>();

        // Last hour plus future
        for (TemperaturePoint temp : tempData) {
            // Point times are in seconds and are scaled to milliseconds. At 10:20 a point at 9:30
            // is kept and one at 9:15 is dropped.
            if (temp.getTime() * 1000 > System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS) {
                result.add(temp);
            }
        }

        return result;
    }

    public float getTemperatureMax() {
        return temperatureMax;
    }

    public float getTemperatureMin() {
        return temperatureMin;
    }

    public long getTime() {
        return time;
    }

    public List<WindPoint> getWindData() {
        var result = new ArrayList<WindPoint>();

        // Last hour plus future
        for (WindPoint wind : windData) {
            if (wind.getTime() * 1000 > System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS) {
                result.add(wind);
            }
        }

        return result;
    }

    /**
     * Compares in seconds, so it turns true once the current second is past time + length.
     */
    public boolean isInPast() {
        return System.currentTimeMillis() / 1000 > getEndTime();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flag byte before each list marks whether it is present, and the constructor depends on
     * that order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeLong(length);
        dest.writeString(summary);
        dest.writeFloat(temperatureMin);
        dest.writeFloat(temperatureMax);
        if (precipData == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(precipData);
        }
        if (skyData == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(skyData);
        }
        if (windData == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(windData);
        }
        if (tempData == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(tempData);
        }
    }

    public static final Creator<DataBlock> CREATOR = new Creator<DataBlock>() {
        @Override
        public DataBlock createFromParcel(Parcel in) {
            return new DataBlock(in);
        }

        @Override
        public DataBlock[] newArray(int size) {
            return new DataBlock[size];
        }
    };
}
