package com.uxcam.video.screen.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

/**
 * The inflater factory installed on each created activity; it hands every view to the factory that
 * was there before (which may be null).
 */
public final class DialogFactoryWrapper implements LayoutInflater.Factory {
    final LayoutInflater.Factory delegate;

    public DialogFactoryWrapper(LayoutInflater.Factory delegate) {
        this.delegate = delegate;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // A null result makes LayoutInflater create the view itself, so a missing delegate leaves
        // inflation as it would be without this factory.
        return delegate == null ? null : delegate.onCreateView(name, context, attrs);
    }
}
