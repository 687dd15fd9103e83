/*
 * Holds a minute-by-minute series of precipitation probabilities and a summary string, kept in
 * rainAlert, both read by Gson. It offers scans for the highest and lowest probability in the
 * series and parcels both fields in a fixed order.
 */
package fred.weather3.apis.forecast.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Minutely implements Parcelable {
	@Expose
	@SerializedName("precipData")
	public List<PrecipitationPoint> precipData = new ArrayList<>();
	@Expose
	@SerializedName("summary")
	public String rainAlert;
	
	public Minutely() {		
	}
	  
	public double getMaxPrecip() {
		// Starting at 0 means an empty series reports 0; for example, probabilities 0.2 and 0.7
		// give 0.7. Each boxed probability is unboxed, so a null one throws.
		double m = 0;
		for (PrecipitationPoint point:precipData) {
			double probability = point.getPrecipProbability();
			if (probability>m) {
				m = probability;
			}
		}
		return m;
	}
	
	public double getMinPrecip() {
		// Starting at 1 means an empty series reports 1 and values above 1 are never picked; 0.2
		// and 0.7 give 0.2.
		double m = 1;
		for (PrecipitationPoint point:precipData) {
			double probability = point.getPrecipProbability();
			if (probability < m) {
				m = probability;
			}
		}
		return m;
	}
	
	public List<PrecipitationPoint> getPrecipData() {
		return precipData;
	}

	public String getRainAlert() {
		return rainAlert;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The list goes before the summary, matching the read order in CREATOR.
		dest.writeList(precipData);
		dest.writeValue(rainAlert);		
	}
	  
	  public static final Creator<Minutely> CREATOR = new Creator<Minutely>() {
		  public Minutely createFromParcel(Parcel in) {
			  Minutely instance = new Minutely();
			  in.readList(instance.precipData, (PrecipitationPoint.class.getClassLoader()));
			  instance.rainAlert = (String) in.readValue((String.class.getClassLoader()));
			  return instance;
		  }
		  
		  public Minutely[] newArray(int size) {
			  return (new Minutely[size]);
		  }		  
	  };	
	  
}
