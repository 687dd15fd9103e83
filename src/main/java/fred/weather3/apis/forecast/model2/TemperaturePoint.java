/*
 * Holds a temperature at an epoch-second time, read by Gson; Day filters these by time and
 * WeatherForecast interpolates between two of them for the current temperature.
 */
package fred.weather3.apis.forecast.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TemperaturePoint implements Parcelable {
	@Expose
	@SerializedName("temperature")
	public float temperature;
	@Expose
	@SerializedName("time")
	public long time;

	public TemperaturePoint() {		
	}
	  
	public float getTemperature() {
		return temperature;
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
		// Written as time then temperature; createFromParcel reads them in the same order and
		// casts them to Long and Float, so a change of type or order must be made on both sides.
		dest.writeValue(time);
		dest.writeValue(temperature);
	}

	  public static final Creator<TemperaturePoint> CREATOR = new Creator<TemperaturePoint>() {

		  public TemperaturePoint createFromParcel(Parcel in) {
			  TemperaturePoint instance = new TemperaturePoint();
			  instance.time = (Long) in.readValue((Long.class.getClassLoader()));
			  instance.temperature = (Float) in.readValue((Float.class.getClassLoader()));
			  return instance;
		  }
		  
		  public TemperaturePoint[] newArray(int size) {
			  return (new TemperaturePoint[size]);
		  }		  
	  };	  
	  
}
