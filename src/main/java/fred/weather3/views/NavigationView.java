/*
 * Navigation drawer panel holding a ListView: a non-selectable header, then rows from
 * NavigationLocationsAdapter built from the locations saved in preferences. Clicks are routed by
 * each row view's tag, so NamedLocation tags and Integer menu ids reach OnNavigationListener or
 * start activities. selectedTag remembers the last entry selected through setSelectedByTag, so it
 * can be checked again after a removal rebuilds the adapter. The host context must implement
 * OnNavigationListener and be an Activity.
 */
package fred.weather3.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.material.internal.ScrimInsetsFrameLayout;

import fred.weather3.ColorGuideActivity;
import fred.weather3.HelpTranslateActivity;
import fred.weather3.R;
import fred.weather3.adapters.NavigationLocationsAdapter;
import fred.weather3.apis.locations.LocationManager;
import fred.weather3.apis.locations.NamedLocation;
import fred.weather3.tools.AnimUtils;

import java.util.List;

public class NavigationView extends ScrimInsetsFrameLayout implements NavigationLocationsAdapter.OnRemoveLocationListener, AdapterView.OnItemClickListener {

    /**
     * Last tag passed to setSelectedByTag; it is reapplied after a removal.
     */
    Object selectedTag;
    /**
     * This is the same list the adapter shows, so removing from it and saving both work on the
     * shown data.
     */
    List<NamedLocation> locations;


    NavigationLocationsAdapter locationsAdapter;

    ListView menuList;

    OnNavigationListener navigationListener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fails fast, because click handling calls the listener without null checks; the Activity
        // cast below also throws if the context is not an Activity.
        if (!(getContext() instanceof OnNavigationListener)) {
            throw new IllegalArgumentException("Context must implement OnNavigationListener.");
        }
        navigationListener = (OnNavigationListener) getContext();

        LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

        // The view is inflated without attaching so that it gets layout params, then added
        // explicitly as the only child.
        menuList = (ListView) inflater.inflate(R.layout.navigation_menu, this, false);
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        addView(menuList);

        // Inflated against menuList for layout params, but attached only as a header; false makes
        // it unclickable and keeps it from being checked.
        View header = inflater.inflate(R.layout.drawer_header, menuList, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Add padding to avoid content going under the status bar.
            View view = header.findViewById(R.id.header_content);
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getStatusBarHeight(), view.getPaddingRight(), view.getPaddingBottom());
        }
        // The header is added before the adapter is first set.
        menuList.addHeaderView(header, null, false);

        populateLocations();

        menuList.setOnItemClickListener(this);
        // The drawer opens with the current-location row checked.
        setCurrentLocationSelected();
    }

    /**
     * Looks up the platform dimension by name; it returns 0 when the resource is not found,
     * because getIdentifier then yields 0.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void populateLocations() {
        // Reloads from preferences and installs a fresh adapter on every call, replacing the
        // previous list and adapter.
        locations = LocationManager.getInstance(getContext()).getLocationsFromPrefs();
        locationsAdapter = new NavigationLocationsAdapter(getContext(), R.layout.drawer_item, locations);
        locationsAdapter.setOnRemoveLocationListener(this);
        menuList.setAdapter(locationsAdapter);
    }

    private void sendFeedbackEmail() {
        String[] TO = {"feedback@mail.example"};
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the recipient
        // goes in EXTRA_EMAIL.
        Uri uri = Uri.parse("mailto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_EMAIL, TO);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Forecaster feedback");

        getContext().startActivity(Intent.createChooser(intent, getContext().getResources().getString(R.string.feedback)));
    }

    /**
     * Rebuilds with a new adapter instead of refreshing the existing one.
     */
    public void notifyDataSetChanged() {
        populateLocations();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatching on the tag instead of the position keeps the header offset out of this
        // logic; rows with other tags or no tag are ignored.
        Object tag = view.getTag();
        if (tag instanceof NamedLocation) {
            final NamedLocation nl = (NamedLocation) tag;
            navigationListener.onLocationSelected(nl);
            menuList.setItemChecked(position, true);
        } else if (tag instanceof Integer) {
            // Unboxes the Integer tag and compares it with menu resource ids; only the
            // current-location branch checks its row.
            switch ((int) tag) {
                case R.id.menu_item_current_location:
                    navigationListener.onCurrentLocationSelected();
                    menuList.setItemChecked(position, true);
                    break;
                case R.id.menu_item_translate:
                    getContext().startActivity(new Intent(getContext(), HelpTranslateActivity.class));
                    break;
                case R.id.menu_item_color_guide:
                    getContext().startActivity(new Intent(getContext(), ColorGuideActivity.class));
                    break;
                case R.id.menu_item_feedback:
                    sendFeedbackEmail();
                    break;
                case R.id.menu_item_settings:
                    navigationListener.onSettingsSelected();
                    break;

            }
        }
    }


    @Override
    public void onRemoveLocation(View view, final NamedLocation location) {
        // The row fades out first; the data changes only when the animation ends, so the row stays
        // visible while it fades.
        ValueAnimator fadeOut = AnimUtils.fadeOut(view);
        fadeOut.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes by equality, persists, then reloads from preferences so the list and the
                // storage agree.
                locations.remove(location);
                LocationManager.getInstance(getContext()).saveLocationsToPrefs(locations);
                populateLocations();
                // The rebuilt list shifts positions, so the remembered selection is looked up
                // again by tag.
                setSelectedByTag(selectedTag);
            }
        });
        fadeOut.start();
    }

    public void setCurrentLocationSelected() {
        setSelectedByTag(R.id.menu_item_current_location);
    }

    public void setLocationSelected(NamedLocation location) {
        setSelectedByTag(location);
    }


    /**
     * Replaces the listener taken from the context in the constructor.
     */
    public void setOnNavigationListener(OnNavigationListener listener) {
        this.navigationListener = listener;
    }

    /**
     * The tag must be non-null, since equals is called on it; when nothing matches, the currently
     * checked row is unchecked.
     */
    public void setSelectedByTag(Object tag) {
        this.selectedTag = tag;
        // Example: one header and 5 adapter rows give 6 − 5 = 1, so a match at adapter index 2
        // checks list position 3.
        int addToIndex = menuList.getCount() - locationsAdapter.getCount(); // number of header items before the adapter's items
        for (int i = 0; i < locationsAdapter.getCount(); i++) {
            if (tag.equals(locationsAdapter.getItemTag(i))) {
                menuList.setItemChecked(addToIndex + i, true);
                return;
            }
        }
        menuList.setItemChecked(menuList.getCheckedItemPosition(), false);
    }

    /**
     * Receives the choices that change what the host shows: the current location, a saved
     * location, or settings; the translate, colour guide and feedback rows are handled here
     * without it.
     */
    public static interface OnNavigationListener {

        void onCurrentLocationSelected();

        void onLocationSelected(NamedLocation location);

        void onSettingsSelected();


    }
}
