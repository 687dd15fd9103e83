package fred.weather3;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.interfaces.UpdatableWeatherView;

/**
 * Forecast screen: a vertical list of shards inside rootView, rebuilt by update() from
 * weatherForecast.
 */
public class ForecastFragment extends Fragment {
  WeatherForecast weatherForecast;

  @BindView(R.id.root_view)
  LinearLayout rootView;

  @BindView(R.id.last_updated)
  TextView lastUpdatedTextView;

  @BindView(R.id.forecast_footer)
  LinearLayout footer;

  /**
   * Shard is a section of the Forecast screen. A shard has a header and a body hooked into the root
   * view of the fragment. The header and body views are created by inflateHeader and
   * inflateBody.
   */
  class Shard {
    @StringRes
    int headerTextRes;

    @LayoutRes
    int layoutRes;

    // what gets inflated in inflateHeader()
    View headerView;

    // what gets inflated in inflateBody() - for non-header Shards this is all you have.
    View bodyView;

    /**
     * Shard without a header, such as the change-language shard
     */
    public Shard(@LayoutRes int layoutResId ) {
      layoutRes = layoutResId;
    }

    /**
     * Shard with a header, such as the minutely shard
     */
    public Shard(@StringRes int headerTextResId, @LayoutRes int layoutResId ) {
      headerTextRes = headerTextResId;
      layoutRes = layoutResId;
    }

    /**
     * Attached means the view exists and currently has a parent.
     */
    public boolean isBodyAttached() {
      return bodyView != null && bodyView.getParent() != null;
    }

    public boolean isHeaderAttached() {
      return headerView != null && headerView.getParent() != null;
    }

    public void setBodyView(View v) {
      bodyView = v;
    }

    public void setHeaderView(View v) {
      headerView = v;
    }
  }

  Shard changeLanguageShard = new Shard(R.layout.shard_change_language);
  Shard minutelyShard = new Shard(R.string.minutely_header, R.layout.shard_minutely);
  Shard currentlyShard = new Shard(R.string.currently_header, R.layout.shard_currently);
  Shard weekShard = new Shard(R.string.this_week, R.layout.shard_week_view);
  /**
   * The order of this array is the on-screen order, and findInsertIndex relies on it.
   */
  Shard shards[] = { changeLanguageShard, minutelyShard, currentlyShard, weekShard };

  /**
   * Lookup and find adjust the index of a shard in the root view relative to other existing shards
   *
   * @param namedShard The shard whose position is being requested
   */
  private int findInsertIndex(Shard namedShard) {
    int index = 0;

    for (Shard shard : shards) {
      if (shard == namedShard) {
        break;
      }

      if (shard.isBodyAttached()) {
        index = rootView.indexOfChild(shard.bodyView) + 1;
      }
    }

    return index;
  }

  public static ForecastFragment newInstance(WeatherForecast weatherForecast) {
    ForecastFragment f = new ForecastFragment();
    f.setWeatherData(weatherForecast);
    return f;
  }

  @OnClick(R.id.forecast_footer)
  public void acknowledgementClick() {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://weatherkit.apple.com/legal-attribution.html"));
    startActivity(intent);
  }

  /**
   * Adds the shard's view to the root linear layout of the ForecastFragment
   */
  public void addBody(Shard shard) {
    if (shard.isBodyAttached() == false) {
      shard.setBodyView(inflateBody(shard));

      int insertIndex;
      // A header already attached sits at findInsertIndex, so the body goes one slot after it.
      // This needs addHeader to run before addBody.
      if (shard.isHeaderAttached()) {
        insertIndex = findInsertIndex(shard) + 1;
      } else {
        insertIndex = findInsertIndex(shard);
      }

      rootView.addView(shard.bodyView, insertIndex);
    }
  }

  /**
   * Creates the header view for the shard and adds it to rootView
   */
  public void addHeader(Shard shard) {
    // Views are added only when they are not attached, so update() can run again without making
    // duplicates.
    if (shard.isHeaderAttached() == false) {
      shard.setHeaderView(inflateHeader(shard));

      rootView.addView(shard.headerView, findInsertIndex(shard));
    }
  }

