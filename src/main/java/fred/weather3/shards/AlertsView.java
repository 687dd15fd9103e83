/*
 * Shows the forecast's alerts as a vertical list of tappable title rows, each opening a dialog
 * with that alert's title and description. update rebuilds the rows on every call, so the list
 * mirrors the latest forecast. A tap routes through showAlertDetails, whose OK button closes the
 * dialog via cancelDialog.
 */
package fred.weather3.shards;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.apis.forecast.model2.Alert;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.interfaces.UpdatableWeatherView;

public class AlertsView extends LinearLayout implements UpdatableWeatherView {
  public AlertsView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Has the DialogInterface.OnClickListener shape so it can be passed as a method reference; the
   * button index is ignored.
   */
  private static void cancelDialog(DialogInterface dialog, int which) {
    dialog.cancel();
  }

  private void showAlertDetails(Alert alert, View v) {
    new AlertDialog.Builder(getContext())
        .setTitle(alert.getTitle())
        .setMessage(alert.getDescription())
        .setPositiveButton(android.R.string.ok, AlertsView::cancelDialog)
        .show();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  @Override
  public void update(WeatherForecast forecast) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // Clearing first keeps rows from an earlier forecast from piling up; an empty alert list
    // leaves the view empty.
    removeAllViews();
    for (Alert alert : forecast.getAlerts()) {
      FrameLayout alertView = (FrameLayout) inflater.inflate(R.layout.alert, this, false);
      TextView alertTitle = alertView.findViewById(R.id.alertTitle);
      alertTitle.setText(alert.getTitle());

      alertView.setOnClickListener(v -> showAlertDetails(alert, v));
      addView(alertView);
    }
  }

  public AlertsView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
