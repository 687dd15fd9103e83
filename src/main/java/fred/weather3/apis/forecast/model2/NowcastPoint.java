/*
 * Pairs a time with a precipitation amount, read by Gson from the "mm" key, and parcels both as
 * boxed values.
 */
package fred.weather3.apis.forecast.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NowcastPoint implements Parcelable {
	@Expose
	@SerializedName("mm")
	public float precipitation;
	@Expose
	@SerializedName("time")
	public long time;

	public float getPrecipitation() {
		return precipitation;
	}

	public long getTime() {
		return time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Time is written first and precipitation second; createFromParcel reads them in that
		// order and unboxes both, so the two sides must change together.
		dest.writeValue(time);
		dest.writeValue(precipitation);
	}

	public static final Creator<NowcastPoint> CREATOR = new Creator<NowcastPoint>() {
		public NowcastPoint createFromParcel(Parcel in) {
			NowcastPoint instance = new NowcastPoint();
			instance.time = (Long) in.readValue((Long.class.getClassLoader()));
			instance.precipitation = (Float) in.readValue((Float.class.getClassLoader()));
			return instance;
		}

		public NowcastPoint[] newArray(int size) {
			return (new NowcastPoint[size]);
		}
	};

}