  public Location getLocation() {
    return weatherForecast.getLocation();
  }

  /**
   * Inflate shard view. Does NOT insert it into the fragment view
   */
  public View inflateBody(Shard shard) {
    Activity activity = getActivity();

    // rootView supplies layout params only; false keeps the view unattached.
    return activity.getLayoutInflater().inflate(shard.layoutRes, rootView, false);
  }

  /**
   * Create header view for rootView
   */
  public View inflateHeader(Shard shard) {
    Activity activity = getActivity();

    TextView view =
        (TextView) activity.getLayoutInflater().inflate(R.layout.shard_header, rootView, false);

    // addHeader is called only for shards built with a header text.
    view.setText(shard.headerTextRes);

    return view;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_forecast, container, false);
    ButterKnife.bind(this, view);

    // On recreation the saved forecast replaces the one passed to newInstance. It must be non-null
    // before update() runs below.
    if (savedInstanceState != null) {
      weatherForecast = savedInstanceState.getParcelable("weatherData");
    }

    LayoutAnimationController controller =
        AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.listview);
    rootView.setLayoutAnimation(controller);

    update();

    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // This key must match the one read in onCreateView.
    outState.putParcelable("weatherData", weatherForecast);
    super.onSaveInstanceState(outState);
  }

  public void setLastUpdated() {
    /* intentionally blank */
  }

  /**
   * Header and body are each removed only if attached, so this is a no-op for a shard that is not
   * shown.
   */
  public void removeShard(Shard shard) {
    removeShardHeader(shard);

    if (shard.isBodyAttached()) {
      rootView.removeView(shard.bodyView);
    }
  }

  public void removeShardHeader(Shard shard) {
    if (shard.isHeaderAttached()) {
      rootView.removeView(shard.headerView);
    }
  }

  /**
   * Removes children whose tag equals resId. The id is boxed to Integer, so a tag of another type
   * never matches.
   */
  public void removeShard(int resId) {
    for (int i = 0; i < rootView.getChildCount(); i++) {
      View view = rootView.getChildAt(i);

      if (view.getTag() != null) {
        if (view.getTag().equals(resId)) {
          rootView.removeViewAt(i--);
        }
      }
    }

    rootView.invalidate();
  }

  public void setWeatherData(WeatherForecast weatherForecast) {
    this.weatherForecast = weatherForecast;
  }

  public void update() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    // Once the link is shown, 66 is stored. The change-language shard therefore appears on only
    // one update while the translation is marked incomplete, and later updates remove it.
    int translationOutdated = prefs.getInt("translation_outdated", 0);

    // Translator backlink
    if (translationOutdated < 66 && (getResources().getBoolean(R.bool.translation_incomplete))) {
      addBody(changeLanguageShard);

      prefs.edit().putInt("translation_outdated", 66).apply();
    } else {
      removeShard(changeLanguageShard);
    }

    // The minutely shard is shown only when rain is expected, and is removed otherwise.
    if (weatherForecast.hasMinutely() && weatherForecast.nextMinutelyRain() > 0) {
      addHeader(minutelyShard);
      addBody(minutelyShard);
    } else {
      removeShard(minutelyShard);
    }

    // currently shard
    addHeader(currentlyShard);
    addBody(currentlyShard);

    // week shard
    addHeader(weekShard);
    addBody(weekShard);

    // update the Shard views
    for (int i = 0; i < rootView.getChildCount(); i++) {
      View view = rootView.getChildAt(i);

      if (view instanceof UpdatableWeatherView) {
        UpdatableWeatherView uwv = (UpdatableWeatherView) view;
        uwv.update(weatherForecast);
      }
    }

    setLastUpdated();

    // The footer is added back only when it has no parent.
    if (footer.getParent() == null) {
      rootView.addView(footer, 8);
    }
  }
}
