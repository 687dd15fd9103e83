/*
 * Connects MainActivity's annotated fields and click handlers to the views in its layout. The
 * constructor looks up each required view by id, assigns it to the activity's field, and installs
 * debouncing click listeners that call toggleFavourite, openSearch and openDrawer; unbind reverses
 * all of this.
 */
package fred.weather3;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;

import fred.weather3.views.NavigationView;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can clear the activity's fields; null after unbind.
   */
  private MainActivity target;

  /**
   * The clickable views are kept so unbind can remove their listeners.
   */
  private View favouriteButtonView;

  private View searchButtonView;

  private View drawerIconView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Binding to an activity searches its whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted text names the field in that error.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", AppBarLayout.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.coordinator_layout, "field 'coordinatorLayout'", CoordinatorLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'navigationView'", NavigationView.class);
    // The favourite button is both a bound field and a click target, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.favourite_button, "field 'favouriteButton' and method 'toggleFavourite'");
    target.favouriteButton = Utils.castView(view, R.id.favourite_button, "field 'favouriteButton'", ImageView.class);
    favouriteButtonView = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toggleFavourite();
      }
    });
    target.actionBarTitle = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'actionBarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.search_button, "method 'openSearch'");
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openSearch(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.drawer_icon, "method 'openDrawer'");
    drawerIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openDrawer();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.toolbar = null;
    target.coordinatorLayout = null;
    target.navigationView = null;
    target.favouriteButton = null;
    target.actionBarTitle = null;

    // Listeners are removed so the views no longer call into the activity.
    favouriteButtonView.setOnClickListener(null);
    favouriteButtonView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    drawerIconView.setOnClickListener(null);
    drawerIconView = null;
  }
}
