/*
 * Runs bounding-box queries over Parse map data: treasures from the server or from the local
 * datastore, and points of interest from the server. Each method builds a query, keeps rows whose
 * "location" lies inside the southwest/northeast box, wraps every returned row in a model object
 * and passes the list to the caller's callback. On error the callback gets the failure instead.
 * Nothing is pinned here, so the local variant sees only treasures already stored on the device.
 */
package com.pritaro.database.parse;

import com.pritaro.enums.Status;
import com.pritaro.fragment.MapFindLostFragment;
import com.pritaro.listener.ApiCallbackFLPOI;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.model.FLPOI;
import com.pritaro.model.Treasure;
import com.google.android.gms.maps.model.LatLng;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Declared abstract but holds only static methods, so it is used without instances.
 */
public abstract class MapWorker {


    /**
     * Loads treasures with the given status inside the box from the server.
     */
    public static void getMissingTreasureWithLocation(LatLng nearLeft, LatLng farRight, int _status, final OnItemsLoadCallback _callback) {

        // A new list per call, filled inside the background callback, so separate calls never
        // share results.
        final List<Treasure> messages = new ArrayList<>();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLTreasure");
        query.whereExists("location");
        // Rows flagged isRemoved are excluded, and only the requested status id matches.
        query.whereEqualTo("isRemoved", false);
        query.whereEqualTo("status", _status);

        // nearLeft and farRight must be the southwest and northeast corners, in that order,
        // because whereWithinGeoBox takes its corners that way.
        ParseGeoPoint southWest = new ParseGeoPoint(nearLeft.latitude, nearLeft.longitude);
        ParseGeoPoint northEast = new ParseGeoPoint(farRight.latitude, farRight.longitude);
        query.whereWithinGeoBox("location", southWest, northEast);
        // Expired treasures are hidden except when asking for FOUND ones: a FOUND treasure whose
        // expirationDate was yesterday still shows, while any other status needs an expirationDate
        // at or after now.
        if (_status != Status.FOUND.getStatusId()) {
            query.whereGreaterThanOrEqualTo("expirationDate", new Date());
        }

        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    for (ParseObject parseObject : parseObjects) {
                        // The callback is cast to MapFindLostFragment to get a Context for each
                        // Treasure, so this method requires that fragment as its callback.
                        messages.add(new Treasure(parseObject, ((MapFindLostFragment)_callback).getContext()));
                    }
                    _callback.onSuccess(messages);
                } else {
                    _callback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Same filters and box as the server query, but read from the local datastore.
     * It always drops expired treasures, FOUND ones included.
     */
    public static void getMissingTreasureWithLocationFromLocalDataStore(LatLng nearLeft, LatLng farRight, int _status, final OnItemsLoadCallback _callback) {

        final List<Treasure> messages = new ArrayList<>();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLTreasure");
        query.whereExists("location");
        query.whereEqualTo("isRemoved", false);
        query.whereEqualTo("status", _status);

        ParseGeoPoint southWest = new ParseGeoPoint(nearLeft.latitude, nearLeft.longitude);
        ParseGeoPoint northEast = new ParseGeoPoint(farRight.latitude, farRight.longitude);
        query.whereWithinGeoBox("location", southWest, northEast);
        query.whereGreaterThanOrEqualTo("expirationDate", new Date());
        // Reads only what is stored on the device and makes no network request.
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    for (ParseObject parseObject : parseObjects) {
                        // Built without a Context, unlike the server variant, so no fragment cast
                        // is needed here.
                        messages.add(new Treasure(parseObject));
                    }
                    _callback.onSuccess(messages);
                } else {
                    _callback.onFailure(e.toString());
                }
            }
        });
    }

    public static void getFLPOIFromInternet(LatLng nearLeft, LatLng farRight, final ApiCallbackFLPOI _callback) {
        final List<FLPOI> messages = new ArrayList<>();

        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLPOI");
        query.whereExists("location");

        ParseGeoPoint southWest = new ParseGeoPoint(nearLeft.latitude, nearLeft.longitude);
        ParseGeoPoint northEast = new ParseGeoPoint(farRight.latitude, farRight.longitude);
        query.whereWithinGeoBox("location", southWest, northEast);
        // Raises the cap above Parse's default of 100 rows; a box holding more than 1000 POIs
        // still returns only 1000.
        query.setLimit(1000);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    for (ParseObject parseObject : parseObjects) {
                        messages.add(new FLPOI(parseObject));
                    }
                    _callback.onSuccessPOI(messages);
                } else {
                    // POI errors are passed on as the ParseException itself, not as its string as
                    // in the treasure methods.
                    _callback.onErrorPOI(e);
                }
            }
        });
    }
}
