/*
 * Draws a wind symbol as a filled vector path. setWindSpeed parses one path when the rounded force
 * is below 1 and another otherwise, and sets the fill color from wind_colors. onMeasure scales,
 * centers and rotates that path by the bearing plus 180 degrees into rotatedPath, which onDraw
 * fills. Speed must therefore be set before the view is measured.
 */
package fred.weather3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.graphics.PathParser;

import fred.weather3.R;
import fred.weather3.tools.UnitLocale;

public class WindView2 extends View {
    private int windBearing;
    private double windSpeed;

    Path windPath;
    Path rotatedPath = new Path();

    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float getScaleFactor() {
        // Starts at 0.3 and adds 0.1 per force step, capped at 1 from force 7, e.g. force 4 gives
        // 0.7.
        return Math.min(getWindSpeedForce() / 10.0f + 0.3f, 1f);
    }

    private void updateWind(double speed, int bearing) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setWindSpeed(speed);
        setWindBearing(bearing);
    }

    @ColorInt
    public int calculateWindColor(double speed) {
        int[] windColors = getContext().getResources().getIntArray(R.array.wind_colors);
        int force = (int) Math.round(UnitLocale.convertSpeed(speed, "force"));
        if (force >= windColors.length) return windColors[windColors.length - 1];
        return windColors[force];
    }

    public int getWindSpeedForce() {
        return (int) Math.round(UnitLocale.convertSpeed(windSpeed, "force"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // rotatedPath is only rebuilt in onMeasure, so this draws whatever the last measure pass
        // produced.
        canvas.drawPath(rotatedPath, paint);
    }

    int measuredWidth, measuredHeight;
    private RectF bounds = new RectF();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        windPath.computeBounds(bounds, true);

        // Sizing by the diagonal keeps the shape inside the height at any rotation, e.g. 24x24
        // bounds give about 33.9, so a 100px view at factor 0.7 scales by about 2.06.
        float diagonal = (float) Math.hypot(bounds.width(), bounds.height());
        float scale = measuredHeight / diagonal * getScaleFactor();

        float dx = (measuredWidth - bounds.height()) / 2.0f;
        float dy = (measuredHeight - bounds.height()) / 2.0f;

        Matrix matrix = new Matrix();
        // The pre-translation runs first, then the scale and the rotation both pivot on the view
        // center, so the path grows and turns in place.
        matrix.postScale(scale, scale, measuredWidth / 2, measuredHeight / 2);
        matrix.preTranslate(dx, dy);
        matrix.postRotate(windBearing + 180, measuredWidth / 2, measuredHeight / 2);
        windPath.transform(matrix, rotatedPath);
    }

    public void setWindBearing(int windBearing) {
        this.windBearing = windBearing;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;

        if (getWindSpeedForce() < 1) {
            // Rebuilt on each speed change, because the calm and moving cases use different
            // shapes.
            windPath = PathParser.createPathFromPathData("M12,12m-6,0a6,6 0,1 1,12 0a6,6 0,1 1,-12 0");
        } else {
            windPath = PathParser.createPathFromPathData("M12,0.1l-9.4,23l0.9,0.9l8.5,-3.8l8.5,3.8l0.9,-0.9L12,0.1z");
        }

        paint.setColor(calculateWindColor(windSpeed));
        paint.setStyle(Paint.Style.FILL);
    }

    public WindView2(Context context) {
        super(context);
    }

    public WindView2(Context context, double speed, int bearing) {
        super(context);
        // Sets the path and color at construction so onMeasure has a path to transform.
        updateWind(speed, bearing);
    }

    public WindView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
