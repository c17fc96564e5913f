/*
 * Supplies image cells for a single-choice GridView. Each map gives a cell's drawable under
 * "drawable_id", and only the cell whose position equals the stored index is drawn selected.
 * setSelected and setImageResourceList replace the state and refresh the grid, so changing the
 * index redraws the old cell unselected. An index outside 0 to count-1, such as -1, leaves every
 * cell unselected.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritaro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TreasureEditorValuesListAdapter extends BaseAdapter {

    List<HashMap<String, Integer>> imageResourceList = new ArrayList<>();
    /**
     * Position of the highlighted cell. It is compared with each cell's position in getView.
     */
    private int selected;

    public TreasureEditorValuesListAdapter(List<HashMap<String,Integer>> imageResourceList, int selected) {
        this.imageResourceList = imageResourceList;
        this.selected = selected;
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return imageResourceList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageResourceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        private ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent without attaching gives the cell layout params that
            // suit the grid.
            convertView = inflater.inflate(R.layout.treasure_editor_image_value_view, parent, false);
            ViewHolder vh = new ViewHolder();
            vh.imageView = (ImageView) convertView.findViewById(R.id.valueImageView);
            convertView.setTag(vh);
        }

        HashMap<String, Integer> value = imageResourceList.get(position);
        ImageView imageView = ((ViewHolder) convertView.getTag()).imageView;
        // The map must contain "drawable_id"; a null value throws when unboxed to int.
        imageView.setImageResource(value.get("drawable_id"));
        if (position == selected) {
            imageView.setSelected(true);
        } else {
            imageView.setSelected(false);
        }

        return convertView;
    }

    public void setImageResourceList(List<HashMap<String,Integer>> imageResourceList) {
        this.imageResourceList = imageResourceList;
        notifyDataSetChanged();
    }

    /**
     * The refresh rebinds the visible cells, so the selection moves on screen in one step.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        notifyDataSetChanged();
    }
}
