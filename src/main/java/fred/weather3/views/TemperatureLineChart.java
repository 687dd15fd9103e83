/*
 * Draws a temperature curve as a smooth path through points scaled to fit the view, with a ringed
 * dot and a label over each point that has a label. setData stores the points and finds their min
 * and max values. draw maps each point to screen coordinates, stores them on the point itself,
 * then adds one cubic segment per pair of neighbours. The top margin leaves room for a dot and one
 * label line above the highest point. Half a sample label's width is kept free on each side, so
 * centered labels at the edges fit.
 */
package fred.weather3.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import fred.weather3.R;
import fred.weather3.Styleables;
import fred.weather3.tools.DisplayUtils;

import java.util.List;

public class TemperatureLineChart extends View {

    /**
     * Static, so the color loaded by the latest constructor call is the one every instance draws
     * with.
     */
    private static int lineColor = 0xFF0099CC;

    private final Paint textPaint;
    private final Paint linePaint;
    /**
     * Each point also carries its screen position, which every draw rewrites.
     */
    private TemperaturePoint[] points;

    private final int textColor;
    private final int circleColor;
    private float maxValue;
    private float minValue;
    private final float dotSize;
    private final float strokeWidth;
    private final float leading;
    private final float graphTop;
    private final float leftBorder;
    private final float rightBorder;
    private final float sampleTextWidth;
    private final float bottomPadding;
    private final Path path;
    /**
     * Zero means the x range starts at the first point's x.
     */
    private float minX;

    public TemperatureLineChart(Context context) {
        this(context, null);
    }

