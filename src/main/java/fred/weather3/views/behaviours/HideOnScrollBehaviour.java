/*
 * Hides a view while the scrolling content sits exactly at its top and shows it again once the
 * content is scrolled. Each nested scroll start swaps in a new view-tree scroll listener on the
 * target that picks hideView or showView from the target's scrollY. Both use AnimUtils fade
 * animators; the fadingOut and fadingIn flags record which fade is under way, so a cancelled fade
 * can start the opposite one unless that one is already flagged. Visibility also acts as state:
 * only a VISIBLE view is faded out and only a GONE view is faded in.
 */
package fred.weather3.views.behaviours;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import fred.weather3.tools.AnimUtils;

public class HideOnScrollBehaviour extends CoordinatorLayout.Behavior<View> {

    private ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * True from the start of a fade-out until it ends or is cancelled; fadingIn plays the same
     * role for fade-ins.
     */
    private boolean fadingOut;

    private boolean fadingIn;

    public HideOnScrollBehaviour(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout layout, View child, View directTargetChild, View target, int axes) {
        if (scrollListener != null) {
            target.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Only a scrollY of exactly zero hides the view; any other value shows it.
                if (target.getScrollY() == 0) {
                    hideView(child);
                } else {
                    showView(child);
                }
            }
        };
        target.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Only vertical nested scrolls are accepted, but the listener above is registered for any
        // axis.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    private void hideView(final View view) {
        // The view stays VISIBLE for the whole fade and becomes GONE only in onAnimationEnd.
        if (view.getVisibility() != View.VISIBLE) return;
        fadingOut = true;
        ValueAnimator animator = AnimUtils.fadeOut(view);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                fadingOut = false;
                // A cancelled fade-out calls showView only when no fade-in is flagged, and
                // showView itself acts only on a GONE view.
                if (!fadingIn) showView(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadingOut = false;
                view.setVisibility(View.GONE);
            }
        });
        animator.start();
    }

    private void showView(final View view) {
        if (view.getVisibility() != View.GONE) return;
        fadingIn = true;
        ValueAnimator animator = AnimUtils.fadeIn(view);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is set when the animation starts so the view can be seen while its
                // alpha rises.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                fadingIn = false;
                // Mirrors the fade-out cancel handler: hideView is tried only when no fade-out is
                // flagged.
                if (!fadingOut) hideView(view);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                fadingIn = false;
            }
        });
        animator.start();
    }
}
