/*
 * Event that reports whether GPS is enabled, as one boolean flag.
 */
package com.pritaro.model_event;

public final class GPSEnabled {

    public boolean mIsEnabled = false;


    public GPSEnabled(boolean _isEnabled){
        mIsEnabled = _isEnabled;
    }
}
