// Stand-in for Google Play services Maps (com.google.android.gms.maps.MapView); see the README.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * The view of a GoogleMap. It draws no tiles: a plain ground, the markers' icons, the device's
 * location dot and the shown info window. A tap reaches the info window, a marker or the map; a
 * drag moves the camera; the my-location button is a child button. The owner forwards the
 * lifecycle calls (onCreate, onResume, onPause, onDestroy, onLowMemory).
 */
public class MapView extends FrameLayout {

    private final GoogleMap mMap;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Button mMyLocationButton;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private Bitmap mDefaultPin;
    private boolean mDestroyed;

    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        MapsInitializer.initialize(context);
        setWillNotDraw(false);
        setBackgroundColor(0xFFE8E4DA);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMap = new GoogleMap(this);

        mMyLocationButton = new Button(context);
        // A text button stands in for the real map's my-location icon button.
        mMyLocationButton.setText("Me");
        mMyLocationButton.setContentDescription("My Location");
        mMyLocationButton.setVisibility(GONE);
        mMyLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMap.onMyLocationButtonTap();
            }
        });
        addView(mMyLocationButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
    }

    /** The map comes to the callback on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }

    GoogleMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        mDestroyed = false;
    }

    public void onResume() {
        mMap.onResume();
    }

    public void onPause() {
        mMap.onPause();
    }

    public void onDestroy() {
        mDestroyed = true;
        mMap.onDestroy();
    }

    public void onLowMemory() {
        mDefaultPin = null;
    }

    void setMyLocationButtonVisible(boolean visible) {
        mMyLocationButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Before the first layout, the screen's size. */
    int viewportWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int viewportHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private Bitmap iconOf(Marker marker) {
        if (marker.getIcon() != null) {
            return marker.getIcon().getBitmap();
        }
        if (mDefaultPin == null) {
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            mDefaultPin = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xFFD93025);
            // The default icon is a plain red disc, not the real map's pin-shaped marker.
            new Canvas(mDefaultPin).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        }
        return mDefaultPin;
    }

    Rect markerRect(Marker marker) {
        return markerRect(marker, mMap.getProjection());
    }

    private Rect markerRect(Marker marker, Projection projection) {
        Bitmap icon = iconOf(marker);
        Point point = projection.toScreenLocation(marker.getPosition());
        int left = Math.round(point.x - marker.getAnchorU() * icon.getWidth());
        int top = Math.round(point.y - marker.getAnchorV() * icon.getHeight());
        return new Rect(left, top, left + icon.getWidth(), top + icon.getHeight());
    }

    /** The info window sits centred above its marker's icon. */
    Rect infoWindowRect() {
        Marker marker = mMap.getInfoWindowMarker();
        View window = mMap.getInfoWindow();
        if (marker == null) {
            return new Rect();
        }
        Rect icon = markerRect(marker);
        int left = icon.centerX() - window.getWidth() / 2;
        return new Rect(left, icon.top - window.getHeight(), left + window.getWidth(), icon.top);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        for (Marker marker : mMap.getMarkers()) {
            Rect rect = markerRect(marker, projection);
            canvas.drawBitmap(iconOf(marker), rect.left, rect.top, null);
        }
        if (mMap.getMyLocation() != null) {
            Point point = projection.toScreenLocation(new LatLng(
                    mMap.getMyLocation().getLatitude(), mMap.getMyLocation().getLongitude()));
            mPaint.setColor(0xFF4285F4);
            canvas.drawCircle(point.x, point.y, 6 * getResources().getDisplayMetrics().density, mPaint);
        }
        View window = mMap.getInfoWindow();
        if (window != null) {
            Rect rect = infoWindowRect();
            canvas.save();
            canvas.translate(rect.left, rect.top);
            window.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-finger taps and drags are read, and every other action is swallowed. The
        // real map also zooms on a pinch or double tap, and those do nothing here.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    mMap.onDrag(event.getX() - mLastX, event.getY() - mLastY);
                    mLastX = event.getX();
                    mLastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mMap.onDrag(event.getX() - mLastX, event.getY() - mLastY);
                    mMap.onDragEnd();
                } else {
                    mMap.onTap(Math.round(event.getX()), Math.round(event.getY()));
                }
                return true;
            default:
                return true;
        }
    }
}
