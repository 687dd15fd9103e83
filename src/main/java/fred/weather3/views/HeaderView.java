/*
 * Text view used as a header; setTitle puts a string resource into the view with id header_title,
 * searched from this view downward.
 */
package fred.weather3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatTextView;

import fred.weather3.R;

public class HeaderView extends AppCompatTextView {

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * findViewById also matches this view itself when its own id is header_title.
     */
    public void setTitle(@StringRes int titleRes) {
        ((TextView) findViewById(R.id.header_title)).setText(titleRes);
    }
}
