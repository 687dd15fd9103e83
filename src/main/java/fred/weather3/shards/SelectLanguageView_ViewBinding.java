/*
 * Wires the two buttons of SelectLanguageView to its handlers: english_button calls
 * switchToEnglish with the clicked view, and continue_button calls dismiss. It keeps the button
 * references so unbind can detach the listeners. A missing button makes construction fail.
 */
package fred.weather3.shards;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fred.weather3.R;

public class SelectLanguageView_ViewBinding implements Unbinder {
  private SelectLanguageView target;

  private View englishButton;
  private View continueButton;

  @UiThread
  public SelectLanguageView_ViewBinding(SelectLanguageView target) {
    this(target, target);
  }

  @UiThread
  public SelectLanguageView_ViewBinding(SelectLanguageView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.english_button, "method 'switchToEnglish'");
    englishButton = view;
    // DebouncingOnClickListener drops clicks that arrive before the previous one has settled,
    // which guards against a quick double tap running the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchToEnglish(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_button, "method 'dismiss'");
    continueButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.dismiss();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners stops later clicks from reaching the cleared target.
    englishButton.setOnClickListener(null);
    englishButton = null;
    continueButton.setOnClickListener(null);
    continueButton = null;
  }
}
