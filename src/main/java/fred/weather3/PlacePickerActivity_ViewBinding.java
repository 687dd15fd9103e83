/*
 * Connects PlacePickerActivity's fields to views found under a root view, and routes clicks to its
 * methods. The constructor looks up each required view by id, casting it to the field's type, and
 * installs listeners. Item clicks go to onItemClick and the clear button to onClear; the back
 * button and root layout both go to onBack. unbind nulls the activity's fields, removes every
 * listener it set, and can only run once.
 */
package fred.weather3;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PlacePickerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; null marks the binding as already released.
   */
  private PlacePickerActivity target;

  /**
   * These view references are kept so unbind can remove the listeners after the target's fields
   * are cleared.
   */
  private View autocompletePlacesView;

  private View buttonClearView;

  private View buttonBackView;

  private View rootLayoutView;

  @UiThread
  public PlacePickerActivity_ViewBinding(PlacePickerActivity target) {
    // The window's decor view is the root, so ids are looked up across the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlacePickerActivity_ViewBinding(final PlacePickerActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field when the view is missing or has the wrong type.
    target.mAutocompleteView = Utils.findRequiredViewAsType(source, R.id.search_box, "field 'mAutocompleteView'", AutoCompleteTextView.class);
    target.mErrorMessageTextView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'mErrorMessageTextView'", TextView.class);
    target.mAttributionImageView = Utils.findRequiredViewAsType(source, R.id.attribution, "field 'mAttributionImageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.autocomplete_places, "field 'mAutocompletePlacesListView' and method 'onItemClick'");
    target.mAutocompletePlacesListView = Utils.castView(view, R.id.autocomplete_places, "field 'mAutocompletePlacesListView'", ListView.class);
    autocompletePlacesView = view;
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
        target.onItemClick(parent, clickedView, position, id);
      }
    });
    target.searchCardLayout = Utils.findRequiredViewAsType(source, R.id.search_card_layout, "field 'searchCardLayout'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.button_clear, "field 'buttonClear' and method 'onClear'");
    target.buttonClear = view;
    buttonClearView = view;
    // The debouncing listener ignores a click that follows another too closely, so onClear is not
    // run twice for one quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClear();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back, "method 'onBack'");
    buttonBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBack();
      }
    });
    // Taps on the root layout go to the same onBack as the back button.
    view = Utils.findRequiredView(source, R.id.root_layout, "method 'onBack'");
    rootLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlacePickerActivity target = this.target;
    // A second call throws, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAutocompleteView = null;
    target.mErrorMessageTextView = null;
    target.mAttributionImageView = null;
    target.mAutocompletePlacesListView = null;
    target.searchCardLayout = null;
    target.buttonClear = null;

    ((AdapterView<?>) autocompletePlacesView).setOnItemClickListener(null);
    autocompletePlacesView = null;
    buttonClearView.setOnClickListener(null);
    buttonClearView = null;
    buttonBackView.setOnClickListener(null);
    buttonBackView = null;
    rootLayoutView.setOnClickListener(null);
    rootLayoutView = null;
  }
}
