/*
 * Supplies image cells for a multiple-choice GridView. Each map in the list gives a cell's
 * drawable under "drawable_id", and a cell is shown as selected when its position is in the
 * selected-index list. That list is held by reference, so addSelectedIndex and removeSelectedIndex
 * also change the caller's list. These two methods do not refresh the grid, unlike the two
 * setters.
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

public class TreasureEditorMultipleChoiceValuesListAdapter extends BaseAdapter {

    List<HashMap<String, Integer>> imageResourceList = new ArrayList<>();
    private List<Integer> selectedList;

    public TreasureEditorMultipleChoiceValuesListAdapter(List<HashMap<String,Integer>> imageResourceList, List<Integer> selectedList) {
        this.imageResourceList = imageResourceList;
        this.selectedList = selectedList;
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

    /**
     * Caches the cell's ImageView on the recycled view, so reused cells skip findViewById.
     */
    static class ViewHolder {
        private ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.treasure_editor_image_value_view, null);
            ViewHolder vh = new ViewHolder();
            vh.imageView = (ImageView) convertView.findViewById(R.id.valueImageView);
            convertView.setTag(vh);
        }

        HashMap<String, Integer> value = imageResourceList.get(position);
        ImageView imageView = ((ViewHolder) convertView.getTag()).imageView;
        // A map without "drawable_id" gives null, which throws NullPointerException when unboxed
        // to int.
        imageView.setImageResource(value.get("drawable_id"));
        // contains compares boxed Integers by value, so a position of 3 matches a stored 3.
        if (selectedList.contains(position)) {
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

    public void setSelectedList(List<Integer> selectedList) {
        this.selectedList = selectedList;
        notifyDataSetChanged();
    }

    public void addSelectedIndex(Integer position) {
        // There is no duplicate check, so adding 2 twice stores it twice.
        selectedList.add(position);
    }

    /**
     * Taking an Integer selects List.remove(Object), which drops the first element equal to
     * position; for example, removing 2 from [5, 2] leaves [5]. If the value was added twice, one
     * copy remains.
     */
    public void removeSelectedIndex(Integer position) {
        selectedList.remove(position);
    }
}
