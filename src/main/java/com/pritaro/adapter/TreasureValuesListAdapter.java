/*
 * Feeds a list of image values to an AdapterView, showing one image per entry. Each entry is a map
 * whose "drawable_id" value is the drawable to display. Rows are inflated only when none is
 * recycled, and their image view is cached in a ViewHolder tag.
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

/**
 * Adapter class for rewards image list
 */
public class TreasureValuesListAdapter extends BaseAdapter {
    /**
     * Image hashMap
     * drawable_id is a key for picture link of each image value
     * string_id is a key for string resource (now is not using)
     */
    private List<HashMap<String, Integer>> imageResourceList = new ArrayList<>();

    /**
     * The list reference is stored, not copied. Changes made to it elsewhere need
     * notifyDataSetChanged to show.
     */
    public TreasureValuesListAdapter(List<HashMap<String, Integer>> imageResourceList) {
        this.imageResourceList = imageResourceList;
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
        // Positions serve as ids, so an id follows the slot and not the entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating happens only for a new row. The holder is stored as the tag so recycled rows
        // skip findViewById.
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.treasure_image_value_view, parent, false);

            ViewHolder vh = new ViewHolder();
            vh.imageView = (ImageView)convertView.findViewById(R.id.valueImageView);

            convertView.setTag(vh);
        }

        HashMap<String, Integer> value = imageResourceList.get(position);

        ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        ImageView imageView = viewHolder.imageView;
        // A missing "drawable_id" yields null, which throws a NullPointerException when unboxed to
        // int.
        imageView.setImageResource(value.get("drawable_id"));

        // string_id is not used yet
        if(value.containsKey("string_id")) {

        }


        return convertView;
    }

    /**
     * Replaces the whole list and notifies the view so it redraws.
     */
    public void setImageResourceList(List<HashMap<String, Integer>> imageResourceList) {
        this.imageResourceList = imageResourceList;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        ImageView imageView;
    }

}
