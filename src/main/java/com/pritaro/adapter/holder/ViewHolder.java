/*
 * Contract for row holders: inflateView builds a row and keeps its views, and displayContent fills
 * them.
 */
package com.pritaro.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface ViewHolder {
    View inflateView(Context _context, ViewGroup _viewGroup);
    void displayContent(Object _contentItem);
}
