/*
 * Hosts a tabbed pager of week pages. The first show creates the adapter from the weather,
 * attaches it, starts on the second page and links the tabs. Later calls update the adapter's data
 * and pass the new weather to each pager child that is a WeatherSection.
 */
package fred.weather3.controllers;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import fred.weather3.R;
import fred.weather3.apis.forecast.model.WeatherResponse;
import fred.weather3.controllers.common.WeatherSection;

public class WeekView extends LinearLayout implements WeatherSection {
    @Bind(R.id.tab_layout) TabLayout tabLayout;
    @Bind(R.id.week_view_pager) ViewPager viewPager;

    /**
     * Assigned only in the first branch of show. The update branch relies on it being the adapter
     * this class attached to the pager.
     */
    WeekPagerAdapter pagerAdapter;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void show(WeatherResponse weather) {
        if (viewPager.getAdapter() == null) {
            pagerAdapter = new WeekPagerAdapter(this, getContext(), weather);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(1);    // Start on second page
            // Tabs are linked only after the adapter is set, so they can read its pages.
            tabLayout.setupWithViewPager(viewPager);
        } else {
            pagerAdapter.update(weather);
            // Only pages currently attached as pager children are shown the new weather here.
            // Detached pages are not touched by this loop.
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View viewPagerChild = viewPager.getChildAt(i);

                if (viewPagerChild instanceof WeatherSection) {
                    ((WeatherSection) viewPagerChild).show(weather);
                }
            }
        }
    }
}
