package com.pritaro.listener;

import android.view.View;

/**
 * Hands over a View either to be set as ignored or to have that removed.
 */
public interface OnViewActiveListener {
	
	public void setIgnoredView(View view);
	public void removeIgnoredView(View view);
	
}
