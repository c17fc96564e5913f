/*
 * Wraps fragment transactions on the activity's container: replacing with or without a back-stack
 * entry, adding on top, and popping. Fragments are tagged, and back-stack entries named, by the
 * fragment's simple class name, so two instances of one class share a tag.
 * replaceFragmentWithoutBackStack clears the whole back stack first, then replaces, then hides the
 * back button if the activity is a PurchaseActivity.
 */
package com.pritaro.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.pritaro.activity.BaseActivity;
import com.pritaro.activity.PurchaseActivity;

public abstract class FragmentReplacer {

    public static void popBackStack(FragmentActivity _activity) {
        _activity.getSupportFragmentManager().popBackStack();
    }

    public static void replaceFragmentWithoutBackStack(BaseActivity _activity, Fragment _fragment) {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, and the Immediate call
        // finishes before the replace is queued.
        _activity.getSupportFragmentManager().popBackStackImmediate(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
        _activity.getSupportFragmentManager().beginTransaction().replace(_activity.getContainerId(), _fragment).commit();
        manageBackButton(_activity, false);
    }

    /**
     * This method will save the current fragment to backstack and replace it with new one
     *
     * @param _activity
     * @param _fragment
     */
    public static void replaceCurrentFragment(BaseActivity _activity, Fragment _fragment) {
        _activity.getSupportFragmentManager().beginTransaction().replace(_activity.getContainerId(),
                _fragment, _fragment.getClass().getSimpleName()).addToBackStack(_fragment.getClass()
                .getSimpleName()).commit();
    }

    public static void replace(BaseActivity _activity, Fragment _fragment) {
        // commitAllowingStateLoss lets this run after the activity has saved its state, but the
        // change can be lost if the activity is restored.
        _activity.getSupportFragmentManager().beginTransaction().replace(_activity.getContainerId(),
                _fragment, _fragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public static final void addFragment(BaseActivity _context, Fragment _fragment) {
        _context.getSupportFragmentManager().
                beginTransaction().
                add(_context.getContainerId(), _fragment,
                _fragment.getClass().getSimpleName()).
                commit();
    }

    /**
     * Does nothing for activities other than PurchaseActivity.
     */
    public static final void manageBackButton(FragmentActivity _activity, boolean _doNeedToShow) {
        if (_activity instanceof PurchaseActivity) {
            ((PurchaseActivity) _activity).showBackButton(_doNeedToShow);
        }
    }
}
