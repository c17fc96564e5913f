/*
 * Fills a grid from a list of categories, one cell per entry, each showing that category's icon
 * and name. getView inflates a cell only when the grid has none to reuse, and keeps the cell's two
 * child views in a holder stored as the view's tag. A reused cell gets the holder back from its
 * tag and is refilled in place. Item ids come from each category's own id, not from its position.
 */
package com.pritaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.enums.Category;

import java.util.List;

/**
 * Grid adapter for the category picker: one cell per Category, showing its icon and name.
 */
public class CategoryListAdapter extends BaseAdapter {

    /**
     * Stored as given and never null-checked, so a null list makes getCount throw.
     */
    private List<Category> mCategoryList;

    private static class ViewHolder {
        ImageView ivIcon;
        TextView tvName;
    }

    public CategoryListAdapter(List<Category> _categoryList) {
        mCategoryList = _categoryList;
    }

    @Override
    public int getCount() {
        return mCategoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the id belongs to the category, it stays with that category if the list is
        // reordered.
        return mCategoryList.get(position).getCategoryId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Null means nothing to reuse. The cell is inflated without attaching it, since the grid
        // adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
            holder = new ViewHolder();
            holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon_IC);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName_IC);
            convertView.setTag(holder);
        } else {
            // A reused cell already carries the holder from when it was inflated, so the view
            // lookups are skipped.
            holder = (ViewHolder) convertView.getTag();
        }

        Category category = mCategoryList.get(position);
        // Both fields are set on every call, because a reused cell still shows the previous
        // category.
        holder.ivIcon.setImageResource(category.getDrawableResource());
        holder.tvName.setText(category.getStringResource());

        return convertView;
    }
}
