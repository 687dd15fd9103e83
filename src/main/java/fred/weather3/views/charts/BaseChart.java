/*
 * Base view for charts: holds an array of data points, maps them into pixel coordinates inside the
 * view minus its borders, and builds a smoothed cubic Path through them. setData refits the Y
 * bounds when autoZoomYAxis is on and then rebuilds the path; onSizeChanged rebuilds it for the
 * new width. draw hands off to the subclass's drawChart only once the path has content. Subclasses
 * set the borders and draw with the shared paints, the path and the pixel positions written back
 * into each point.
 */
package fred.weather3.views.charts;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import fred.weather3.R;
import fred.weather3.tools.Utils;

import java.util.List;

public abstract class BaseChart extends View {

    /**
     * x and y are in data units; measuredX and measuredY are the pixel positions that
     * calculatePath writes for drawing.
     */
    public static class ChartPoint {
        public float x, y;
        public String label;
        public float measuredX, measuredY;

        public ChartPoint() {
        }

        public ChartPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public ChartPoint(float x, float y, String label) {
            this.x = x;
            this.y = y;
            this.label = label;
        }
    }

    /**
     * setData stores the given array itself, so the pixel positions are written into the caller's
     * point objects.
     */
    protected ChartPoint[] mValues;
    /**
     * When above zero this fixes the width of the X window instead of the span of the data.
     */
    protected float mRangeX;
    /**
     * Zero means the X window starts at the first point's x.
     */
    protected float mMinX;
    /**
     * When true, setData resets mMinY and mMaxY to the lowest and highest y of the new data.
     */
    protected boolean autoZoomYAxis = true;
    protected float mMinY;
    protected float mMaxY;

    protected float mBorderTop = 0;
    protected float mBorderBottom = 0;
    protected float mBorderLeft = 0;
    protected float mBorderRight = 0;
    /**
     * Smallest Y span the chart shows; narrower data is widened evenly above and below.
     */
    protected float mMinRange;

    protected int mChartColor;
    protected int mTextColor;
    protected int mBgColor;
    protected final Paint mPaint;
    protected final Paint mErasePaint;
    protected final Paint mTextPaint;

    protected final float mCircleSize;
    protected final float mStrokeSize;
    protected final float mTextPadding;
    protected final float mTextWidth;
    protected final Path mPath;

    public abstract void drawChart(Canvas canvas);

    protected void calculatePath() {
        // Height is read from the layout params rather than the measured height, so the method
        // needs them set; when it returns here the previous path is left as it was.
        if (mValues == null || mValues.length == 0 || getLayoutParams() == null) return;
        int valuesLength = mValues.length;
        float contentHeight = getLayoutParams().height - mBorderTop - mBorderBottom;
        float contentWidth = getMeasuredWidth() - mBorderLeft - mBorderRight;
        float rangeY = mMaxY - mMinY;
        // Example: y from 10 to 12 with mMinRange 6 gives rangeY 2, so 2 is added on each side for
        // 8 to 14; the fields keep the widened values, so later calls leave them unchanged.
        if (rangeY < mMinRange) {
            mMaxY += (mMinRange - rangeY) / 2;
            mMinY -= (mMinRange - rangeY) / 2;
        }
        float contentMinX = mMinX == 0 ? mValues[0].x : mMinX;
        float contentMaxX = mValues[mValues.length - 1].x;
        float contentRangeX = mRangeX > 0 ? mRangeX : contentMaxX - contentMinX;
        // A single point, equal x values or NaN would leave no usable span, so 2 is used to avoid
        // dividing by zero; the Y span below gets the same fallback.
        if (!(contentRangeX > 0)) contentRangeX = 2;
        float contentRangeY = mMaxY - mMinY > 0 ? mMaxY - mMinY : 2;

        mPath.reset();
        for (ChartPoint value : mValues) {
            // Example: borderLeft 10, contentMinX 0, span 10, width 200 puts x = 5 at 110; Y is
            // inverted so larger values sit higher, with mMinY on the bottom edge of the content
            // area.
            value.measuredX = mBorderLeft + (value.x - contentMinX) * contentWidth / contentRangeX;
            value.measuredY = mBorderTop + contentHeight - (value.y - mMinY) * contentHeight / contentRangeY;
        }

        mPath.moveTo(mValues[0].measuredX, mValues[0].measuredY);

        // Carries the tangent factor from one segment to the next; zero for the first segment, so
        // the curve leaves the first point with no horizontal pull.
        float smoothness = 0;

        for (int i = 1; i < valuesLength; i++) {
            ChartPoint current = mValues[i];
            ChartPoint previous = mValues[i - 1];
            // The last point uses itself as its next neighbour, so its tangent comes from the
            // previous-to-current chord.
            ChartPoint next = mValues[i + 1 < valuesLength ? i + 1 : i];

            float ctrl1x, ctrl1y, ctrl2x, ctrl2y;

            float dx = current.measuredX - previous.measuredX;
            float dy = current.measuredY - previous.measuredY;
            float distance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));

