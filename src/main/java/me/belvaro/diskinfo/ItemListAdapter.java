/*
 * Adapts the app-wide item list for the list screen, inflating headers and items from two layouts.
 * getItemViewType and isEnabled both test for HeaderItem, so header views are recycled only into
 * header rows and can't be tapped. Item rows take their name, usage and percent text from one
 * ItemFormatter built from the display settings. setContext swaps those settings without
 * rebuilding the adapter.
 */
package me.belvaro.diskinfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import me.belvaro.diskinfo.item.BaseItem;
import me.belvaro.diskinfo.item.HeaderItem;
import me.belvaro.diskinfo.preferences.DisplayPreferences;
import me.belvaro.diskinfo.prp.R;

/**
 * The list's adapter over the app-wide item list: a header row per group and a row per item.
 * Header rows are not clickable.
 */
public class ItemListAdapter extends ArrayAdapter<BaseItem> {
    private final ItemFormatter formatter;

    public ItemListAdapter(Context context, List<BaseItem> items) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses
        // ArrayAdapter's default one.
        super(context, 0, items);
        formatter = ItemFormatter.create(DisplayPreferences.create(context));
    }

    /**
     * Reads the display settings again, so a refresh after they changed shows them.
     */
    public void setContext(Context context) {
        formatter.setSettings(DisplayPreferences.create(context));
    }

    @Override
    public int getViewTypeCount() {
        // Must stay in step with getItemViewType, whose values 0 and 1 have to be below this count
        // for ListView's recycler.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof HeaderItem ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled row by row instead of treating every row as
        // tappable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(getItem(position) instanceof HeaderItem);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseItem item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (item instanceof HeaderItem) {
            // The recycler only hands back a view of the same type, so a non-null convertView here
            // is a header TextView.
            TextView header = (TextView) (convertView != null ? convertView
                    : inflater.inflate(R.layout.list_header, parent, false));
            header.setText(item.getName());
            return header;
        }

        // A recycled view here came from list_item and has the name, size and percent views. In
        // the tests the RAM row reads RAM, 8 GB and 75 %. The percent is left blank when free is
        // shown or the used size is null.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.list_item, parent, false);
        ((TextView) row.findViewById(R.id.name)).setText(formatter.format(item));
        ((TextView) row.findViewById(R.id.size)).setText(formatter.formatUsage(item));
        // Compact mode shows the free size instead of the percent.
        boolean noPercent = formatter.isFreeShown() || item.getUsage().getUsed() == null;
        ((TextView) row.findViewById(R.id.percent)).setText(noPercent ? "" : formatter.formatPercent(item));
        return row;
    }
}
