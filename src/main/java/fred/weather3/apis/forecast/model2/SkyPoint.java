/*
 * Marks the time at which a sky-condition string begins; Day treats each point as lasting until
 * the next point or the day's end. The setters return this so Day.getSkyData can build a clipped
 * copy in one chained expression.
 */
package fred.weather3.apis.forecast.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SkyPoint implements Parcelable {
	@Expose
	@SerializedName("conditions")
	public String conditions;
	@Expose
	@SerializedName("time")
	public long time;
	
	public SkyPoint() {		
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public String getConditions() {
		return conditions;
	}

	public long getTime() {
		return time;
	}
	
	public SkyPoint setConditions(String conditions) {
		this.conditions = conditions;
		return this;
	}
	
	public SkyPoint setTime(long time) {
		this.time = time;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Time comes before conditions, the order createFromParcel reads back; the time is boxed
		// here and unboxed on reading.
		dest.writeValue(time);
		dest.writeValue(conditions);
	}
	public static final Creator<SkyPoint> CREATOR = new Creator<SkyPoint>() {
		public SkyPoint createFromParcel(Parcel in) {
			SkyPoint instance = new SkyPoint();
			instance.time = (Long) in.readValue((Long.class.getClassLoader()));
			instance.conditions = (String) in.readValue((String.class.getClassLoader()));
			return instance;
		}

		public SkyPoint[] newArray(int size) {
			return (new SkyPoint[size]);
		}
	};
	
}
