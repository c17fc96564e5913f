/*
 * Settings section title row that shows fixed text and ignores taps.
 */
package com.pritaro.adapter.renderable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritaro.R;

public class TitleRenderable implements BaseSettingsRenderable {

    public final String title;

    public TitleRenderable(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater) {
        View view = convertView;
        if (view == null) {
            // No holder is cached, so the title view is looked up on every bind; any reused view
            // of this layout works.
            view = inflater.inflate(R.layout.list_item_settings_title, parent, false);
        }

        ((TextView) view.findViewById(R.id.txt_settings_title)).setText(title);
        return view;
    }


    /**
     * Titles take no action, so a tap does nothing.
     */
    @Override
    public void handleOnClick() {
    }
}
