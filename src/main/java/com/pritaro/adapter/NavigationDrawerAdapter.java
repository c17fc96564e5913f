/*
 * Shows drawer pages as title rows from a caller-supplied list of PageHolder and maps between row
 * positions and page ids in both directions. getItemId and getPageHolderId return the page id at a
 * position, and getPosition returns the position of a page id. setPageHolderList swaps the list by
 * reference and refreshes the view.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.enums.PageHolder;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {

    private List<PageHolder> pageHolderList = new ArrayList<>();

    public NavigationDrawerAdapter(List<PageHolder> pageHolderList) {
        this.pageHolderList = pageHolderList;
    }

    /**
     * Scans the list in order for the first page whose id matches. If no page matches, it returns
     * 0, which selects the first row.
     */
    public int getPosition(int sectionNumber) {
        for (PageHolder pageHolder: pageHolderList) {
            if (pageHolder.getId() == sectionNumber) {
                return pageHolderList.indexOf(pageHolder);
            }
        }

        return 0;
    }

    @Override
    public int getCount() {
        return pageHolderList.size();
    }

    @Override
    public Object getItem(int position) {
        return pageHolderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The page's own id is used instead of the position, so ids stay the same when the list is
        // reordered.
        return pageHolderList.get(position).getId();
    }

    /**
     * This class contains all the view for a cell. This avoids calling findViewById each time.
     */
    private class ViewHolder {
        TextView titleTextView;
    }

    public int getPageHolderId(int _position) {
        return pageHolderList.get(_position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout_ attributes of the item's root are not
            // applied. Recycled rows get their ViewHolder back from the view tag.
            convertView = inflater.inflate(R.layout.navigation_drawer_list_item, null);
            ViewHolder vh = new ViewHolder();
            vh.titleTextView = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(vh);
        }

        final PageHolder pageHolder = pageHolderList.get(position);

        ViewHolder holder = (ViewHolder) convertView.getTag();
        TextView titleTextView = holder.titleTextView;
        titleTextView.setText(pageHolder.getPageTitle());

        return convertView;
    }

    public void setPageHolderList(List<PageHolder> pageHolderList) {
        this.pageHolderList = pageHolderList;
        notifyDataSetChanged();
    }
}
