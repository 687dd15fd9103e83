/*
 * A forecast card that draws one icon per wind point, rotated to its bearing and tinted and sized
 * by speed, and that expands on tap into a panel listing each point's speed and time. bind must
 * run first: it binds the views, installs the tap toggle and loads the colour table that
 * colorForSpeed reads. setForecast rebuilds the icon row and, once the panel exists, its rows as
 * well. The first expand inflates Details and measures the collapsed and expanded heights. Every
 * later expand or collapse only animates between those two cached heights.
 */
package fred.weather3.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.apis.forecast.model.WindPoint;
import fred.weather3.shards.base.WeatherBindable;
import fred.weather3.util.JsonUtil;
import fred.weather3.util.TextFormatter;
import fred.weather3.util.ViewAnimations;
import fred.weather3.views.model.DayData;

/**
 * Shows the wind speeds and bearing direction
 */
public class DayViewWind extends LinearLayout implements WeatherBindable, ExpandableParent.Expandable {
    /**
     * This is the fixed number of columns in both the icon row and the detail rows. When there are
     * fewer wind points, placeholders fill the leading columns: 3 points give 2 placeholders
     * followed by 3 icons. With more than 5 points the placeholder loops run zero times.
     */
    private static int windRowCount = 5;

    /**
     * Flips as soon as expand or collapse is called, before the animation finishes. Both heights
     * are set only inside expand's first-time branch, so they are never measured again.
     */
    boolean expanded;
    int collapsedHeight;
    int expandedHeight;

    DayData forecast;
    /**
     * Indexed by the rounded force scale in colorForSpeed, and filled by bind.
     */
    int[] windColors;

    @Bind(R.id.day_of_week) TextView title;
    @Bind(R.id.wind_container) LinearLayout windContainer;
    /**
     * Stays null until the first expand, and nothing resets it afterwards. Once it is non-null,
     * setForecast also refreshes the detail rows.
     */
    Details details;

    public DayViewWind(Context context, AttributeSet attrs) {super(context, attrs);}

    @Override public void bind(WeatherResponse response) {
        ButterKnife.bind(this);
        this.setOnClickListener(view -> toggle(view));

        // This must load before setForecast runs, because colorForSpeed indexes this array.
        windColors = getContext().getResources().getIntArray(R.array.wind_colors);
    }

    private void toggle(View view) {
        if (expanded) collapse();
        else expand();
   }

    @Override
    public void setForecast(DayData weather) {
        forecast = weather;
        title.setText(weather.dayName);

        // Clearing the row first lets setForecast run again without stacking a second set of
        // icons.
        windContainer.removeAllViews();

        // Placeholders go first, so real points always sit in the rightmost columns.
        for (int i = 0; i < windRowCount - forecast.windPoints.size(); i++) {
            ImageView view = new ImageView(getContext());
            view.setImageDrawable( getContext().getResources().getDrawable(R.drawable.ic_history_black_24dp ));
            view.setColorFilter(getContext().getResources().getColor(R.color.textColorSecondary));
            view.setScaleType(ImageView.ScaleType.CENTER);
            view.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            windContainer.addView(view);
        }

        for (WindPoint point: forecast.windPoints) {
            ImageView view = new ImageView(getContext());
            // Speeds below 0.3 get the calm icon with no rotation or tint, but their height still
            // comes from heightForSpeed.
            if (point.getWindSpeed() < 0.3) {
                view.setImageResource(R.drawable.wind_calm_24dp);
            } else {
                // Adds half a turn to the bearing; for example, a bearing of 90 rotates the icon
                // by 270 degrees.
                Drawable drawable =
                    rotatedDrawable(R.drawable.wind_direction_24dp, 180 + point.getWindBearing());

                drawable.setColorFilter(colorForSpeed(point.getWindSpeed()), PorterDuff.Mode.SRC_ATOP);
                view.setImageDrawable(drawable);
            }

            // Zero width with weight 1 shares the row width equally among the columns, while the
            // height grows with speed.
            view.setLayoutParams(new LayoutParams(0, heightForSpeed(point.getWindSpeed()), 1f));
            windContainer.addView(view);
        }

        // Details exist only after the first expand, so before that only the icon row is rebuilt.
        if (details != null) details.populateRows(); // populate if details present
    }

