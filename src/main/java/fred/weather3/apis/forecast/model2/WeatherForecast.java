/*
 * Top-level forecast for one location: Gson fills alerts, days, the minutely precipitation series,
 * coordinates, timezone, place name and expiry, while loadedTime is set separately in
 * milliseconds. Most derived values start from getDaily, which rebuilds the list without past days
 * on every call, so results shift as the clock moves. Current conditions and temperature come from
 * the first one or two remaining days. Age checks compare loadedTime with the clock.
 */
package fred.weather3.apis.forecast.model2;

import android.content.Context;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.tools.Logg;
import fred.weather3.tools.SkyPointUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class WeatherForecast implements Parcelable {
	@Expose
	@SerializedName("alerts")
	public List<Alert> alerts = new ArrayList<>();
	@Expose
	@SerializedName("daily")
	public List<Day> daily = new ArrayList<>();
	@Expose
	@SerializedName("expires")
	public Long expires;
	@Expose
	@SerializedName("latitude")
	public Double latitude;
	@Expose
	@SerializedName("longitude")
	public Double longitude;
	@Expose
	@SerializedName("minutely")
	public List<PrecipitationPoint> minutely = new ArrayList<>();
	@Expose
	@SerializedName("timezone")
	public String timezone;
	@Expose
	@SerializedName("geoname")
	public String geoname;
	
	long loadedTime;
    /**
     * In milliseconds, since getAge subtracts loadedTime from currentTimeMillis; 60 000 ms is one
     * minute.
     */
    public static long MAX_AGE_FOR_LIVE = 60L*1000L;

	public WeatherForecast() {
	}
	
	public String createCurrentlySummary(Context context) {
		return SkyPointUtil.getInstance(context).mapSummaryToLabel(getCurrentConditions());
	}

	public long getAge() {
		return System.currentTimeMillis() - loadedTime;
	}
	
	public List<Alert> getAlerts() {
		return alerts;
	}

	public String getCurrentConditions() {
		// Throws when no day remains, or when the first remaining day has no sky point left after
		// clipping.
		Day currentDay = getDaily().get(0);
		SkyPoint point = currentDay.getSkyData().get(0);
		return point.getConditions();
	}

	public float getCurrentTemperature() {
		// Linear interpolation: 12° at 10:00 and 14° at 11:00, with now at 10:30, give a fraction
		// of 0.5 and 13°; if the first point lies after now the fraction is negative.
		List<TemperaturePoint> points = getCurrentTemperaturePair();

		// interpolate between
		TemperaturePoint start = points.get(0);
		TemperaturePoint end = points.get(1);

		float delta = end.getTemperature() - start.getTemperature();
		long deltaTime = end.getTime() - start.getTime();

		long now = System.currentTimeMillis()/1000;
		long diff = now - start.getTime();

		float fraction = (float) diff / (float) deltaTime;

		return start.getTemperature() + (delta * fraction);
	}

	public List<TemperaturePoint> getCurrentTemperaturePair() {
		// Only the first two remaining days are searched; temperature points later than one hour
		// before now are kept, and the first two in day order are taken. With fewer than two, the
		// callers' get(1) throws.
		return getDaily().stream().limit(2).flatMap(day -> day.tempData.stream()).filter(tp -> {
			return tp.getTime() > (System.currentTimeMillis()/1000) - TimeUnit.HOURS.toSeconds(1);
		}).limit(2).collect(Collectors.toList());
	}

	public float getCurrentTemperatureTrend() {
		List<TemperaturePoint> points = getCurrentTemperaturePair();
		TemperaturePoint start = points.get(0);
		TemperaturePoint end = points.get(1);

		float tempDiff = end.getTemperature() - start.getTemperature();
		// The pair's temperature difference is halved, so 12° then 14° gives 1.
		int hours = 2;

		return tempDiff / (float) hours;
	}
	  
	public List<Day> getDaily() {
		List<Day> days = new ArrayList<>();

		for (int i=0; i<daily.size(); i++) {
			Day day = daily.get(i);
			if (!day.isInPast()) {
				days.add(day);
			}
		}
		return days;
	}
	  
	public Double getLatitude() {
		return latitude;
	}

	public long getLoadedTime() {
		return loadedTime;
	}

	public Location getLocation() {
		Location location = new Location("");
		location.setLatitude(getLatitude());
		location.setLongitude(getLongitude());
		return location;
	}

	public Double getLongitude() {
		return longitude;
	}
	
	public List<PrecipitationPoint> getMinutely() {
		return minutely;
	}
	
	  public NamedLocation getNamedLocation() {
		  return new NamedLocation(geoname, getLocation());
	  }

	public TimeZone getTimezone() {
		return TimeZone.getTimeZone(timezone);
	}

	/**
	 * Checks if the forecast has current hour weather
	 */
	public boolean hasCurrentHourData() {
		Day day = getDaily().get(0);
		// True when the first remaining day starts no later than one minute from now.
		return day.getTime() <= (System.currentTimeMillis() / 1000) + 60;
	}

	public boolean hasMinutely() {
		return minutely.size()>0;
	}

	public boolean isExpired() {
		long now = System.currentTimeMillis() / 1000;
		// expires is compared in epoch seconds and unboxed here, so it must be set.
		return now > expires;
	}

	public boolean isLive() {
		return getAge() < MAX_AGE_FOR_LIVE;
	}

	public boolean isNew() {
		// 5 000 ms, a tighter window than isLive's one minute.
		return getAge() < 5 * 1000;
	}

	public long nextMinutelyRain() {
		for (int i=0; i<minutely.size(); i++) {
			// The first minutely point with a probability above 0 gives its time; -1 means the
			// series has none.
			if (minutely.get(i).getPrecipProbability()>0) {
				return minutely.get(i).getTime();
			}
		}
		return -1;
	}
	
	
	public void setLoadedTime(long loadedTime) {
		this.loadedTime = loadedTime;
	}

	@Override
	public String toString() {
		String s = "latitude:" + latitude +";";
		s+= "longitude:" + longitude + ";";
		s+= "daily(" + ((daily==null)?"null":daily.size()) + ");";
		s+= "timezone:" + timezone + ";";
		s+= "loadedTime:" + loadedTime + ";";
		return s;
	}

	  public void verify() {
		  // A failed check is only logged as a handled exception; the forecast is kept and no
		  // exception escapes.
		  if (latitude!=null && longitude!=null && !daily.isEmpty()) {
			  return;
		  }
		  Logg.logHandledException(new Exception("Weather verification failed"));
	  } 
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel; expires goes through writeLong, which
		// unboxes it, so it must be non-null.
		dest.writeValue(geoname);
		dest.writeValue(latitude);
		dest.writeValue(longitude);
		dest.writeValue(timezone);
		dest.writeList(alerts);
		dest.writeList(daily);
		dest.writeList(minutely);
		dest.writeLong(loadedTime);
		dest.writeLong(expires);
	}

	  public static final Creator<WeatherForecast> CREATOR = new Creator<WeatherForecast>() {
		  public WeatherForecast createFromParcel(Parcel in) {
			  WeatherForecast instance = new WeatherForecast();
			  instance.geoname = (String) in.readValue((String.class.getClassLoader()));
			  instance.latitude = (Double) in.readValue((Double.class.getClassLoader()));
			  instance.longitude = (Double) in.readValue((Double.class.getClassLoader()));
			  instance.timezone = (String) in.readValue((String.class.getClassLoader()));
			  in.readList(instance.alerts, (fred.weather3.apis.forecast.model2.Alert.class.getClassLoader()));
			  in.readList(instance.daily, (Day.class.getClassLoader()));
			  in.readList(instance.minutely, (PrecipitationPoint.class.getClassLoader()));
			  instance.loadedTime = in.readLong();
			  instance.expires = in.readLong();
			  return instance;
		  }
		  
		  public WeatherForecast[] newArray(int size) {
			  return (new WeatherForecast[size]);
		  }		  
	  }; 	  
}
