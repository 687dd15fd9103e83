/*
 * Holds the current-conditions part of a forecast. Gson fills it from the JSON keys named in each
 * field's annotation, and Android passes it between components as a Parcel that CREATOR turns back
 * into a new instance.
 */
package fred.weather3.apis.forecast.model2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** Object that holds current forecast data. */
public class Currently implements Parcelable {

    @SerializedName("conditions")
    @Expose
    public String conditions;

    @SerializedName("temperature")
    @Expose
    public Double temperature;

    @SerializedName("temperatureTrend")
    @Expose
    public Double temperatureTrend;

    @SerializedName("summary")
    @Expose
    public String summary;

    public String getConditions() {
        return conditions;
    }

    public Double getTemperature() {
        return temperature;
    }

    public Double getTemperatureTrend() {
        return temperatureTrend;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The fields are written in a fixed order that createFromParcel reads back in the same
        // order, so adding a field means changing both places. writeValue records each value's
        // type, so null strings and null temperatures come back as null.
        dest.writeValue(conditions);
        dest.writeValue(temperature);
        dest.writeValue(temperatureTrend);
        dest.writeValue(summary);
    }

    public static final Parcelable.Creator<Currently> CREATOR = new Parcelable.Creator<Currently>() {
        @Override
        public Currently createFromParcel(Parcel parcel) {
            // Builds an empty instance and then reads the four values in the order writeToParcel
            // wrote them, casting each one back to its field type.
            Currently currently = new Currently();
            currently.conditions = (String) parcel.readValue(String.class.getClassLoader());
            currently.temperature = (Double) parcel.readValue(Double.class.getClassLoader());
            currently.temperatureTrend = (Double) parcel.readValue(Double.class.getClassLoader());
            currently.summary = (String) parcel.readValue(String.class.getClassLoader());
            return currently;
        }

        @Override
        public Currently[] newArray(int i) {
            return new Currently[i];
        }
    };
}
