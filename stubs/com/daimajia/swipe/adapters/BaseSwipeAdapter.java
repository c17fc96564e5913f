// Stand-in for AndroidSwipeLayout's BaseSwipeAdapter (com.daimajia.swipe.adapters), not served: the list adapter
// base that builds rows through generateView/fillValues, keeps the rows' SwipeLayouts, lets one row be open
// at a time and closes them on request.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    private final List<SwipeLayout> mLayouts = new ArrayList<SwipeLayout>();

    /** The id of the row's SwipeLayout (the row's root or a view inside it). */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = generateView(position, parent);
            View swipe = view.findViewById(getSwipeLayoutResourceId(position));
            if (swipe instanceof SwipeLayout) {
                keep((SwipeLayout) swipe);
            }
        }
        fillValues(position, view);
        return view;
    }

    private void keep(final SwipeLayout layout) {
        mLayouts.add(layout);
        layout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout opening) {
                // At most one row is ever open here, whereas the library's adapter lets several
                // stay open once its mode is set to Multiple.
                closeAllExcept(opening);
            }

            @Override
            public void onOpen(SwipeLayout layout) {
            }

            @Override
            public void onStartClose(SwipeLayout layout) {
            }

            @Override
            public void onClose(SwipeLayout layout) {
            }

            @Override
            public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            }

            @Override
            public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
            }
        });
    }

    /** Closes every row but the given one (null closes them all). */
    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout each : mLayouts) {
            if (each != layout) {
                each.close(true);
            }
        }
    }
}
