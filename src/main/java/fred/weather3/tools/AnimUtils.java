/*
 * Builds 200 ms animators for views: height changes through layout params, alpha fades, and a
 * half-turn rotation whose direction depends on the current angle. Each animator is returned
 * unstarted, so the caller starts or combines it.
 */
package fred.weather3.tools;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public class AnimUtils {
    @SuppressWarnings("WeakerAccess")
    public static final int animationTime = 200;

    /**
     * Animates an integer height between two values; the view must already have layout params,
     * since each frame writes into them.
     */
    public static ValueAnimator animateHeight(int from, int to, final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                view.getLayoutParams().height = val;
                // Writing the height alone does not re-measure the view; requestLayout makes each
                // frame's height take effect.
                view.requestLayout();
            }
        });
        animator.setDuration(animationTime);
        animator.setInterpolator(new FastOutSlowInInterpolator());
        return animator;
    }

    public static ValueAnimator fade(final View view, float from, float to) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setAlpha((Float) animation.getAnimatedValue());
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(animationTime);
        return animator;
    }

    public static ValueAnimator fadeIn(View view) {
        return fade(view, 0, 1);
    }

    public static ValueAnimator fadeOut(View view) {
        return fade(view, 1, 0);
    }

    public static ObjectAnimator rotate(View view) {
        ObjectAnimator rotationAnimator;
        // Only an exact 0 counts as unrotated and gives 0 to 180; any other angle, such as 90,
        // animates from 180 back to 0, so repeated calls toggle.
        if (view.getRotation() == 0f) {
            rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 180f);
        } else {
            rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", 180f, 0f);
        }
        rotationAnimator.setDuration(animationTime);
        return rotationAnimator;
    }
}
