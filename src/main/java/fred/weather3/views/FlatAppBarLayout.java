/*
 * AppBarLayout subclass that only forwards the XML-inflation constructor and adds no behaviour.
 */
package fred.weather3.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.appbar.AppBarLayout;

public class FlatAppBarLayout extends AppBarLayout {

    public FlatAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
