/*
 * Shows a list of setting and filter rows, and leaves building or refilling each view to the row
 * object itself. The row gets the reused view, the parent and the shared inflater. Each row's own
 * view type picks its reuse pool, and the type count stays fixed, so every type a row returns must
 * fall in that range. Rows that are section titles report themselves as disabled, so they cannot
 * be tapped.
 */
package com.pritaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritaro.adapter.renderable.BaseSettingsRenderable;
import com.pritaro.adapter.renderable.TitleRenderable;

import java.util.List;

/**
 * List of settings and filter rows. Each row draws itself; its view type keeps rows of one kind
 * recycled among themselves.
 */
public class ScannerListAdapter extends BaseAdapter {

    /**
     * One more than the highest BaseSettingsRenderable.getViewType() (TitleWithInputRenderable, 4).
     */
    private static final int VIEW_TYPE_COUNT = 5;

    private final List<BaseSettingsRenderable> mItems;
    private final LayoutInflater mInflater;

    public ScannerListAdapter(List<BaseSettingsRenderable> items, LayoutInflater inflater) {
        mItems = items;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks for a position and getItem is never
        // reached.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public BaseSettingsRenderable getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // The value must lie between 0 and VIEW_TYPE_COUNT minus 1. For example, a row of type 4
        // only ever receives a reused view that a type-4 row made.
        return getItem(position).getViewType();
    }

    /**
     * Section titles cannot be tapped.
     */
    @Override
    public boolean isEnabled(int position) {
        return !(getItem(position) instanceof TitleRenderable);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list call isEnabled for each row, which is how title rows
        // become untappable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row decides whether to reuse convertView or build a new view.
        return getItem(position).getView(convertView, parent, mInflater);
    }
}
