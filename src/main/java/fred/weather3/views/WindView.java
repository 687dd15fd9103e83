/*
 * Draws a wind indicator as a tinted bitmap. setVector stores the speed and origin angle, picks a
 * color from the wind_colors array by the rounded force value, and chooses the calm drawable when
 * force is below 1 or the direction drawable otherwise. It then renders that drawable into
 * arrowBitmap at a size that depends on speed. onDraw centers the bitmap in the size taken in
 * onMeasure and rotates it about its own center, so setVector must run before the first draw.
 */
package fred.weather3.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.graphics.drawable.DrawableCompat;

import fred.weather3.R;
import fred.weather3.tools.UnitLocale;

public class WindView extends View {
    /**
     * Static, so all instances share one calm drawable, loaded the first time it is needed.
     */
    static Drawable cachedCalmDrawable;
    private final Matrix rotationMatrix = new Matrix();
    private Drawable windDrawable;
    private Bitmap arrowBitmap;
    private int foregroundColor, windSpeed;
    private float windOriginDegrees;
    private Rect bounds = new Rect();
    int measuredWidth, measuredHeight;

    /**
     * Calm wind (force below 1) gets half the intrinsic size; otherwise the intrinsic size is
     * multiplied by getScaleFactor, e.g. a 24px drawable at force 3 becomes 19px.
     */
    private Bitmap createTintedBitmap(final Drawable drawable, final int tint) {
        int width, height;
        if (getWindSpeedForce() < 1) {
            height = drawable.getIntrinsicHeight() / 2;
            width = drawable.getIntrinsicWidth() / 2;
        } else {
            height = (int) (drawable.getIntrinsicHeight() * getScaleFactor());
            width = (int) (drawable.getIntrinsicWidth() * getScaleFactor());
        }

        bounds.set(0, 0, width, height);
        drawable.setBounds(bounds);

        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        // mutate() lets the tint change only this drawable's state rather than state shared with
        // other drawables loaded from the same resource.
        DrawableCompat.setTint(wrappedDrawable.mutate(), tint);
        wrappedDrawable.setBounds(bounds);

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        wrappedDrawable.draw(canvas);

        return bitmap;
    }

    public WindView(Context context) {
        super(context);
    }

    public WindView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WindView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private Matrix getRotationMatrix() {
        // Adds half a turn to the origin bearing and pivots on the bitmap center, so the bitmap
        // turns in place and stays inside the translated area.
        rotationMatrix.setRotate(windOriginDegrees + 180, arrowBitmap.getWidth() / 2, arrowBitmap.getHeight() / 2);
        return rotationMatrix;
    }

    private Drawable loadDrawable(int resId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return getResources().getDrawable(resId, null);
        } else {
            return getResources().getDrawable(resId);
        }
    }

    /**
     * Grows from 0.4 by one seventh per force step and caps at 1, e.g. force 3 gives 0.4 + 3/7 ≈
     * 0.83, and force 5 or more gives 1.
     */
    private float getScaleFactor() {
        return Math.min(0.4f + Math.round(UnitLocale.convertSpeed(windSpeed, "force")) / 7.0f, 1f);
    }

    private Drawable getCalmDrawable() {
        if (cachedCalmDrawable == null) {
            cachedCalmDrawable = loadDrawable(R.drawable.wind_calm_24dp);
        }
        return cachedCalmDrawable;
    }

    private Drawable getDrawable() {
        if (cachedCalmDrawable == null) {
            cachedCalmDrawable = loadDrawable(R.drawable.wind_calm_24dp);
        }
        return cachedCalmDrawable;
    }

    @ColorInt
    public int calculateWindColor(int speed) {
        // A force past the end of the array maps to the last color, e.g. force 15 with 13 colors
        // uses index 12.
        int[] windColors = getContext().getResources().getIntArray(R.array.wind_colors);
        int force = (int) Math.round(UnitLocale.convertSpeed(speed, "force"));
        if (force >= windColors.length) return windColors[windColors.length - 1];
        return windColors[force];
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public int getWindSpeedForce() {
        return (int) Math.round(UnitLocale.convertSpeed(windSpeed, "force"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Centers the bitmap, e.g. a 100px-wide view with a 40px bitmap shifts it 30px right.
        canvas.translate((measuredWidth - arrowBitmap.getWidth()) / 2, (measuredHeight - arrowBitmap.getHeight()) / 2);

        canvas.drawBitmap(arrowBitmap, getRotationMatrix(), null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the measure mode, so the view fills all the space offered.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setForegroundColor(int color) {
        foregroundColor = color;
    }

    public void setVector(int windSpeed, float windAngle) {
        // Speed is stored before the color and bitmap are worked out, because both read windSpeed
        // through getWindSpeedForce.
        setWindOriginDegrees(windAngle);
        setWindSpeed(windSpeed);
        setForegroundColor(calculateWindColor(windSpeed));

        if (getWindSpeedForce() < 1) {
            windDrawable = getCalmDrawable();
        } else {
            windDrawable = loadDrawable(R.drawable.wind_direction);
        }

        arrowBitmap = createTintedBitmap(windDrawable, foregroundColor);
    }

    public void setWindOriginDegrees(float windOriginDegrees) {
        this.windOriginDegrees = windOriginDegrees;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }
}
