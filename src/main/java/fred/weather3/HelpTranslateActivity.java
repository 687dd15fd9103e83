/*
 * Screen that invites users to help with translation. Its button builds a mailto intent with a
 * fixed recipient and subject and offers it through a chooser of email apps.
 */
package fred.weather3;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import fred.weather3.tools.DayNightAppCompatActivity;

public class HelpTranslateActivity extends DayNightAppCompatActivity {
  @OnClick(R.id.get_in_touch)
  protected void getInTouch() {
    String recipient = "contact@weatherapp.example";
    String[] emailAddresses = { recipient } ;

    // Uri.encode escapes the spaces in the subject so that the mailto query stays well formed.
    final Uri uri =
        Uri.parse("mailto:" + recipient + "?subject=" + Uri.encode("Translating forecaster"));
    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
    // The recipient also goes into EXTRA_EMAIL, so apps that read that extra get it as well as the
    // mailto address.
    intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);

    try {
      startActivity(Intent.createChooser(intent, getResources().getString(R.string.translate)));
    } catch (ActivityNotFoundException e) {
      Toast.makeText(HelpTranslateActivity.this, "There are no email clients installed.",
          Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help_translate);
    // Binding looks up views in the window's decor view, so it has to follow setContentView.
    ButterKnife.bind(this);
  }
}
