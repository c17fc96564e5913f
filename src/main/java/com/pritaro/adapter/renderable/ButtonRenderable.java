/*
 * Settings row with a single button that opens the map through MainActivity, whether the button is
 * pressed or the row itself is tapped.
 */
package com.pritaro.adapter.renderable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritaro.R;
import com.pritaro.activity.MainActivity;

public class ButtonRenderable implements BaseSettingsRenderable {

    private MainActivity mActivity;

    public ButtonRenderable(final MainActivity activity) {
        mActivity = activity;
    }

    @Override
    public int getViewType() {
        // Kind id 3, distinct from the other settings rows: category 0, group 1, title 2, input 4.
        return 3;
    }

    @Override
    public View getView(final View convertView, final ViewGroup parent, LayoutInflater inflater) {
        View view = convertView;
        // The click listener is attached only when the view is inflated; a recycled view keeps the
        // listener set at that time.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_button, parent, false);
            view.findViewById(R.id.btn_settings).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.openMap();
                }
            });
        }

        return view;
    }

    @Override
    public void handleOnClick() {
        mActivity.openMap();
    }


}
