// Stand-in for Google Play services Maps (com.google.android.gms.maps.Projection); see the README.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Screen pixels to earth points and back for one camera position and view size (a snapshot, like
 * the real one). Web Mercator: the world is 256 dp wide at zoom 0 and doubles with each zoom level;
 * the camera target is the centre of the view.
 */
public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWorldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        mCenterX = worldX(camera.target);
        mCenterY = worldY(camera.target);
        mWidth = width;
        mHeight = height;
    }

    private double worldX(LatLng point) {
        return (point.longitude / 360.0 + 0.5) * mWorldSize;
    }

    private double worldY(LatLng point) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.latitude)));
        return (0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI)) * mWorldSize;
    }

    /** The point's pixel in the view; the nearest copy of the world around the camera is used. */
    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location) - mCenterX;
        dx -= Math.floor(dx / mWorldSize + 0.5) * mWorldSize;
        return new Point((int) Math.round(mWidth / 2.0 + dx),
                (int) Math.round(mHeight / 2.0 + worldY(location) - mCenterY));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        double wx = mCenterX + x - mWidth / 2.0;
        double wy = mCenterY + y - mHeight / 2.0;
        double lng = (wx / mWorldSize - 0.5) * 360.0;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - wy / mWorldSize) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(lat, lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreen(0, mHeight);
        LatLng nearRight = fromScreen(mWidth, mHeight);
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(mWidth, 0);
        LatLngBounds bounds;
        if (mWidth >= mWorldSize) {
            // the view shows the whole width of the world
            bounds = new LatLngBounds(new LatLng(nearLeft.latitude, -180.0),
                    new LatLng(farRight.latitude, Math.nextDown(180.0)));
        } else {
            bounds = new LatLngBounds(nearLeft, farRight);
        }
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
