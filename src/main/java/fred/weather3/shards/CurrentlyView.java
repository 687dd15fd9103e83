/*
 * Renders the current-conditions card: summary text, formatted temperature, a trend arrow and a
 * background tinted by the current conditions. update takes one of two paths. Without current-hour
 * data it shows the offline string, hides the arrow, clears the temperature and restores the
 * untinted background. Otherwise it colors the card, text and arrow from the conditions color. The
 * three child views are filled in by ButterKnife.bind in onFinishInflate, which must run before
 * update.
 */
package fred.weather3.shards;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.interfaces.UpdatableWeatherView;
import fred.weather3.tools.SkyPointUtil;
import fred.weather3.tools.UnitLocale;
import fred.weather3.tools.Utils;

public class CurrentlyView extends LinearLayout implements UpdatableWeatherView {
  @BindView(R.id.temperature_trend)
  ImageView temperatureTrend;
  @BindView(R.id.current_temperature)
  TextView temperature;
  @BindView(R.id.summary)
  TextView summary;

  public CurrentlyView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  @Override
  public void update(final WeatherForecast forecast) {
    if (!forecast.hasCurrentHourData()) {
      summary.setText(getContext().getString(R.string.offline));
      temperatureTrend.setVisibility(INVISIBLE);
      setBackgroundResource(R.drawable.wide_card_bg);
      temperature.setText("");
      return;
    }

    String conditions = forecast.getCurrentConditions();
    String summaryText = forecast.createCurrentlySummary(getContext());
    float temp = forecast.getCurrentTemperature();
    float tempTrend = forecast.getCurrentTemperatureTrend();

    // set background color
    Drawable d = getResources().getDrawable(R.drawable.wide_card_bg_tintable);
    d.setColorFilter(SkyPointUtil.getInstance(getContext()).mapSummaryToColor(conditions),
        PorterDuff.Mode.MULTIPLY);
    setBackgroundDrawable(d);

    // Text and arrow use a color picked for contrast against the same conditions color, so they
    // stay readable on the tinted card.
    int color = Utils.getHighContrastColor(
        SkyPointUtil.getInstance(getContext()).mapSummaryToColor(conditions));

    summary.setTextColor(color);
    temperature.setTextColor(color);

    temperatureTrend.setVisibility(VISIBLE);
    // Trends between -0.5 and 0.5 count as steady and hide the arrow. For example, -0.7 shows the
    // down arrow, 0.3 shows none, and 0.5 shows the up arrow.
    if (tempTrend < -0.5) {
      temperatureTrend.setImageResource(R.drawable.ic_trending_down_black_24px);
    } else if (tempTrend < 0.5) {
      temperatureTrend.setVisibility(INVISIBLE);
    } else {
      temperatureTrend.setImageResource(R.drawable.ic_trending_up_black_24px);
    }
    temperatureTrend.setColorFilter(color);

    summary.setText(summaryText);
    temperature.setText(UnitLocale.formatTemperature(getContext(), temp, true));
  }

  public CurrentlyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