    /**
     * Wraps the drawable in a LayerDrawable whose draw rotates the canvas about the centre of the
     * base bounds. The canvas is restored afterwards, so later drawing on it is not rotated.
     */
    private Drawable rotatedDrawable(int drawable, float degrees) {
        final Drawable base = getContext().getResources().getDrawable(drawable);

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{ base }) {
            Bitmap cache;

            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                canvas.rotate(degrees,base.getBounds().width() / 2,base.getBounds().height() / 2);

                // On API 23 only, the base is rendered once into an ARGB bitmap the size of its
                // bounds, created on the first draw. That bitmap is reused for every later draw
                // instead of drawing the base each time.
                if ( Build.VERSION.SDK_INT == Build.VERSION_CODES.M) { // on API 23, draw from a cached bitmap
                    if (cache == null) {
                        cache = Bitmap.createBitmap(
                            base.getBounds().width(), base.getBounds().height(), Bitmap.Config.ARGB_8888);
                        Canvas tempCanvas = new Canvas();
                        tempCanvas.setBitmap(cache);
                        cache.eraseColor(Color.TRANSPARENT);
                        base.draw(tempCanvas);
                    }
                    canvas.drawBitmap(cache, 0, 0, null);
                } else super.draw(canvas);

                canvas.restore();
            }
        };

        return layerDrawable;
    }

    /**
     * Rounds the force scale and clamps it at the last colour. For example, a scale of 2.6 rounds
     * to 3 and picks windColors[3], and any scale at or past the array length gets the final
     * colour.
     */
    private int colorForSpeed(float speed) {
        int speedScale = (int) Math.round(TextFormatter.scaleForce(speed, "force"));
        return speedScale >= windColors.length
                ? windColors[windColors.length - 1]
                : windColors[speedScale];
    }

    /**
     * Height is 16 plus 3 per rounded scale step, passed through JsonUtil.toPixels; for example, a
     * scale of 4 gives 28.
     */
    private int heightForSpeed(float speed) {
        int speedScale = (int) Math.round(TextFormatter.scaleForce(speed, "force"));
        int height = JsonUtil.toPixels(16 + speedScale * 3);
        return height;
    }

    @Override public boolean isExpanded() { return expanded; }

    public void expand() {
        // Asks the parent to collapse the sibling cards before this one opens.
        if (getParent() instanceof ExpandableParent) {
            ((ExpandableParent) getParent()).collapseSiblings();
        }

        expanded = true;

        // inflate the details on first expand
        if (details == null) {
            // Read before the details are inflated, so this is the card's height without the
            // panel.
            collapsedHeight = getMeasuredHeight();
            inflateDetails();
            // compute grow height by measuring with detail view present
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measure(widthSpec, heightSpec);
            expandedHeight = getMeasuredHeight();
        }

        details.expandAnimated();
    }

    @Override public void collapse() {
        expanded = false;
        // This relies on details created by an earlier expand.
        details.collapseAnimated();
    }


    private void inflateDetails() {
        LayoutInflater inflater =
            (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the detail layout as children of this card, where Details.init
        // then finds its containers.
        inflater.inflate(R.layout.day_view_wind_detail, this, true);
        details = new Details();
        details.init(getContext(), this);
    }


    /**
     * Holds the two detail rows, which are filled in step so that each column pairs a speed with
     * its time.
     */
    class Details {
        @Bind(R.id.wind_speed_container) LinearLayout windSpeedContainer;
        @Bind(R.id.wind_hour_container) LinearLayout windHourContainer;

        public void init(Context context, DayViewWind parent) {
            ButterKnife.bind(this, parent);
            populateRows();
        }

        public void expandAnimated() {
            // start from the collapsed height and grow to the expanded height
            getLayoutParams().height = collapsedHeight;
            showContents();
            ViewAnimations.heightAnimator(collapsedHeight, expandedHeight, DayViewWind.this).start();
        }

        public void showContents() {
            windSpeedContainer.setVisibility(View.VISIBLE);
            windHourContainer.setVisibility(View.VISIBLE);
        }

        public void hideContents() {
            windSpeedContainer.setVisibility(View.GONE);
            windHourContainer.setVisibility(View.GONE);
        }

        public void collapseAnimated() {
            // Starts from the current measured height, so a collapse that begins mid-expand
            // shrinks from where the card is. The contents are hidden only at the end, so they
            // stay visible while the card shrinks.
            ValueAnimator animator =
                ViewAnimations.heightAnimator(DayViewWind.this.getMeasuredHeight(), collapsedHeight, DayViewWind.this);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    hideContents();
                }
            });
            animator.start();
        }

        public void populateRows() {
            windSpeedContainer.removeAllViews();
            windHourContainer.removeAllViews();
            LayoutInflater inflater =
                    (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Uses the same placeholder count as the icon row, with empty text, so each detail
            // column lines up under its icon.
            for (int i = 0; i < windRowCount - forecast.windPoints.size(); i++) {
                addRow(inflater, "", "");
            }

            for (WindPoint point: forecast.windPoints) {
                addRow(inflater,
                    TextFormatter.speedText(getContext(), point.getWindSpeed()),
                    TextFormatter.timeText(getContext(), point.getTime(), forecast.timezone));
            }
        }

        void addRow(LayoutInflater inflater, String speed, String hour) {
            // Passing DayViewWind.this with attach false supplies layout params from the XML,
            // while the view itself is added to the row container instead.
            TextView windSpeedValue = (TextView) inflater.inflate(
                R.layout.day_view_wind_detail_speed, DayViewWind.this, false);
            windSpeedValue.setText(speed);
            windSpeedContainer.addView(windSpeedValue);

            TextView timeValue = (TextView) inflater.inflate(
                R.layout.day_view_wind_detail_time, DayViewWind.this, false);
            timeValue.setText(hour);
            windHourContainer.addView(timeValue);
        }
    }
}
