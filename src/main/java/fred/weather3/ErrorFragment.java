package fred.weather3;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Error screen with one message and one action button. Values set before the view exists are
 * stored and applied in onCreateView.
 */
public class ErrorFragment extends Fragment {
  @StringRes
  int messageRes;
  @StringRes
  int buttonTextRes;

  @BindView(R.id.errorMessage)
  TextView errorMessageTextView;

  @BindView(R.id.action)
  Button actionButton;

  View.OnClickListener actionListener;

  /**
   * @param messageStringRes R.string resource for message
   * @param buttonStringRes R.string resource for button
   * @param listener OnClick handler for button
   * @return new instance
   */
  public static ErrorFragment newInstance(int messageStringRes, int buttonStringRes, View.OnClickListener listener) {
    // The fragment is not added yet, so each setter only stores its value.
    ErrorFragment f = new ErrorFragment();
    f.setErrorMessage(messageStringRes);
    f.setButtonText(buttonStringRes);
    f.setOnActionClickListener(listener);

    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_error, container, false);
    ButterKnife.bind(this, view);

    // 0 means no message was set, which leaves the layout's own text.
    if (messageRes != 0) {
      errorMessageTextView.setText(getString(messageRes));
    }

    if (buttonTextRes != 0) {
      actionButton.setText(getString(buttonTextRes));
    }

    // A null listener leaves the button without a click handler from this fragment.
    if (actionListener != null) {
      actionButton.setOnClickListener(actionListener);
    }

    return view;
  }

  /**
   * Set the text for the action button
   *
   * @param stringRes Action button string resource
   */
  public void setButtonText(@StringRes int stringRes) {
    buttonTextRes = stringRes;
    // Once added, the change is applied to the bound view at once. Otherwise it waits for
    // onCreateView.
    if (isAdded()) {
      actionButton.setText(getString(buttonTextRes));
    }
  }

  /**
   * Set the text of the error message
   *
   * @param stringRes Error message string resource
   */
  public void setErrorMessage(@StringRes int stringRes) {
    messageRes = stringRes;
    if (isAdded()) {
      errorMessageTextView.setText(getString(messageRes));
    }
  }

  /**
   * Set action button click listener
   *
   * @param listener OnClick event handler for action button
   */
  public void setOnActionClickListener(View.OnClickListener listener) {
    actionListener = listener;
    if (isAdded()) {
      actionButton.setOnClickListener(actionListener);
    }
  }
}
