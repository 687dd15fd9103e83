/*
 * Holds one forecast alert's title and description, read by Gson from the "title" and
 * "description" JSON keys, and passes it between Android components as a Parcelable.
 */
package fred.weather3.apis.forecast.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Alert implements Parcelable {
	@Expose
	@SerializedName("description")
	public String description;
	@Expose
	@SerializedName("title")
	public String title;
	
	public Alert() {
		
	}
	
	public String getDescription() {
		return description;
	}
	public String getTitle() {
		return title;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Title is written before description, and createFromParcel reads them back in that same
		// order, so changing one side alone swaps the two strings.
		dest.writeValue(title);
		dest.writeValue(description);			
	  
	}
	  public static final Creator<Alert> CREATOR = new Creator<Alert>() {
		  public Alert createFromParcel(Parcel in) {
			  Alert instance = new Alert();
			  instance.title = (String) in.readValue((String.class.getClassLoader()));
			  instance.description = (String) in.readValue((String.class.getClassLoader()));
			  return instance;
		  }
		  
		  public Alert[] newArray(int size) {
			  return (new Alert[size]);
		  }		  
	  };	
	  
}
