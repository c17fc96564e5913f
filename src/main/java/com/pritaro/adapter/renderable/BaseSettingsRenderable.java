/*
 * Contract for settings list rows: a row kind id, a view built or reused from convertView, and a
 * tap handler.
 */
package com.pritaro.adapter.renderable;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface BaseSettingsRenderable {
    public int getViewType();

    public View getView(View convertView, ViewGroup parent, LayoutInflater inflater);

    void handleOnClick();

}
