// Stand-in for Google Play services Maps (com.google.android.gms.maps.model.BitmapDescriptor); see the README.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** A marker image: a drawable resource, decoded when first drawn, or a bitmap. */
public final class BitmapDescriptor {

    private final Context mContext;
    private final int mResourceId;
    private Bitmap mBitmap;

    BitmapDescriptor(Context context, int resourceId, Bitmap bitmap) {
        mContext = context;
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /** Stand-in only: the image to draw. */
    public Bitmap getBitmap() {
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeResource(mContext.getResources(), mResourceId);
        }
        return mBitmap;
    }
}
