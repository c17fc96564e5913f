/*
 * Contract for inbox list rows: createView builds a view for the item's type, and bindView expects
 * a view made by the same type's createView.
 */
package com.pritaro.adapter.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface InboxRenderable {

    enum InboxType {
        HEADER,
        MESSAGE,
        GROUP,
    }

    InboxType getItemViewType();
    View createView(ViewGroup parent, LayoutInflater inflater);
    void bindView(View reservedView, Context context);
    boolean isClickable();
    int getSwipeLayoutResourceId();

}
