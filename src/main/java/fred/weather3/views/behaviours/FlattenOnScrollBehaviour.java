/*
 * Fades a shadow view inside the app bar out when the scrolling content is near its top and shows
 * it fully once the content has scrolled further. Each nested scroll start installs a view-tree
 * scroll listener on the scroll target, and that listener calls scroll on every scroll change.
 * scroll either starts a short alpha animation from 1 to 0 or cancels that animation and sets
 * alpha to 1. The shadow view is looked up once and cached in a field shared by these methods.
 */
package fred.weather3.views.behaviours;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.google.android.material.appbar.AppBarLayout;

import fred.weather3.R;
import fred.weather3.tools.Utils;

public class FlattenOnScrollBehaviour extends AppBarLayout.Behavior {

    /**
     * Threshold in pixels (2dp) compared with the target's scrollY; below it the shadow fades out.
     */
    int scrollThreshold = Utils.dpToPx(2f);
    ValueAnimator shadowAnimator;
    View shadowView;

    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    public FlattenOnScrollBehaviour(Context context, AttributeSet atts) {
        super(context, atts);
    }

    private void applyShadowAlpha(AppBarLayout child, ValueAnimator animator) {
        View shadowView = getShadowView(child);
        shadowView.setAlpha((float) animator.getAnimatedValue());
    }

    public View getShadowView(AppBarLayout child) {
        if (shadowView == null) {
            // The lookup runs only on first use, so later calls return this view even if a
            // different child is passed.
            shadowView = child.findViewById(R.id.toolbar_shadow);
        }
        return shadowView;
    }

    public void scroll(AppBarLayout child, View target) {
        if (target.getScrollY() < scrollThreshold) {
            // Skips when a fade is already running or the shadow is already transparent, so a
            // burst of scroll events near the top does not restart the animation.
            if ((shadowAnimator != null && shadowAnimator.isRunning()) || getShadowView(child).getAlpha() == 0)
                return;
            shadowAnimator = ValueAnimator.ofFloat(1, 0);
            shadowAnimator.addUpdateListener(animator -> applyShadowAlpha(child, animator));
            shadowAnimator.setInterpolator(new LinearOutSlowInInterpolator());
            shadowAnimator.setDuration(100);
            shadowAnimator.start();
        } else {
            // Cancelling first stops a running fade-out from lowering the alpha again after it is
            // set to opaque.
            if (shadowAnimator != null) shadowAnimator.cancel();
            View shadowView = getShadowView(child);
            shadowView.setAlpha(1);
        }
    }

    private void updateShadowOnScroll(AppBarLayout child, View target) {
        scroll(child, target);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        // Removes the earlier listener from this target's observer before adding one bound to this
        // gesture's child and target.
        if (scrollListener != null) {
            target.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        scrollListener = () -> updateShadowOnScroll(child, target);
        target.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // The listener is registered whatever the superclass decides about accepting the nested
        // scroll.
        return super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
    }


}
