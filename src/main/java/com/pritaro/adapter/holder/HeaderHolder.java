/*
 * Inflates a filter header row and shows any content item's string form as its title; inflateView
 * must run first, because displayContent writes to the text view it stores.
 */
package com.pritaro.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritaro.R;

public final class HeaderHolder implements ViewHolder {

    private TextView mHeaderTitle;

    @Override
    public View inflateView(Context _context, ViewGroup _viewGroup) {
        View inflatedView = LayoutInflater.from(_context).inflate(R.layout.item_filter_header, _viewGroup, false);
        mHeaderTitle = (TextView) inflatedView.findViewById(R.id.tvHeaderText);
        return inflatedView;
    }

    @Override
    public void displayContent(Object _contentItem) {
        // Any object is accepted here; its toString value becomes the header text.
        mHeaderTitle.setText(_contentItem.toString());
    }
}
