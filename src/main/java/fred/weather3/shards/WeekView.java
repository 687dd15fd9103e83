package fred.weather3.shards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;

import fred.weather3.R;
import fred.weather3.apis.forecast.model2.WeatherForecast;
import fred.weather3.shards.interfaces.UpdatableWeatherView;

/**
 * The week: tabs for sky, temperature and wind, each page a CollapsibleWeekView of day rows.
 */
public class WeekView extends LinearLayout implements UpdatableWeatherView {
  /**
   * Day row layout and tab title of each page, in tab order.
   */
  private static final int[] DAY_LAYOUTS =
      { R.layout.day_view_sky, R.layout.day_view_temperature, R.layout.day_view_wind };
  private static final int[] TAB_TITLES =
      { R.string.tab_sky, R.string.tab_temperature, R.string.tab_wind };

  @BindView(R.id.tab_layout)
  TabLayout tabLayout;
  @BindView(R.id.view_pager)
  ViewPager viewPager;

  /**
   * All pages exist from the start, so each gets every update whether it is shown or not.
   */
  CollapsibleWeekView[] pages;

  public WeekView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);

    pages = new CollapsibleWeekView[DAY_LAYOUTS.length];
    for (int i = 0; i < pages.length; i++) {
      pages[i] = new CollapsibleWeekView(getContext(), null);
      pages[i].setOrientation(VERTICAL);
      pages[i].setDayLayoutResId(DAY_LAYOUTS[i]);
    }

    viewPager.setAdapter(new WeekPagerAdapter());
    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        // the pager takes the height of the page shown
        requestLayout();
      }
    });
    tabLayout.setupWithViewPager(viewPager);
  }

  /**
   * A ViewPager can't wrap its content, so it is given the height of the page shown.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
    CollapsibleWeekView page = pages[viewPager.getCurrentItem()];
    page.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    viewPager.getLayoutParams().height = page.getMeasuredHeight();

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  @Override
  public void update(WeatherForecast weatherForecast) {
    for (CollapsibleWeekView page : pages) {
      page.update(weatherForecast);
    }
  }

  private class WeekPagerAdapter extends PagerAdapter {
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return getContext().getString(TAB_TITLES[position]);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      container.addView(pages[position]);
      return pages[position];
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      return view == object;
    }
  }
}
