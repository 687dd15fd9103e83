/*
 * Shows one day as a title and a range bar placed within the span of all days, and expands on
 * click into a temperature line chart with a timeline. bindWeather binds the views and scans every
 * daily block for the overall minimum and maximum. showDayData then draws the day against that
 * span and keeps the DayData that the inner Details holder reads. Expanding hides the bar, slides
 * the title up and grows the row, and collapsing reverses all three. The detail layout is inflated
 * once, on the first expand.
 */
package fred.weather3.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.apis.forecast.model.DataBlock;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.data.ChartEntries;
import fred.weather3.shards.common.WeatherBindable;
import fred.weather3.util.TextFormatter;
import fred.weather3.util.ViewAnimations;
import fred.weather3.views.charts.ChartSeries;
import fred.weather3.views.charts.LineChart;
import fred.weather3.views.model.DayData;

import java.util.ArrayList;

public class DayViewTemperature extends RelativeLayout implements WeatherBindable, ExpandableParent.Expandable {

  @Bind(R.id.temperature_range) RangeView temperatureView;
  @Bind(R.id.day_of_week) TextView title;

  DayData temperatureData;
  Details details;
  boolean expanded;
  int collapsedHeight;
  int expandedHeight;

  /**
   * These start values make any real temperature replace them. With no daily blocks they stay as
   * they are, and Math.round turns them into Integer.MAX_VALUE and Integer.MIN_VALUE.
   */
  float minTemperature = Float.MAX_VALUE;
  float maxTemperature = -Float.MAX_VALUE;

