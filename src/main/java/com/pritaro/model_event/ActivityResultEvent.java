/*
 * Bundles an activity result's request code, result code and Intent into one event object with
 * public, mutable fields.
 */
package com.pritaro.model_event;

import android.content.Intent;

public final class ActivityResultEvent {

    public int requestCode;
    public int resultCode;
    public Intent data;

    public ActivityResultEvent(int _requestCode, int _resultCode, Intent _data) {
        requestCode = _requestCode;
        resultCode = _resultCode;
        data = _data;
    }
}
