/*
 * Shows one day as a title, an optional min/max temperature line and a stacked sky chart, and
 * toggles on click between a plain row and an expanded row with a timeline. bindWeather must run
 * first because it binds the view fields. showDayData then fills those views and keeps the DayData
 * that the inner Details holder reads. The detail layout is inflated on the first expand only, and
 * the heights measured then are reused by every later animation.
 */
package fred.weather3.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.Settings;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.shards.common.WeatherBindable;
import fred.weather3.util.TextFormatter;
import fred.weather3.util.ViewAnimations;
import fred.weather3.views.model.DayData;

public class DayViewSky extends RelativeLayout implements WeatherBindable, ExpandableParent.Expandable {

  private static long secondsPerHour = 3600;
  private static long secondsPerDay = 24 * secondsPerHour;
  private static long secondsPerFourHours = 4 * secondsPerHour;

  @Bind(R.id.chart) StackedBarChart skyChart;
  @Bind(R.id.temperatures) TextView temperatures;
  @Bind(R.id.day_of_week) TextView title;
  Details details;

  DayData skyData;
  boolean expanded;
  int expandedHeight;
  int collapsedHeight;

  public DayViewSky(Context context) {
    super(context);
  }

  public DayViewSky(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DayViewSky(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Only binds the child views and installs the toggle. The response itself is not read, and no
   * view field is usable before this runs.
   */
  @Override public void bindWeather(WeatherResponse response) {
    ButterKnife.bind(this);

    setOnClickListener(this::onToggleClick);
  }

  private void onToggleClick(View view) {
    if (expanded) {
      collapse();
    } else {
      expand();
    }
  }

  @Override public void showDayData(DayData skyData) {

    // store reference in order to configure the timeline later
    this.skyData = skyData;

    // GONE rather than INVISIBLE, so the hidden temperature line takes no room in the layout.
    if (Settings.Preferences.showTemperatures()) {
      temperatures.setVisibility(View.VISIBLE);
      temperatures.setText(formatTemperatures(skyData));
    } else {
      temperatures.setVisibility(View.GONE);
    }
    title.setText(skyData.title);
    skyChart.setValues(skyData.skyValues);

    // update details if created
    if (details != null) {
      // Details exists only after the first expand. Until then the stored data is read when
      // bindViews runs.
      details.updateTimeline(getContext());
    }

    // force redraw
    skyChart.invalidate();
  }

  private SpannableStringBuilder formatTemperatures(DayData skyData) {
    int color1 = getResources().getColor(R.color.textColorSecondary);
    int color2 = getResources().getColor(R.color.textColorTertiary);
    return buildTemperatureText(getContext(), skyData, color1, color2);
  }

  /**
   * color1 spans only the min text and color2 only the single separator char. The max text gets no
   * span, so it keeps the TextView's own color.
   */
  public static SpannableStringBuilder buildTemperatureText(Context context, DayData skyData, int color1, int color2) {
    SpannableStringBuilder sb = new SpannableStringBuilder();

    sb.append(TextFormatter.formatTemperature(context, skyData.minTemperature, true));
    // EXCLUSIVE_EXCLUSIVE stops text appended later from joining this span.
    sb.setSpan(new ForegroundColorSpan(color1), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    sb.append("\u2502");
    sb.setSpan(new ForegroundColorSpan(color2), sb.length() - 1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    sb.append(TextFormatter.formatTemperature(context, skyData.maxTemperature, true));
    return sb;
  }

  /**
   * details is used without a null check, so this is valid only after expand has inflated it.
   */
  @Override public void collapse() {
    details.animateCollapse();
    skyChart.collapse();
    expanded = false;
  }

  private void inflateDetails() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is true, so the detail views become children of this layout and Details can
    // bind against this view.
    inflater.inflate(R.layout.day_view_sky_detail, this, true);
    details = new Details();
    details.bindViews(getContext(), this);
  }

  public void expand() {

    if (details == null) {

      // inflate details if not available yet
      collapsedHeight = getMeasuredHeight();
      // collapsedHeight is read just before this, while the detail views are absent, so it holds
      // the plain row's height.
      inflateDetails();

      // compute view height with details
      measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      // Width EXACTLY and height UNSPECIFIED give the full height the row needs with details
      // shown.
      expandedHeight = getMeasuredHeight();
    }

    if (getParent() instanceof ExpandableParent) {
      ((ExpandableParent) getParent()).onChildExpand();
    }

    details.expandDetails();
    skyChart.expand();
    expanded = true;
  }

  @Override public boolean isExpanded() {
    return expanded;
  }

  class Details {

    @Bind(R.id.timeline) Timeline timeline;

    public void bindViews(Context context, DayViewSky parentView) {
      ButterKnife.bind(this, parentView);
      updateTimeline(context);
    }

    public void expandDetails() {

      // update the height to match previous height
      getLayoutParams().height = collapsedHeight;

      // show details and start animation to full height
      showTimeline();
      // The height was pinned to collapsedHeight first, so the row grows from its old size instead
      // of jumping to full height.
      ValueAnimator anim = ViewAnimations.animateHeight(collapsedHeight, expandedHeight, DayViewSky.this);
      anim.start();
    }

    public void showTimeline() {
      timeline.setVisibility(View.VISIBLE);
    }

    public void hideTimeline() {
      timeline.setVisibility(View.GONE);
    }

    public void animateCollapse() {
      ValueAnimator anim = ViewAnimations.animateHeight(getMeasuredHeight(), collapsedHeight, DayViewSky.this);
      anim.addListener(new AnimatorListenerAdapter() {
        // The timeline is hidden only when the shrink ends, so it stays visible while the row
        // closes over it.
        @Override public void onAnimationEnd(Animator animation) {

          // hide all detail-views
          hideTimeline();
        }
      });
      anim.start();
    }

    /**
     * Reads the outer skyData, so showDayData must have run before the first expand.
     */
    public void updateTimeline(Context context) {
      timeline.setStartTime(skyData.startTime);
      timeline.setEndTime(skyData.endTime);
      timeline.setTimeZone(skyData.timeZone);
      timeline.invalidate();
    }
  }
}
