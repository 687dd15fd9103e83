/*
 * Offers a choice between English and the device language. Each button's click handler stores the
 * choice through P.useDeviceLanguage and commits it. Choosing English then starts MainActivity,
 * while continuing just hides this view.
 */
package fred.weather3.shards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import fred.weather3.MainActivity;
import fred.weather3.R;
import fred.weather3.tools.P;

public class SelectLanguageView extends RelativeLayout {
  public SelectLanguageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @OnClick(R.id.english_button)
  protected void switchToEnglish(View v) {
    P.useDeviceLanguage.put(false).commit();
    Context context = v.getContext();
    // The commit runs before the activity starts, so the stored choice is already in place when it
    // launches.
    context.startActivity(new Intent(context, MainActivity.class));
  }

  @OnClick(R.id.continue_button)
  protected void dismiss() {
    P.useDeviceLanguage.put(true).commit();
    setVisibility(View.GONE);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  public SelectLanguageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
}
