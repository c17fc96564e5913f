/*
 * Shows the scanner start screen inside MainActivity and sets up its action bar. Tapping the scan
 * action button moves on to FilterScannerFragment.
 */
package com.pritaro.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritaro.R;
import com.pritaro.activity.MainActivity;

public class ScannerFragment extends Fragment implements View.OnClickListener {


    private MainActivity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance){

        View rootView = inflater.inflate(R.layout.scanner_starter_layout, container, false);

        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mActivity = (MainActivity) getActivity();
        setActionBar();

        return rootView;
    }

    private void setActionBar() {
        mActivity.setActionButtonVisible(true);
        mActivity.setActionBarActionListener(this);
        mActivity.setActionBarBackButtonEnable(false);
        mActivity.setActionButtonTitle(getString(R.string.scan));
        mActivity.setActionButtonBackground(android.R.color.transparent);
        mActivity.setActionBarMenuButtonListener(mActivity);
        mActivity.setActionBarTitle(getString(R.string.scanner));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_action_textView:

                // The filter screen replaces this one in the host's container and is added to the
                // back stack, so Back returns here. commitAllowingStateLoss lets the commit go
                // through after the state has been saved.
                mActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.animator.slide_right_in, R.animator.slide_right_out,
                                R.animator.slide_left_out, R.animator.slide_left_in)
                        .replace(mActivity.getContainerId(), new FilterScannerFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();

                break;

        }
    }
}
