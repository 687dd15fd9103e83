/*
 * Connects the configuration activity's create and cancel buttons to createWidget and cancel
 * through debouncing click listeners, and removes those listeners in unbind. The one-argument
 * constructor searches the activity window's whole decor view. unbind can run once: it sets target
 * to null, so a second call throws.
 */
package fred.weather3.appwidgets.util;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fred.weather3.R;

public class AppWidgetConfigurationActivity_ViewBinding implements Unbinder {
    private AppWidgetConfigurationActivity target;
    private View createButton;

    @UiThread
    public AppWidgetConfigurationActivity_ViewBinding(AppWidgetConfigurationActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public AppWidgetConfigurationActivity_ViewBinding(final AppWidgetConfigurationActivity activity, View source) {
        this.target = activity;
        View view;
        // The description names the bound method and goes into the exception message if the view
        // is missing from the layout.
        view = Utils.findRequiredView(source, R.id.create_button, "method 'createWidget'");
        this.createButton = view;
        // The listener holds the activity directly, not through target, so clearing target alone
        // would not release it; unbind also removes the listeners.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.createWidget();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel_button, "method 'cancel'");
        this.cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                activity.cancel();
            }
        });
    }

    private View cancelButton;

    @Override
    @CallSuper
    public void unbind() {
        // A null target marks bindings that were already cleared.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            this.createButton.setOnClickListener(null);
            this.createButton = null;
            this.cancelButton.setOnClickListener(null);
            this.cancelButton = null;
        }
    }
}
