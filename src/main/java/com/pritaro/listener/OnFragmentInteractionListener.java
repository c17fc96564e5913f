package com.pritaro.listener;

import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * Host-side callbacks that fragments use to reach their containing activity.
 */
public interface OnFragmentInteractionListener {

	/**
	 * a callback which will be activated through a click on the treasure list fragments item layout
	 * @param treasureId treasure id
	 */
    public void onTreasureItemClick(String treasureId);
    /**
     * Lets a fragment register a layout the ResideMenu should ignore for touches.
     */
    public void addIgnoredViewByResideMenu(FrameLayout frameLayout);
    /**
     * Called as a fragment detaches, passing any state back in a Bundle.
     */
    public void onDetachFragment(Bundle bundle);

}
