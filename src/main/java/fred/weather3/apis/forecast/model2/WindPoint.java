/*
 * Holds wind speed and bearing at a time, read by Gson; Day.getWindData filters these by time.
 * Speed and bearing are boxed and stay null when absent from the JSON.
 */
package fred.weather3.apis.forecast.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WindPoint implements Parcelable {
	@Expose
	@SerializedName("time")
	public long time;
	@Expose
	@SerializedName("windBearing")
	public Integer windBearing;
	@Expose
	@SerializedName("windSpeed")
	public Double windSpeed;
	
	public WindPoint() {
	}

	public long getTime() {
		return time;
	}

	public Integer getWindBearing() {
		return windBearing;
	}

	public Double getWindSpeed() {
		return windSpeed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The parcel order is time, speed, bearing, which differs from the field order;
		// createFromParcel reads the same sequence, so a new field must be added at the same
		// position on both sides.
		dest.writeValue(time);
		dest.writeValue(windSpeed);
		dest.writeValue(windBearing);
	}
	public static final Creator<WindPoint> CREATOR = new Creator<WindPoint>() {
		public WindPoint createFromParcel(Parcel in) {
			WindPoint instance = new WindPoint();
			instance.time = (Long) in.readValue((Long.class.getClassLoader()));
			instance.windSpeed = (Double) in.readValue((Double.class.getClassLoader()));
			instance.windBearing = (Integer) in.readValue((Integer.class.getClassLoader()));
			return instance;
		}

		public WindPoint[] newArray(int size) {
			return (new WindPoint[size]);
		}
	};

}
