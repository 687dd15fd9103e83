/*
 * Pairs a time with a boxed precipitation probability read by Gson; Minutely and WeatherForecast
 * hold lists of these as their minutely series.
 */
package fred.weather3.apis.forecast.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PrecipitationPoint implements Parcelable {
	/**
	 * Boxed, so a missing JSON value stays null; getMaxPrecip, getMinPrecip and nextMinutelyRain
	 * unbox it when comparing and throw on null.
	 */
	@Expose
	@SerializedName("precipProbability")
	public Double precipProbability;
	@Expose
	@SerializedName("time")
	public long time;

	public Double getPrecipProbability() {
		return precipProbability;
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
	    // Written as time then probability, the order createFromParcel reads back.
	    dest.writeValue(time);
	    dest.writeValue(precipProbability);
	  }
	  public static final Creator<PrecipitationPoint> CREATOR = new Creator<PrecipitationPoint>() {
		  public PrecipitationPoint createFromParcel(Parcel in) {
			  PrecipitationPoint instance = new PrecipitationPoint();
			  instance.time = (Long) in.readValue((Long.class.getClassLoader()));
			  instance.precipProbability = (Double) in.readValue((Double.class.getClassLoader()));
			  return instance;
		  }

		  public PrecipitationPoint[] newArray(int size) {
			  return (new PrecipitationPoint[size]);
		  }		  
	  }; 
}
