/*
 * Backs a navigation drawer list with a fixed sequence of rows built once in the constructor:
 * current location, a separator, a saved-locations subheader followed by one row per saved
 * location or a description text, another separator, then settings, color guide, feedback and,
 * outside English, translate. Each row carries a view type that picks one of four layouts in
 * getView, and a tag (a menu resource id or a NamedLocation) that callers read back with
 * getItemTag. Saved-location rows show a remove button whose click goes, with its location, to the
 * registered listener; remove then drops a row by position and refreshes the list.
 */
package fred.weather3.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fred.weather3.R;
import fred.weather3.apis.locations.NamedLocation;

import java.util.ArrayList;
import java.util.List;

public class NavigationLocationsAdapter extends BaseAdapter implements View.OnClickListener {

    Context context;
    List<NavigationItem> items;
    private LayoutInflater inflater;
    OnRemoveLocationListener listener;
    int separatorPadding;

    public NavigationLocationsAdapter(Context context, int itemLayoutRes, List<NamedLocation> savedLocations) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();

        // Read once and applied to every separator row in getView.
        this.separatorPadding = context.getResources().getDimensionPixelOffset(R.dimen.design_navigation_separator_vertical_padding);

        NavigationItem loc = new NavigationItem(ITEM);
        loc.iconRes = R.drawable.ic_my_location_black_24dp;
        loc.title = context.getResources().getString(R.string.current_location);
        loc.tag = R.id.menu_item_current_location;
        items.add(loc);

        items.add(new NavigationItem(SEPARATOR));

        NavigationItem savedLocationsLabel = new NavigationItem(SUBHEADER);
        savedLocationsLabel.title = context.getString(R.string.saved_location_subheader);
        items.add(savedLocationsLabel);

        // With no saved locations, a text row describing them takes the place of the list.
        if (savedLocations.size() > 0) {
            addSavedLocations(savedLocations);
        } else {
            NavigationItem desc = new NavigationItem(TEXT);
            desc.title = context.getString(R.string.saved_location_description);
            items.add(desc);
        }

        items.add(new NavigationItem(SEPARATOR));

        NavigationItem sett = new NavigationItem(ITEM);
        sett.iconRes = R.drawable.ic_settings_black_24dp;
        sett.title = context.getResources().getString(R.string.settings);
        sett.tag = R.id.menu_item_settings;
        items.add(sett);

        NavigationItem colors = new NavigationItem(ITEM);
        colors.iconRes = R.drawable.ic_help_black_24dp;
        colors.title = context.getResources().getString(R.string.color_guide);
        colors.tag = R.id.menu_item_color_guide;
        items.add(colors);

        NavigationItem feedback = new NavigationItem(ITEM);
        feedback.iconRes = R.drawable.ic_feedback_black_24dp;
        feedback.title = context.getResources().getString(R.string.feedback);
        feedback.tag = R.id.menu_item_feedback;
        items.add(feedback);

        // Checks the device-wide system locale rather than the context's, so the translate row
        // appears whenever the system language is not English.
        if (!Resources.getSystem().getConfiguration().locale.getLanguage().equals("en")) {
            NavigationItem translate = new NavigationItem(ITEM);
            translate.iconRes = R.drawable.ic_translate_black_24dp;
            translate.title = context.getResources().getString(R.string.translate);
            translate.tag = R.id.menu_item_translate;
            items.add(translate);
        }
    }

    /**
     * These values double as view type ids, so they must stay within 0 to getViewTypeCount() minus
     * one, which is 0 to 3 here.
     */
    static final int ITEM = 0;
    static final int SUBHEADER = 1;
    static final int SEPARATOR = 2;
    static final int TEXT = 3;

    private void addSavedLocations(List<NamedLocation> savedLocations) {
        for (NamedLocation location : savedLocations) {
            NavigationItem savedLoc = new NavigationItem(ITEM);
            savedLoc.iconRes = R.drawable.ic_star_24dp;
            savedLoc.title = location.getShortenedAddress();
            savedLoc.subtitle = location.getVagueAddress();
            // Only saved locations are removable, and their tag is the location itself, which
            // onClick later reads back from the row.
            savedLoc.removable = true;
            savedLoc.tag = location;
            items.add(savedLoc);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavigationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The tag is an Integer menu id for fixed items or a NamedLocation for saved ones; separators,
     * subheaders and text rows have none and give null.
     */
    public Object getItemTag(int position) {
        NavigationItem item = items.get(position);
        if (item.hasTag())
            return item.tag;
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NavigationItem item = items.get(position);

        // Rows are recycled per view type, so each branch resets whatever a previous row of the
        // same type may have changed.
        switch (item.viewType) {
            case ITEM: {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.drawer_item, parent, false);
                ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.iconRes);
                ((TextView) convertView.findViewById(R.id.title)).setText(item.title);
                TextView subtitle = convertView.findViewById(R.id.subtitle);
                // Visibility is set in both cases because a recycled row may still show an earlier
                // item's subtitle.
                if (item.subtitle != null) {
                    subtitle.setText(item.subtitle);
                    subtitle.setVisibility(View.VISIBLE);
                } else
                    subtitle.setVisibility(View.GONE);
                View removeButton = convertView.findViewById(R.id.remove_button);
                removeButton.setVisibility(item.removable ? View.VISIBLE : View.GONE);
                removeButton.setOnClickListener(this);
                // Storing the item tag on the row lets onClick find the location from its remove
                // button.
                convertView.setTag(item.tag);
                break;
            }
            case SUBHEADER: {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.design_navigation_item_subheader, parent, false);
                convertView.setOnClickListener(null);
                ((TextView) convertView).setText(item.title);
                break;
            }
            case SEPARATOR: {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.design_navigation_item_separator, parent, false);
                convertView.setEnabled(false);
                convertView.setOnClickListener(null);
                // Padding is set on every bind, so reused separators keep the same vertical
                // spacing.
                convertView.setPadding(0, separatorPadding, 0, separatorPadding);
                break;
            }
            case TEXT: {
                if (convertView == null)
                    convertView = inflater.inflate(R.layout.drawer_item_text, parent, false);
                convertView.setOnClickListener(null);
                ((TextView) convertView).setText(item.title);
                break;
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is the remove button; its parent row holds the NamedLocation set in
        // getView, and both the row and the location go to the listener.
        View container = (View) view.getParent();
        NamedLocation tag = (NamedLocation) container.getTag();
        listener.onRemoveLocation(container, tag);
    }

    /**
     * Positions count every row, separators and headers included, as in getItem.
     */
    public void remove(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    public void setOnRemoveLocationListener(OnRemoveLocationListener listener) {
        this.listener = listener;
    }

    public interface OnRemoveLocationListener {
        void onRemoveLocation(View view, NamedLocation location);
    }

    /**
     * One drawer row: getView reads icon, subtitle, removable and tag only for ITEM rows, while
     * the other types use at most the title.
     */
    static class NavigationItem {
        boolean removable;
        String title, subtitle;
        int viewType, iconRes;
        public Object tag;

        public NavigationItem(int viewType) {
            this.viewType = viewType;
        }

        public boolean hasTag() {
            return tag != null;
        }
    }
}
