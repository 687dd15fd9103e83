/*
 * Draws a 270-degree arc and turns it by moving its start angle. The constructor takes the accent
 * colour from the theme, sets up a stroke paint and a repeating animator; each animation frame
 * stores the new angle and invalidates, so onDraw redraws the arc from there. Attaching starts the
 * animator unless freeze() was called; detaching and freeze() cancel it. onMeasure asks for a 48dp
 * square and onSizeChanged fits arcBounds inside it, so the arc has no size until the first
 * layout.
 */
package fred.weather3.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import fred.weather3.R;
import fred.weather3.tools.Utils;

/**
 * An arc in the theme's accent colour that turns while the view is attached, until freeze().
 */
public class ProgressWheel extends View {
    private static final float SWEEP_ANGLE = 270;

    private final Paint arcPaint;
    private final RectF arcBounds = new RectF();
    private final ValueAnimator spinAnimator;
    /**
     * Degrees from 0 to 360, written on each animation frame and read by onDraw.
     */
    private float startAngle;
    /**
     * Nothing clears this, so once frozen the wheel stays still even if it is attached again.
     */
    private boolean frozen;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.colorAccent});
        int color;
        try {
            // Used when the theme has no colorAccent; the finally block recycles the TypedArray
            // even if reading fails.
            color = a.getColor(0, 0xFF2196F3);
        } finally {
            a.recycle();
        }

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(Utils.dpToPx(4));
        arcPaint.setColor(color);

        // One turn a second, for as long as the wheel spins.
        spinAnimator = ValueAnimator.ofFloat(0, 360);
        spinAnimator.setDuration(1000);
        spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.addUpdateListener(animation -> {
            startAngle = (Float) animation.getAnimatedValue();
            invalidate();
        });
    }

    /**
     * Stops the wheel where it is. It doesn't start again.
     */
    public void freeze() {
        frozen = true;
        // Cancelling leaves startAngle at its last value, so the arc stays where it stopped.
        spinAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!frozen) {
            spinAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled first so the animator stops invalidating a view that is no longer in a window.
        spinAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(arcBounds, startAngle, SWEEP_ANGLE, false, arcPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Utils.dpToPx(48);
        // resolveSize keeps 48dp unless the parent fixes the size or caps it lower: at density 3
        // that is 144px, and an AT_MOST limit of 100px gives 100.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * The arc is the largest circle inside the padding, inset by half the stroke so it isn't cut.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float inset = arcPaint.getStrokeWidth() / 2;
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        // Example: w=144, h=100, no padding and a 12px stroke give inset 6, diameter 88, left 28
        // and top 6.
        float diameter = Math.min(width, height) - 2 * inset;
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        arcBounds.set(left, top, left + diameter, top + diameter);
    }
}
