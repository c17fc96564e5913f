/*
 * Turns a list of treasures into SearchResultItem rows, each marked with whether its treasure id
 * is in the seen-id list from SharedPreferences. Each item creates and binds its own view.
 * setTreasureList copies the given treasures into an internal list, and updateSeenItemList
 * re-reads the seen ids. Both then rebuild every row and notify the list.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritaro.adapter.search.SearchResultItem;
import com.pritaro.global.SharedPreferences;
import com.pritaro.model.Treasure;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {

    private List<Treasure> mTreasureList;

    private List<SearchResultItem> mRenderableList;

    private Context mContext;

    private LayoutInflater mInflater;

    private List<String> mSeenItems;

    /**
     * Instantiates a new Search result adapter.
     *
     * @param context the context
     */
    public SearchResultAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mContext = context;

        mTreasureList = new ArrayList<>();
        mRenderableList = new ArrayList<>();
        mSeenItems = SharedPreferences.getMissingTreasureSeenItems();
    }

    @Override
    public int getCount() {
        return mRenderableList.size();
    }

    @Override
    public SearchResultItem getItem(int position) {
        return mRenderableList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SearchResultItem currentItem = getItem(position);

        if (convertView == null) {
            // The item only creates a view when nothing is recycled. A recycled view is bound by
            // whichever item now holds the position, so every item's bindView must accept views
            // created by other items.
            convertView = currentItem.createView(parent, mInflater);
        }

        currentItem.bindView(convertView, mContext);

        return convertView;
    }

    private void generateRenderableList() {
        // Rebuilt from scratch each time. An empty treasure list leaves no rows, and the list is
        // still notified.
        mRenderableList.clear();
        if (mTreasureList != null && !mTreasureList.isEmpty()) {
            for (Treasure treasure : mTreasureList) {
                mRenderableList.add(new SearchResultItem(treasure, mSeenItems.contains(treasure.getId())));
            }
        }

        notifyDataSetChanged();
    }

    public void setTreasureList(List<Treasure> treasureList) {
        // The treasures are copied, so later changes to the caller's list do not affect the rows
        // until setTreasureList is called again.
        mTreasureList.clear();
        mTreasureList.addAll(treasureList);

        generateRenderableList();
    }

    public void updateSeenItemList() {
        mSeenItems = SharedPreferences.getMissingTreasureSeenItems();
        generateRenderableList();
    }
}
