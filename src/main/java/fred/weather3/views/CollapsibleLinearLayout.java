package fred.weather3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose CollapsibleView children open and close on tap: a tap on a closed child
 * expands it, a tap on an open one contracts it.
 */
public class CollapsibleLinearLayout extends LinearLayout {

    /**
     * A child that shows more when opened. open() jumps to the opened state without animating.
     */
    public interface CollapsibleView {
        void contract();

        void expand();

        boolean isOpened();

        void open();
    }

    public CollapsibleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void onChildClicked(View child) {
        CollapsibleView collapsibleView = (CollapsibleView) child;
        if (collapsibleView.isOpened()) {
            collapsibleView.contract();
        } else {
            collapsibleView.expand();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CollapsibleView) {
            child.setOnClickListener(this::onChildClicked);
        }
    }
}
