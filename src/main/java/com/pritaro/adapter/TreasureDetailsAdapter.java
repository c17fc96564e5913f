/*
 * Appends read-only label/value rows to a caller-supplied ViewGroup. Each row uses one of four
 * inflated layouts, chosen by the value's type: plain text, a single image, a grid of images, or
 * an image taken from a map. Each public addView builds its row through the matching private
 * getView and adds it to the parent. It then appends a thin grey divider while the divider flag is
 * set. The flag is read at each add, so calling setDivider(false) partway through leaves later
 * rows without dividers while earlier rows keep theirs.
 */
package com.pritaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaro.R;
import com.pritaro.utils.ConvertFloatToDip;

import java.util.HashMap;
import java.util.List;

public class TreasureDetailsAdapter {
    private ViewGroup parent;
    /**
     * Defaults to true, so every row is followed by a divider until setDivider(false) is called.
     */
    private boolean isDivider = true;
    private LayoutInflater layoutInflater;
    private Context mContext;

    /**
     * The inflater and the context both come from the parent, so rows are inflated with the
     * container's theme.
     */
    public TreasureDetailsAdapter(ViewGroup parent) {
        this.parent = parent;
        mContext = parent.getContext();
        layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addView(String label, String value) {
        parent.addView(getView(label, value));
        if (isDivider) {
            addDivider();
        }
    }

    public void addView(String label, int imageResource) {
        parent.addView(getView(label, imageResource));
        if (isDivider) {
            addDivider();
        }
    }

    /**
     * Each map in the list describes one grid cell and is handed to the grid's adapter.
     */
    public void addView(String label, List<HashMap<String,Integer>> imageResourceList) {
        parent.addView(getView(label, imageResourceList));
        if (isDivider) {
            addDivider();
        }
    }

    public void addView(String label, HashMap<String, Integer> value) {
        parent.addView(getView(label, value));
        if (isDivider) {
            addDivider();
        }
    }

    private View getView(String label, String value) {
        // Inflated with no root, so the row takes its layout params from the parent's addView
        // call.
        View view = layoutInflater.inflate(R.layout.treasure_details_view_string, null, false);

        TextView labelTextView = (TextView) view.findViewById(R.id.labelTextView);
        TextView valueTextView = (TextView) view.findViewById(R.id.valueTextView);
        labelTextView.setText(label);
        valueTextView.setText(value);

        return view;
    }

    private View getView(String label, int imageResource) {
        View view = layoutInflater.inflate(R.layout.treasure_details_view_image, null, false);

        TextView labelTextView = (TextView) view.findViewById(R.id.labelTextView);
        ImageView valueImageView = (ImageView) view.findViewById(R.id.valueImageView);
        labelTextView.setText(label);
        valueImageView.setImageResource(imageResource);

        return view;
    }

    private View getView(String label, List<HashMap<String,Integer>> imageResourceList) {
        View view = layoutInflater.inflate(R.layout.treasure_details_view_list, null, false);

        TextView labelTextView = (TextView) view.findViewById(R.id.labelTextView);
        GridView valueGridView = (GridView) view.findViewById(R.id.valueGridView);
        labelTextView.setText(label);
        // A new adapter is built for every grid row, so two grid rows never share adapter state.
        TreasureValuesListAdapter treasureValuesListAdapter = new TreasureValuesListAdapter(imageResourceList);
        valueGridView.setAdapter(treasureValuesListAdapter);

        return view;
    }

    private View getView(String label, HashMap<String, Integer> value) {
        View view = layoutInflater.inflate(R.layout.treasure_details_view_image_string, null, false);

        TextView labelTextView = (TextView) view.findViewById(R.id.labelTextView);
        ImageView valueImageView = (ImageView) view.findViewById(R.id.valueImageView);
        TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        labelTextView.setText(label);
        // The map must hold an integer under "drawable_id". A missing key yields null, and
        // unboxing it into the int parameter throws NullPointerException.
        valueImageView.setImageResource(value.get("drawable_id"));

        return view;
    }

    private void addDivider() {
        View view = new View(parent.getContext());
        view.setBackgroundResource(R.color.lightGreyBorder);
        // The divider matches the parent's width and its height is whatever convertDipToPix
        // returns for 1.
        parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) ConvertFloatToDip.convertDipToPix(mContext, 1));
    }

    public boolean isDivider() {
        return isDivider;
    }

    /**
     * Affects only rows added after the call.
     */
    public void setDivider(boolean isDivider) {
        this.isDivider = isDivider;
    }
}
