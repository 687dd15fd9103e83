package fred.weather3;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import fred.weather3.views.ProgressWheel;

/**
 * Shown while a location or forecast loads: a spinning wheel.
 */
public class InitializingFragment extends Fragment {
  @BindView(R.id.progress_view)
  ProgressWheel initProgressBar;

  /**
   * Stops the wheel before the fragment is replaced. The view may not exist yet.
   */
  public void freeze() {
    if (initProgressBar != null) {
      initProgressBar.freeze();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_initializing, container, false);
    ButterKnife.bind(this, view);
    return view;
  }
}
