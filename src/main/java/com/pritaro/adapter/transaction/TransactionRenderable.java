package com.pritaro.adapter.transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Row of the transaction user list. The type's ordinal is the adapter's view type, so each type has
 * its own recycling pool; createView sets what bindView reads, and bindView resets the selected state.
 */
public interface TransactionRenderable {

    enum TransactionRenderableType {
        USER,
        BUTTON,
    }

    /**
     * Adding a constant also adds a view type, so the adapter's view type count must grow with it.
     */
    TransactionRenderableType getItemViewType();
    View createView(ViewGroup parent, LayoutInflater inflater);
    /**
     * reservedView always comes from createView of the same type.
     */
    void bindView(View reservedView, Context context, boolean isSelected);
    boolean isEnabled();

}
