package fred.weather3.views.dayViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import butterknife.ButterKnife;

import fred.weather3.tools.AnimUtils;

/**
 * The details of a day row. The detail layout is inflated into the row, bound to the subclass and
 * hidden; expanding shows it and animates the row's height from the header to the full height,
 * contracting animates back and hides it.
 */
public abstract class CollapsibleDetails {
    /**
     * True from the start of an expand until the start of a contract.
     */
    public boolean opened;
    /**
     * True while the content is shown: from the start of an expand until a contract has ended.
     */
    public boolean expanded;
    /**
     * The row. Its height is what animates.
     */
    protected View view;
    private int headerHeight;
    private int contentHeight;
    private ValueAnimator heightAnimator;

    public CollapsibleDetails(ViewGroup parent, @LayoutRes int layout) {
        LayoutInflater.from(parent.getContext()).inflate(layout, parent, true);
        view = parent;
        ButterKnife.bind(this, view);
        hideContent();
    }

    /**
     * Runs onEnd when the height reaches the target, unless another animation took over.
     */
    private void animateHeight(int to, Runnable onEnd) {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        heightAnimator = AnimUtils.animateHeight(view.getHeight(), to, view);
        heightAnimator.addListener(new AnimatorListenerAdapter() {
            boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    onEnd.run();
                }
            }
        });
        heightAnimator.start();
    }

    /**
     * Measures the row's natural height at its current width (any width before its first layout).
     */
    private int measureRow() {
        int width = view.getWidth();
        int widthSpec = width > 0
                ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    /**
     * Shows the content while it is hidden; the caller measures the full height afterwards.
     */
    private void showDetails() {
        if (!expanded) {
            measureHeader();
            showContent();
            refresh();
            expanded = true;
        }
    }

    /**
     * The row keeps wrapping its content once an animation is over, so later refreshes fit.
     */
    private void wrapHeight() {
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.requestLayout();
    }

    public void contract2() {
        opened = false;
        animateHeight(headerHeight, () -> {
            hideContent();
            expanded = false;
            wrapHeight();
        });
    }

    public void expand2() {
        opened = true;
        showDetails();
        contentHeight = measureRow();
        animateHeight(contentHeight, this::wrapHeight);
    }

    /**
     * The row's full height, measured when it last expanded or opened.
     */
    public int getContentHeight() {
        return contentHeight;
    }

    /**
     * Measures the row while the content is hidden. Subclasses place their content here.
     */
    public void measureHeader() {
        headerHeight = measureRow();
    }

    /**
     * Opens at once, without animating.
     */
    public void openInstantly() {
        if (heightAnimator != null) {
            heightAnimator.cancel();
        }
        opened = true;
        showDetails();
        contentHeight = measureRow();
        wrapHeight();
    }

    public abstract void hideContent();

    public abstract void showContent();

    /**
     * Fills the content with the row's current day. Called only while the content is shown.
     */
    public abstract void refresh();
}
