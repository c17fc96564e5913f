/*
 * Drives a filter list whose content mixes String headers with ScannerCategory options; Strings
 * render through HeaderHolder and anything else through ScannerHolder. On construction, the option
 * equal to the sort order saved in SharedPreferences is marked selected. Selection state lives in
 * the ScannerCategory objects: selected multi-selectable ones form the show filters from
 * getSelectedShowItems, and the first selected non-multi-selectable one is the sort order.
 * updateSingleSelectItem clears the selection of a neighbouring option.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritaro.adapter.holder.HeaderHolder;
import com.pritaro.adapter.holder.ScannerHolder;
import com.pritaro.adapter.holder.ViewHolder;
import com.pritaro.enums.ScannerCategory;
import com.pritaro.global.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public final class MissingTreasureFilterAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * getItemViewType returns the first two values, which must stay below ITEM_TYPE_COUNT.
     */
    private static final int HEADER_ITEM = 0, CONTENT_ITEM = 1, ITEM_TYPE_COUNT = 2;
    /**
     * Elements are Strings or ScannerCategory objects; selection changes happen on the caller's
     * own objects.
     */
    private List<?> mListContent;

    public MissingTreasureFilterAdapter(Context _context, List<?> _listContent) {
        mListContent = _listContent;
        mContext = _context;
        setSortByItem();
    }

    private void setSortByItem() {
        // Matching uses equals and only sets true; other options keep their current state.
        ScannerCategory sortByItem = SharedPreferences.getTreasureSortBy();

        for (Object item : mListContent) {
            if (item instanceof ScannerCategory) {
                if (item.equals(sortByItem)) {
                    ((ScannerCategory) item).setSelected(true);
                }
            }
        }
    }

    /**
     * Clears one neighbour and leaves the item at _position as it is. Example: content [header, A,
     * B]: position 1 has a String above it, so B at 2 is cleared; position 2 clears A at 1.
     */
    public void updateSingleSelectItem(int _position) {
        // the previous item is a header, so deselect the following item instead
        if (mListContent.get(_position - 1) instanceof String) {
            // increase count on one to ignore header
            ((ScannerCategory) mListContent.get(_position + 1)).setSelected(false);
        } else {
            ((ScannerCategory) mListContent.get(_position - 1)).setSelected(false);
        }

        // update ui
        notifyDataSetChanged();
    }

    /**
     * Returned in list order; empty when nothing is selected.
     */
    public List<ScannerCategory> getSelectedShowItems() {
        List<ScannerCategory> items = new ArrayList<>();
        for (Object item : mListContent) {
            if (item instanceof ScannerCategory
                    && ((ScannerCategory) item).isMultiSelectable()
                    && ((ScannerCategory) item).isSelected()) {
                items.add(((ScannerCategory) item));
            }
        }
        return items;
    }

    /**
     * Null when no single-select option is selected.
     */
    public ScannerCategory getSortByItem() {
        ScannerCategory sortBy = null;

        for (Object item : mListContent) {
            if (item instanceof ScannerCategory
                    && !((ScannerCategory) item).isMultiSelectable()
                    && ((ScannerCategory) item).isSelected()) {
                sortBy = (ScannerCategory) item;
                break;
            }
        }

        return sortBy;
    }

    @Override
    public int getCount() {
        return mListContent.size();
    }

    @Override
    public Object getItem(int position) {
        return mListContent.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder;

        if (convertView == null) {
            // The holder class follows the view type, so a recycled view always carries the holder
            // this row needs.
            if (type == HEADER_ITEM) {
                holder = new HeaderHolder();
            } else {
                holder = new ScannerHolder();
            }
            convertView = holder.inflateView(mContext, parent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Object item = mListContent.get(position);
        holder.displayContent(item);

        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a String, including null, counts as content.
        return mListContent.get(position) instanceof String ? HEADER_ITEM : CONTENT_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }
}
