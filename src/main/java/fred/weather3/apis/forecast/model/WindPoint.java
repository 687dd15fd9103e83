/*
 * One wind sample: a time, a speed and a bearing. It is parcelled with the same field order it is
 * read back in.
 */
package fred.weather3.apis.forecast.model;

import android.os.Parcel;
import android.os.Parcelable;

public class WindPoint implements Parcelable {
    private long time;
    private float windBearing;
    private float windSpeed;

    /**
     * The arguments take speed before bearing, which is the reverse of the field declarations.
     */
    public WindPoint(long time, float windSpeed, float windBearing) {
        this.time = time;
        this.windSpeed = windSpeed;
        this.windBearing = windBearing;
    }


    public long getTime() {
        return time;
    }

    public float getWindBearing() {
        return windBearing;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    /**
     * Speed is written before bearing, which matches the order the parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeFloat(windSpeed);
        dest.writeFloat(windBearing);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected WindPoint(Parcel in) {
        time = in.readLong();
        windSpeed = in.readFloat();
        windBearing = in.readFloat();
    }

    public static final Creator<WindPoint> CREATOR = new Creator<WindPoint>() {
        @Override
        public WindPoint createFromParcel(Parcel in) {
            return new WindPoint(in);
        }

        @Override
        public WindPoint[] newArray(int size) {
            return new WindPoint[size];
        }
    };
}
