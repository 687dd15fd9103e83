/*
 * Draws a horizontal bar between two values placed on a fixed scale, with a vertical tick at each
 * end and a text label outside each tick. setRange stores the scale, values and labels, and
 * onSizeChanged supplies the view size; both then call computePositions, which turns the values
 * into the pixel positions that onDraw reads. The low label is right-aligned and dimmed, while the
 * high label is left-aligned at full alpha.
 */
package fred.weather3.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import fred.weather3.R;
import fred.weather3.tools.Utils;

public class RangeView extends View {

    int tickHeight = Utils.dpToPx(8);
    /**
     * This gap is in raw pixels, unlike the tick height and stroke width, which are converted from
     * dp.
     */
    int labelGap = 4;
    int strokeWidth = Utils.dpToPx(4);
    int lineColor = Color.BLACK;
    int textColor = Color.BLACK;
    float textSize;
    int viewWidth, viewHeight;
    float startX, endX, centerY;
    float rangeMin, rangeMax;
    float valueLow, valueHigh;
    /**
     * These are sample labels. textBounds is measured once, from this initial low label, in the
     * constructor, so the side padding does not follow labels later passed to setRange.
     */
    String lowLabel = "-160°", highLabel = "203°";
    Paint linePaint, highLabelPaint, lowLabelPaint;
    Rect textBounds;

    public RangeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RangeView, 0,0);

        try{
            lineColor = a.getColor(R.styleable.RangeView_lineColor, Color.BLACK);
            textColor = a.getColor(R.styleable.RangeView_textColor, Color.BLACK);
            textSize = a.getDimension(R.styleable.RangeView_textSize, Utils.dpToPx(12));
        } finally {
            a.recycle();
        }

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);

        lowLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        lowLabelPaint.setTextSize(textSize);
        lowLabelPaint.setColor(textColor);
        lowLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // This must come after setColor, because setting a color also replaces the alpha. A value
        // of 138 out of 255 dims the low label.
        lowLabelPaint.setAlpha(138);

        highLabelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        highLabelPaint.setTextSize(textSize);
        highLabelPaint.setColor(textColor);

        textBounds = new Rect();
        // assuming all labels are the same height
        lowLabelPaint.getTextBounds(lowLabel, 0, lowLabel.length(), textBounds);

        // Preview-only sample values so the layout editor shows a bar.
        if(isInEditMode()){
            // defaults for easier tweaking
            rangeMin = -8;
            rangeMax = 25;
            valueLow = -3;
            valueHigh = 21;
        }
    }

    /**
     * Maps values linearly onto the width left after reserving one measured label width plus
     * labelGap on each side. Example: width 300, padding 40, range -8..25 gives a scale of 220/33
     * ≈ 6.67, so valueLow -3 lands at 5*6.67+40 ≈ 73 and valueHigh 21 lands at 29*6.67+40 ≈ 233.
     * Before onSizeChanged, viewWidth is 0, so positions computed then are replaced once the size
     * is known.
     */
    private void computePositions(){
        float range = rangeMax - rangeMin;
        // need to make sure text doesn't go off the screen
        int hPadding = textBounds.width() + labelGap;
        float drawableWidth = viewWidth - 2 * hPadding;
        float scale = drawableWidth / range;

        startX = (valueLow - rangeMin) * scale + hPadding;
        endX = scale * (valueHigh - rangeMin) + hPadding;
        // The height is halved with integer division before widening to float, so odd heights
        // round down.
        centerY = viewHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawLine(startX, centerY, endX, centerY, linePaint);
        canvas.drawLine(startX, centerY + tickHeight, startX, centerY - tickHeight, linePaint);
        canvas.drawLine(endX, centerY + tickHeight, endX, centerY - tickHeight, linePaint);

        // Right alignment makes the low label end strokeWidth plus labelGap left of the start
        // tick. Adding a third of the text height to the baseline roughly centers the glyphs on
        // the bar.
        canvas.drawText(lowLabel, startX - strokeWidth - labelGap,
                centerY + textBounds.height() / 3, lowLabelPaint);
        canvas.drawText(highLabel, endX + strokeWidth + labelGap,
                centerY + textBounds.height() /3, highLabelPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        computePositions();
    }

    public void setRange(float rangeMin, float rangeMax, float valueLow, float valueHigh,
                         String lowLabel, String highLabel){
        this.rangeMin = rangeMin;
        this.rangeMax = rangeMax;
        this.valueLow = valueLow;
        this.valueHigh = valueHigh;
        this.lowLabel = lowLabel;
        this.highLabel = highLabel;
        computePositions();
        // Positions are recomputed at once, so the redraw requested here uses the new values.
        invalidate();
    }
}
