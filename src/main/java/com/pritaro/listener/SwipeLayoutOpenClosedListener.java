/*
 * Listener told which View's swipe layout has just opened or closed.
 */
package com.pritaro.listener;

import android.view.View;

public interface SwipeLayoutOpenClosedListener {
	public void onSwipeLayoutOpened(View view);
	
	public void onSwipeLayoutClosed(View view);
}
