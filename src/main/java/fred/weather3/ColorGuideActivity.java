/*
 * Shows the color guide layout, with its toolbar set as the action bar and the up arrow enabled.
 */
package fred.weather3;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import fred.weather3.tools.DayNightAppCompatActivity;

public class ColorGuideActivity extends DayNightAppCompatActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_color_guide);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    // getSupportActionBar() returns a bar only because setSupportActionBar ran just above.
    actionBar.setDisplayHomeAsUpEnabled(true);
  }
}
