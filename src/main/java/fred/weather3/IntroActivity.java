/*
 * Onboarding flow of three slides that share one background color. Both Done and Skip start
 * MainActivity. Moving to the next slide and changing slides do nothing extra.
 */
package fred.weather3;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class IntroActivity extends AppIntro {
  /**
   * Starts MainActivity without calling finish(), so this activity stays on the back stack.
   */
  private void launchMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    startActivity(intent);
  }

  @Override
  public void init(Bundle savedInstanceState) {
    int slideColor = Color.parseColor("#2279BD");

    // Each slide passes an empty title and shows only its description and image.
    addSlide(AppIntroFragment.newInstance("", getString(R.string.slide_1_description), R.drawable.slide_1, slideColor));
    addSlide(AppIntroFragment.newInstance("", getString(R.string.slide_2_description), R.drawable.slide_2, slideColor));
    addSlide(AppIntroFragment.newInstance("", getString(R.string.slide_3_description), R.drawable.slide_3, slideColor));

    showSkipButton(true);
    setProgressButtonEnabled(true);
    showStatusBar(true);
    setVibrate(false);
  }


  @Override
  public void onDonePressed() {
    launchMainActivity();
  }

  @Override
  public void onNextPressed() {
  }

  @Override
  public void onSkipPressed() {
    launchMainActivity();
  }

  @Override
  public void onSlideChanged() {
  }
}
