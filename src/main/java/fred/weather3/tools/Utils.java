/*
 * Static helpers for collections, primitive and boxed array conversion, screen-unit conversion,
 * colour contrast and time rounding; none of them keeps state.
 */
package fred.weather3.tools;

import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.Collection;
import java.util.List;

public class Utils {

    /**
     * Stops at the first element of a that is found in b. An empty a gives false.
     */
    public static boolean doArraysIntersect(Collection<?> a, Collection<?> b) {
        for (Object element : a) {
            if (b.contains(element)) {
                return true;
            }
        }

        return false;
    }

    public static int dpToPx(float dp) {
        // The density comes from the system display metrics, not from a particular context.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }

    public static int getHighContrastColor(int color) {
        // Uses weighted luma: white gives 255, which is above 180, so the result is dark grey;
        // pure red gives about 76, so the result is white.
        double y = Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114;
        return y > 180 ? Color.DKGRAY : Color.WHITE;
    }

    public static boolean isInPast(long timestamp) {
        // timestamp is in epoch seconds.
        long nowInSeconds = System.currentTimeMillis() / 1000;
        return timestamp < nowInSeconds;
    }

    public static int spToPx(float sp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, displayMetrics));
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] ret = new int[list.size()];
        int i = 0;

        for (Integer e : list)
            ret[i++] = e;

        return ret;
    }

    public static Integer[] toIntegerArray(int[] list) {
        Integer[] newArray = new Integer[list.length];
        int i = 0;

        for (int item : list)
            newArray[i++] = item;

        return newArray;
    }

    public static long toNearest(long time, long nearest) {
        // Integer division rounds down for positive values: time 1234 with nearest 300 gives 1200.
        // A nearest of 0 throws ArithmeticException.
        return nearest * (time / nearest);
    }
}
