/*
 * Shows wind as a row of equal-width cells: first a history icon for each past value, then one
 * wind item per point, showing its rounded speed and its bearing. Every addPoint rebuilds all
 * cells. Measuring gives every cell the height of the last one.
 */
package fred.weather3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import fred.weather3.R;
import fred.weather3.apis.forecast.model.WindPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class WindChart extends LinearLayout {
    LayoutInflater inflater;
    List<WindPoint> points;
    TimeZone timeZone;
    /**
     * Number of history icons placed before the wind cells. A change shows only after the next
     * rebuild.
     */
    int pastValueCount;

    public WindChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WindChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        points = new ArrayList<>();
        timeZone = TimeZone.getDefault();
        pastValueCount = 0;

        // Sample points, so the layout editor shows five wind cells.
        if (isInEditMode()) {
            addPoint(new WindPoint(0, 14, 0));
            addPoint(new WindPoint(1000, 18, 90));
            addPoint(new WindPoint(2000, 20, 180));
            addPoint(new WindPoint(3000, 14, 270));
            addPoint(new WindPoint(4000, 13, 359));

            refreshViews();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child gets an exact equal share of the width, e.g. 400 px over 5 children gives 80
        // px each, remainder dropped.
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // With no points yet there is nothing to show, so the chart takes no height.
        if (getChildCount() == 0) {
            setMeasuredDimension(measureWidth, 0);
            return;
        }
        // Once at least one point is added, the last child is the newest wind cell, so that cell's
        // height sets the row's height.
        int childIndex = getChildCount() - 1;

        // All children get the height of the last one
        int childWidthSpec = MeasureSpec.makeMeasureSpec(measureWidth/getChildCount(), MeasureSpec.EXACTLY);
        measureChild(getChildAt(childIndex), childWidthSpec, heightMeasureSpec);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(getChildAt(childIndex).getMeasuredHeight(), MeasureSpec.EXACTLY);

        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), childWidthSpec, childHeightSpec);
        }

        // The row is as tall as the shared child height; for example, a last cell measuring 48 px
        // makes the chart 48 px tall.
        setMeasuredDimension(measureWidth, MeasureSpec.getSize(childHeightSpec));
    }

    private void refreshViews() {
        // Every cell is recreated, so each add costs work in proportion to the total number of
        // cells.
        removeAllViews();

        for(int i = 0; i < pastValueCount; i++) {
            ImageView base = new ImageView(getContext());

            base.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_history_black_24dp));
            base.setColorFilter(getContext().getResources().getColor(R.color.textColorSecondary));
            base.setScaleType(ImageView.ScaleType.CENTER);
            // Each cell has weight 1, but onMeasure sets the equal exact widths itself.
            base.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            addView(base);
        }

        for(WindPoint point : points) {
            WindView wind = (WindView) inflater.inflate(R.layout.wind_chart_item, this, false);
            // Speed is rounded to a whole number, so 13.6 becomes 14.
            wind.setVector(Math.round(point.getWindSpeed()), point.getWindBearing());
            wind.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            addView(wind);
        }
    }

    public void setNoOfPastValues(int pastValues) {
        // Only stored. The cells do not change until refreshViews runs from the next addPoint.
        this.pastValueCount = pastValues;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void addPoint(WindPoint point) {
        points.add(point);
        refreshViews();
    }

}
