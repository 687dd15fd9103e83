/*
 * Draws the smoothed curve as a line and, for each labelled point, a hollow ring with its label
 * centred above it. The constructor reserves borders so rings and labels at the chart's edges stay
 * inside the view.
 */
package fred.weather3.views.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class LineChart extends BaseChart {

    public LineChart(Context context) {
        this(context, null, 0);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Room above the highest point for the ring, the label text and the gap between them; the
        // sides get half a label width each.
        mBorderTop = mCircleSize + mTextPaint.getTextSize() + mTextPadding;
        mBorderBottom = mCircleSize;
        mBorderLeft = mTextWidth / 2;
        mBorderRight = mTextWidth / 2;
    }

    @Override
    public void drawChart(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mChartColor);
        canvas.drawPath(mPath, mPaint);

        mPaint.setColor(mChartColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (ChartPoint item : mValues) {
            // Points without a label get neither ring nor text.
            if (item.label != null) {
                canvas.drawCircle(item.measuredX, item.measuredY, mCircleSize / 2, mPaint);  // Color stroke ring
                canvas.drawCircle(item.measuredX, item.measuredY, (mCircleSize - mStrokeSize) / 2, mErasePaint);  // Erase the inside of the ring
                // The baseline sits above the ring by the padding, raised further by the descent
                // so descenders clear the ring.
                canvas.drawText(item.label, item.measuredX, item.measuredY - mCircleSize / 2 - mTextPadding - mTextPaint.getFontMetrics().descent, mTextPaint);
            }
        }
    }
}