  public DayViewTemperature(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public void bindWeather(WeatherResponse response) {
    ButterKnife.bind(this);

    // find minimum / maximum
    for (DataBlock day : response.getDaily()) {
      // The fields are not reset here, so binding a second response can only widen the range found
      // earlier.
      if (minTemperature > day.getTemperatureMin()) {
        minTemperature = day.getTemperatureMin();
      }
      if (maxTemperature < day.getTemperatureMax()) {
        maxTemperature = day.getTemperatureMax();
      }
    }

    setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (expanded) {
          collapse();
        } else {
          expand();
        }
      }
    });
  }

  @Override public void showDayData(DayData temperatureData) {

    // store reference in order to update details correctly (if created)
    this.temperatureData = temperatureData;

    title.setText(temperatureData.title);
    // Example: if all days span -3.4 to 18.6 and this day spans 2.5 to 10.2, the bar scale is -3
    // to 19 and the day range is 3 to 10. The labels use the unrounded values.
    temperatureView.setRange(
      Math.round(minTemperature), Math.round(maxTemperature),
      Math.round(temperatureData.minTemperature), Math.round(temperatureData.maxTemperature),
      TextFormatter.formatTemperature(getContext(), temperatureData.minTemperature, true),
      TextFormatter.formatTemperature(getContext(), temperatureData.maxTemperature, true)
    );

    // update details if created
    if (details != null) {
      // Details exists only after the first expand. Until then, bindViews reads the stored data
      // when it is created.
      details.updateDetails(getContext());
    }
  }

  @Override public boolean isExpanded() {
    return expanded;
  }

  public void expand() {

    if (getParent() instanceof ExpandableParent) {
      ((ExpandableParent) getParent()).onChildExpand();
    }

    expanded = true;
    temperatureView.setVisibility(View.GONE);

    if (details == null) {

      // inflate details if not available yet
      collapsedHeight = getMeasuredHeight();
      // collapsedHeight is read before inflation, so it holds the row without details. The measure
      // that follows gives the full height at the current width.
      inflateDetails();

      // compute view height with details
      measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      expandedHeight = getMeasuredHeight();
    }

    // distance by which the title moves up while expanding
    int translation = title.getTop() - title.getHeight() / 2 + (expandedHeight - collapsedHeight) / 2;

    // Example: a title top of 40 and height of 20, with heights 80 and 280, gives 40 - 10 + 100 =
    // 130. Over 200 ms the title's translationY then goes from 0 to -130.
    ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
    anim.addUpdateListener(animation -> applyExpandAnimation(translation, animation));
    anim.setDuration(200);
    anim.setInterpolator(new android.support.v4.h.b.b_2());
    anim.setTarget(title);
    anim.start();

    // init animation for sub-views
    details.expandDetails();
  }

  private void applyExpandAnimation(int translation, ValueAnimator animator) {
    title.setTranslationY(-translation * animator.getAnimatedFraction());
  }

  /**
   * details is used without a null check, so this is valid only after at least one expand.
   */
  @Override public void collapse() {
    expanded = false;
    temperatureView.setVisibility(View.VISIBLE);

    // start animations
    details.animateCollapse();

    // Starting from the title's current offset means a collapse begun during an expansion returns
    // from wherever the title is, without a jump.
    float itemTop = title.getTranslationY();

    // initiate animation for this view
    ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
    anim.addUpdateListener(animation -> applyCollapseAnimation(itemTop, animation));
    anim.setDuration(200);
    anim.setInterpolator(new android.support.v4.h.b.b_2());
    anim.setTarget(title);
    anim.start();
  }

  /**
   * Moves linearly from itemTop to 0. For example, itemTop -130 at fraction 0.5 gives -65.
   */
  private void applyCollapseAnimation(float itemTop, ValueAnimator animator) {
    title.setTranslationY((1 - animator.getAnimatedFraction()) * itemTop);
  }

  private void inflateDetails() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.day_view_temperature_detail, this, true);
    details = new Details();
    details.bindViews(getContext(), this);
  }

  class Details {

    @Bind(R.id.temperature_chart2) LineChart temperatureChart2;
    @Bind(R.id.timeline) Timeline timeline;

    public void bindViews(Context context, DayViewTemperature dayViewTemperature) {

      ButterKnife.bind(this, dayViewTemperature);

      // since the collapsed title is overlapping the inflated chart, shift it down using params
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) temperatureChart2.getLayoutParams();
      // Uses the title's height at inflation time. The margin is set only once.
      params.setMargins(0, title.getHeight(), 0, 0);
      temperatureChart2.setLayoutParams(params);
      updateDetails(context);
    }

    public void expandDetails() {
      // update the height to match previous height
      getLayoutParams().height = collapsedHeight;

      // show details and start animation to full height
      showDetails();
      // Grows between the two heights fixed at the first expand.
      ViewAnimations.animateHeight(collapsedHeight, expandedHeight, DayViewTemperature.this).start();
    }

    public void showDetails() {
      temperatureChart2.setVisibility(View.VISIBLE);
      timeline.setVisibility(View.VISIBLE);
    }

    public void hideDetails() {
      temperatureChart2.setVisibility(View.GONE);
      timeline.setVisibility(View.GONE);
    }

    /**
     * The detail views vanish before the shrink starts, so only the title and the range bar remain
     * while the row closes.
     */
    public void animateCollapse() {

      // remove all stuff below the title
      hideDetails();

      // initiate collapse animation for the detail-layout
      ValueAnimator anim = ViewAnimations.animateHeight(getMeasuredHeight(), collapsedHeight, DayViewTemperature.this);
      anim.addListener(new AnimatorListenerAdapter() {
        @Override public void onAnimationEnd(Animator animation) {
        }
      });
      anim.start();
    }

    public void updateDetails(Context context) {
      // Reads the outer temperatureData, so showDayData must have run before the first expand.
      ArrayList<ChartSeries.Entry> entries = ChartEntries.fromTemperatures(context, temperatureData.temperatureValues);
      temperatureChart2.setMinX(temperatureData.startTime);
      temperatureChart2.setData(entries);
      // Matching padding to the chart's left and right borders lines the timeline's start and end
      // up under the chart's.
      timeline.setPadding(temperatureChart2.getBorderLeft(), 0, temperatureChart2.getBorderRight(), 0);
      timeline.setStartTime(temperatureData.startTime);
      timeline.setEndTime(temperatureData.endTime);
      timeline.setTimeZone(temperatureData.timeZone);
      timeline.invalidate();
    }
  }
}
