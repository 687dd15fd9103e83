/*
 * Models one forecast day read by Gson, with times in epoch seconds: time is the day's start and
 * length its span, so getEndTime is their sum. The sky, wind and temperature getters never hand
 * out the raw series. They build fresh lists that drop points before the clip, which is the later
 * of now and getStartTime. getChartData turns the clipped sky series into weighted bars for a
 * stacked chart.
 */
package fred.weather3.apis.forecast.model2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import fred.weather3.tools.P;
import fred.weather3.tools.SkyPointUtil;
import fred.weather3.tools.UnitLocale;
import fred.weather3.tools.Utils;
import fred.weather3.views.model.StackableBar;

import java.util.ArrayList;
import java.util.List;

public class Day implements Parcelable {
	@Expose
	@SerializedName("length")
	public Integer length;
	@Expose
	@SerializedName("skyData")
	public List<SkyPoint> skyData = new ArrayList<>();
	@Expose
	@SerializedName("temperatureMax")
	public float temperatureMax;
	@Expose
	@SerializedName("temperatureMin")
	public float temperatureMin;
	@Expose
	@SerializedName("time")
	public long time;
	@Expose
	@SerializedName("windData")
	public List<WindPoint> windData = new ArrayList<>();
	@Expose
	@SerializedName("tempData")
	public List<TemperaturePoint> tempData = new ArrayList<>();

	public Day() {
		
	}
	
	public List<StackableBar> getChartData(Context context) {
		List<StackableBar> chartData = new ArrayList<>();
		List<SkyPoint> skyData = getSkyData();

		// A gap between the display start and the first remaining sky point becomes a leading bar
		// built only from its length, with no label or color set; get(0) throws if no sky point
		// remains after clipping.
		if (skyData.get(0).getTime()>getStartTime()) {
			int length = (int) (skyData.get(0).getTime() - getStartTime());
			chartData.add(new StackableBar(length));
		}

		// i is advanced inside the body, so each bar spans from one point to the next, and the
		// last bar runs to getEndTime; label and color then use i - 1, the point where the bar
		// starts.
		for (int i=0; i<skyData.size(); ) {
			long startTime = skyData.get(i).getTime();
			long endTime;
			if (++i < skyData.size()) {
				endTime = skyData.get(i).getTime();
			} else {
				endTime = getEndTime();
			}
			int length = (int) (endTime -startTime);
			StackableBar bar  = new StackableBar();
			bar.setWeight(length);
			bar.setLabel(SkyPointUtil.getInstance(context).mapSummaryToLabel(skyData.get(i - 1).getConditions()));
			bar.setColor(SkyPointUtil.getInstance(context).mapSummaryToColor(skyData.get(i - 1).getConditions()));

			chartData.add(bar);
		}

		return chartData;
	}

	public long getClip() {
		return Math.max(System.currentTimeMillis() / 1000, getStartTime());
	}

	public long getEndTime() {
		return time + length;
	}

	public Integer getLength() {
		return length;
	}

	public List<SkyPoint> getSkyData() {
		List<SkyPoint> skyCopy = new ArrayList<>();
		for (int i=0; i<skyData.size();) {
			SkyPoint point  = skyData.get(i);
			long curr = point.getTime();
			long next;
			i++;
			if (i<skyData.size()) {
				next = skyData.get(i).getTime();
			} else {
				next = getEndTime();
			}
			// Example: with points at 06:00, 09:00 and 12:00 and the clip at 10:07, 06:00 is
			// dropped because its successor is also before the clip. 09:00 is replaced by a copy
			// at the clip, passed through the five-minute step, that keeps 09:00's conditions.
			// 12:00 is kept.
			if (timeIsInPastOrBeforeClip(curr)) {
				if (!timeIsInPastOrBeforeClip(next)) {
					long clip = getClip();
					// clip
					clip = Utils.toNearest(clip, UnitLocale.FIVE_MIN_IN_SECS);
					skyCopy.add(new SkyPoint().setTime(clip).setConditions(point.getConditions()));
				}
			} else {
				skyCopy.add(point);
			}
		}
		return skyCopy;
	}

	public long getStartTime() {
		// When P.showFullDay.get() is false the start moves 5 hours past time; otherwise it is
		// time itself.
		int start = P.showFullDay.get()?0:5;
		return time + (start * UnitLocale.HOUR_IN_SECS);
	}

	public List<TemperaturePoint> getTempData() {
		List<TemperaturePoint> tempCopy = new ArrayList<>();
		tempData.forEach(tp -> {
			// A point is kept while its time plus one hour is not before the clip, so with the
			// clip at 10:05 a point at 09:30 stays and one at 09:00 is dropped.
			long t = tp.getTime() + UnitLocale.HOUR_IN_SECS;
			boolean isInPast = timeIsInPastOrBeforeClip(t);
			if (!isInPast) {
				tempCopy.add(tp);
			}
		});
		return tempCopy;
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
		List<WindPoint> windCopy = new ArrayList<>();
		windData.forEach(wp -> {
			long t = wp.getTime() + UnitLocale.HOUR_IN_SECS;
			boolean isInPast = timeIsInPastOrBeforeClip(t);
			if (!isInPast) {
				windCopy.add(wp);
			}
		});
		return windCopy;
	}

	public boolean isInPast() {
		long now = System.currentTimeMillis()/1000;
		// A day counts as past once now reaches its end, so a day that ends exactly now is already
		// past.
		return now >= getEndTime();
	}

	public boolean timeIsInPastOrBeforeClip(long t) {
		return  (t < getClip());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR reads fields in exactly this order, so both sides must change together.
		dest.writeValue(time);
		dest.writeValue(length);
		dest.writeValue(temperatureMin);
		dest.writeValue(temperatureMax);
		dest.writeList(skyData);
		dest.writeList(windData);
		dest.writeList(tempData);
	}

	public static final Creator<Day> CREATOR = new Creator<Day>() {
		  public Day createFromParcel(Parcel in) {
			  Day instance = new Day();
			  instance.time = (Long) in.readValue((Long.class.getClassLoader()));
			  instance.length = (Integer) in.readValue((Integer.class.getClassLoader()));
			  instance.temperatureMin = (Float) in.readValue((Float.class.getClassLoader()));
			  instance.temperatureMax = (Float) in.readValue((Float.class.getClassLoader()));
			  in.readList(instance.skyData, (SkyPoint.class.getClassLoader()));
			  in.readList(instance.windData, (WindPoint.class.getClassLoader()));
			  in.readList(instance.tempData, (TemperaturePoint.class.getClassLoader()));
			  return instance;
		  }

		  public Day[] newArray(int size) {
			  return (new Day[size]);
		  }		  
	  };

	
}
