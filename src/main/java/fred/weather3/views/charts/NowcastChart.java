/*
 * Draws the data as a filled area: the base curve is extended straight down to the view's bottom
 * and closed, and the Y axis is fixed instead of fitted to the data. Two thin guide lines in the
 * text colour are drawn across the data's X span at one third and two thirds of the height.
 */
package fred.weather3.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class NowcastChart extends BaseChart {

    protected final Paint mOverlayPaint;

    public NowcastChart(Context context) {
        this(context, null, 0);
    }

    public NowcastChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NowcastChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float scale = context.getResources().getDisplayMetrics().density;

        mOverlayPaint = new Paint();
        mOverlayPaint.setAntiAlias(true);
        mOverlayPaint.setStrokeWidth(scale * 0.5f);
        mOverlayPaint.setColor(mTextColor);

        // Set after the base constructor, whose edit-mode sample data was auto-zoomed; from here
        // on setData keeps these fixed bounds.
        autoZoomYAxis = false;
        mMaxY = 1;
        // A y of 0.02 lands on the bottom edge of the content area and 1 on the top; with
        // contentHeight 98, y = 0.51 is 49 pixels above the bottom edge.
        mMinY = 0.02f;
    }

    @Override
    protected void calculatePath() {
        super.calculatePath();
        // Repeats the base guard because the base method may return without adding points to the
        // path.
        if (mValues == null || mValues.length == 0 || getLayoutParams() == null) return;
        float minX = mValues[0].measuredX;
        float maxX = mValues[mValues.length - 1].measuredX;
        // The fill runs down to the full layout height, past the bottom border, so the area
        // reaches the view's bottom edge.
        mPath.lineTo(maxX, getLayoutParams().height);
        mPath.lineTo(minX, getLayoutParams().height);
        mPath.close();
    }

    @Override
    public void drawChart(Canvas canvas) {
        float minX = mValues[0].measuredX;
        float maxX = mValues[mValues.length - 1].measuredX;

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mChartColor);
        canvas.drawPath(mPath, mPaint);
        // Heights are integer-divided, so the guide lines fall on whole pixels.
        canvas.drawLine(minX, getLayoutParams().height / 3, maxX, getLayoutParams().height / 3, mOverlayPaint);
        canvas.drawLine(minX, getLayoutParams().height * 2 / 3, maxX, getLayoutParams().height * 2 / 3, mOverlayPaint);
    }
}