    public TemperatureLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TemperatureLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs, Styleables.TemperatureLineChart, 0, 0);

        try {
            // Read by position in the styleable array. The text color defaults to opaque black and
            // the circle color to opaque white.
            textColor = array.getColor(0, 0xFF000000);
            circleColor = array.getColor(1, 0xFFFFFFFF);
        } finally {
            array.recycle();
        }

        float density = context.getResources().getDisplayMetrics().density;

        lineColor = getResources().getColor(R.color.temperature);
        // Sizes in dp are scaled by density. At density 2, for example, the dot is 16 px and the
        // stroke 4 px.
        dotSize = 8 * density;
        strokeWidth = 2 * density;

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.toPixels(13));
        textPaint.setColor(textColor);

        // Extra line spacing beyond the text size, reused as the gap between a dot and its label.
        leading = textPaint.getFontSpacing() - textPaint.getTextSize();

        sampleTextWidth = textPaint.measureText("54°");
        // The highest point sits this far down: one dot, one label line and the gap, so its label
        // stays inside the view.
        graphTop = dotSize + textPaint.getTextSize() + leading;
        bottomPadding = dotSize;
        leftBorder = sampleTextWidth / 2;
        rightBorder = sampleTextWidth / 2;

        path = new Path();

        // Sample data, so the layout editor has a curve to draw.
        if (isInEditMode()) {
            TemperaturePoint[] points = {new TemperaturePoint(1, 1),
                    new TemperaturePoint(2, .7f),
                    new TemperaturePoint(3, .2f),
                    new TemperaturePoint(4, 1),
                    new TemperaturePoint(5, 1.2f),
                    new TemperaturePoint(6, .8f),
                    new TemperaturePoint(7, .8f)};

            setData(points);
        }
    }

    public void setData(List<TemperaturePoint> points) {
        // An empty list gives an empty array, which draw skips.
        setData(points.toArray(new TemperaturePoint[points.size()]));
    }

    public void setData(TemperaturePoint[] points) {
        this.points = points;

        // For null or empty input, the previous min and max are kept. draw returns before using
        // them.
        if (points != null && points.length > 0) {
            maxValue = points[0].value;
            minValue = points[0].value;

            for (TemperaturePoint point : points) {
                if (point.value > maxValue) {
                    maxValue = point.value;
                }
                if (point.value < minValue) {
                    minValue = point.value;
                }
            }
        }

        invalidate();
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (points == null || points.length == 0) {
            return;
        }

        int numPoints = points.length;
        float graphHeight = getMeasuredHeight() - graphTop - bottomPadding;
        float graphWidth = getMeasuredWidth() - leftBorder - rightBorder;

        // A value range under 10 is widened by 5 on each side, so 12..18 becomes 7..23. The
        // widened values are stored, so a later draw sees a range of at least 10 and does not
        // widen again.
        if (maxValue - minValue < 10) {
            minValue -= 5;
            maxValue += 5;
        }
        float minX = this.minX == 0 ? points[0].x : this.minX;
        float maxX = points[points.length - 1].x;
        // A single point, or all points at one x, would give a zero range. 2 is used instead, and
        // such a point lands at the left border.
        float xRange = maxX - minX > 0 ? maxX - minX : 2;
        float valueRange = maxValue - minValue > 0 ? maxValue - minValue : 2;

        path.reset();

        for (TemperaturePoint point : points) {
            // x maps linearly onto the width past the left border. y is inverted, so minValue
            // lands at graphTop + graphHeight (the bottom) and maxValue at graphTop.
            point.screenX = graphWidth * (point.x - minX) / xRange + leftBorder;
            point.screenY = graphHeight + graphTop - (graphHeight * (point.value - minValue) / valueRange);
        }

        // Tangent at the previous point: a unit direction times 0.3. It starts at zero, so the
        // first segment's first control point sits on the first point.
        float lastTangentX = 0;
        float lastTangentY = 0;

        path.moveTo(points[0].screenX, points[0].screenY);
        for (int i = 1; i < numPoints; i++) {
            TemperaturePoint last = points[i];
            TemperaturePoint lastLast = points[i - 1];

            float distanceFromLast = (float) Math.sqrt(Math.pow(last.screenX - lastLast.screenX, 2) + Math.pow(last.screenY - lastLast.screenY, 2));

            // The first control point leaves the previous point along its tangent by that tangent
            // times the segment length. It never goes past the segment's x midpoint.
            float first1X = Math.min(lastLast.screenX + lastTangentX*distanceFromLast, (lastLast.screenX + last.screenX)/2);
            float first1Y = lastLast.screenY + lastTangentY*distanceFromLast;

            // The last point has no next neighbour, so its tangent runs from the previous point to
            // itself.
            TemperaturePoint next = i + 1 < numPoints ? points[i + 1] : points[i];
            float nextDistanceFromLastLast = (float) Math.sqrt(Math.pow(next.screenX - lastLast.screenX, 2) + Math.pow(next.screenY - lastLast.screenY, 2));
            // The new tangent at the current point runs from its previous neighbour toward its
            // next one, so the curve passes through smoothly. It is reused as the next segment's
            // starting tangent.
            lastTangentX = .3f * ((next.screenX - lastLast.screenX)/nextDistanceFromLastLast);
            lastTangentY = (next.screenY - lastLast.screenY)/nextDistanceFromLastLast * .3f;

            // The second control point sits behind the current point along that tangent, but not
            // before the x midpoint. With both clamps, x never runs backwards inside a segment.
            float last2X = Math.max(last.screenX - lastTangentX*distanceFromLast, (lastLast.screenX + last.screenX)/2);
            float last2Y = last.screenY - lastTangentY*distanceFromLast;

            path.cubicTo(first1X, first1Y, last2X, last2Y, last.screenX, last.screenY);
        }
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, linePaint);

        // Only labelled points get a dot and text. Unlabelled points still shape the curve.
        for (TemperaturePoint point : points) {
            if (point.label != null) {
                linePaint.setColor(lineColor);
                linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // A circle in the line color, then a smaller one in circleColor on top, leaving a
                // ring in the line color.
                canvas.drawCircle(point.screenX, point.screenY, dotSize / 2, linePaint);
                linePaint.setStyle(Paint.Style.FILL);
                linePaint.setColor(circleColor);
                canvas.drawCircle(point.screenX, point.screenY, (dotSize - strokeWidth) / 2, linePaint);

                // The baseline is raised by the descent, so descenders stay above the dot, with
                // the leading as the gap.
                canvas.drawText(point.label, point.screenX, point.screenY - dotSize / 2 - leading - textPaint.getFontMetrics().descent, textPaint);
            }
        }
    }

    /**
     * Truncated to whole pixels. When minX is unset, the first and last points sit this far in
     * from the left and right edges.
     */
    public int getBorderLeft() {
        return (int) leftBorder;
    }

    public int getBorderRight() {
        return (int) rightBorder;
    }

}