            ctrl2x = previous.measuredX + smoothness * distance;
            ctrl2y = previous.measuredY;
            // Each control point keeps its endpoint's y, so segments leave and enter points
            // horizontally; its x is clamped at the segment midpoint so the two controls never
            // cross.
            ctrl2x = Math.min(ctrl2x, (previous.measuredX + current.measuredX) / 2);

            dx = next.measuredX - previous.measuredX;
            dy = next.measuredY - previous.measuredY;
            float nextDistance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
            // 0.4 times the cosine of the chord from previous to next point: a flat neighbourhood
            // pulls the curve by 40% of the segment length, a steep one hardly at all.
            smoothness = ((0.4f) * (dx / nextDistance));

            ctrl1x = current.measuredX - smoothness * distance;
            ctrl1y = current.measuredY;
            // Same midpoint clamp from the other side for the control point that enters the
            // current point.
            ctrl1x = Math.max(ctrl1x, (previous.measuredX + current.measuredX) / 2);

            mPath.cubicTo(ctrl2x, ctrl2y, ctrl1x, ctrl1y, current.measuredX, current.measuredY);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // An empty path means no data has been laid out yet, so subclasses are never asked to draw
        // without measured points.
        if (!mPath.isEmpty())
            drawChart(canvas);
    }

    public int getBorderLeft() {
        return (int) mBorderLeft;
    }

    public int getBorderRight() {
        return (int) mBorderRight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calculatePath();
    }

    public void setBgColor(int bgColor) {
        // A transparent background switches the erase paint to CLEAR, so ring interiors punch
        // through to whatever is behind the view; any other colour fills them again.
        mErasePaint.setXfermode(bgColor == Color.TRANSPARENT ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR) : null);
        mBgColor = bgColor;
        mErasePaint.setColor(mBgColor);
    }

    public void setChartColor(int chartColor) {
        this.mChartColor = chartColor;
    }

    public void setData(List<ChartPoint> data) {
        // Converts the list to an array and follows the same path as the array overload.
        setData(data.toArray(new ChartPoint[data.size()]));
    }

    public void setData(ChartPoint[] data) {
        mValues = data;
        if (data != null && data.length > 0) {
            // With autoZoomYAxis off, the bounds already in mMinY and mMaxY are kept.
            if (autoZoomYAxis) {
                mMaxY = data[0].y;
                mMinY = data[0].y;

                for (ChartPoint item : data) {
                    if (item.y > mMaxY) mMaxY = item.y;
                    if (item.y < mMinY) mMinY = item.y;
                }
            }

        }
        calculatePath();
        invalidate();
    }

    public void setMinRange(float minRange) {
        mMinRange = minRange;
    }

    public void setMinX(float minX) {
        mMinX = minX;
    }

    public void setRangeX(float rangeX) {
    }

    public void setTextColor(int textColor) {
        this.mTextPaint.setColor(textColor);
    }

    public BaseChart(Context context) {
        this(context, null, 0);
    }

    public BaseChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Every subclass reads these attributes from the LineChart styleable; defaults are
        // minRange 0, black chart and text, white background.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.LineChart, 0, 0);
        try {
            mMinRange = styledAttributes.getFloat(R.styleable.LineChart_minRange, 0);
            mChartColor = styledAttributes.getColor(R.styleable.LineChart_chartColor, Color.BLACK);
            mTextColor = styledAttributes.getColor(R.styleable.LineChart_textColor, Color.BLACK);
            mBgColor = styledAttributes.getColor(R.styleable.LineChart_bgColor, Color.WHITE);
        } finally {
            styledAttributes.recycle();
        }

        // Pixel density: the ring is 8dp wide and strokes 2dp.
        float scale = context.getResources().getDisplayMetrics().density;
        mCircleSize = scale * 8;
        mStrokeSize = scale * 2;

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(mStrokeSize);

        mErasePaint = new Paint();
        mErasePaint.setAntiAlias(true);
        mErasePaint.setColor(mBgColor);
        mErasePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new TextPaint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(Utils.spToPx(13));
        mTextPaint.setColor(mTextColor);
        // Extra line spacing beyond the text size, used as the gap between a ring and its label.
        mTextPadding = mTextPaint.getFontSpacing() - mTextPaint.getTextSize();
        // Width of a sample label, which subclasses use to reserve side room for labels centred on
        // the end points.
        mTextWidth = mTextPaint.measureText("54°");

        mPath = new Path();

        // Sample data so the layout editor preview shows a curve without real data.
        if (isInEditMode()) {
            setData(new ChartPoint[]{
                    new ChartPoint(1, 1),
                    new ChartPoint(2, 0.7f),
                    new ChartPoint(3, 0.2f),
                    new ChartPoint(4, 1),
                    new ChartPoint(5, 1.2f),
                    new ChartPoint(6, 0.8f),
                    new ChartPoint(7, 1)
            });
        }
    }
}
