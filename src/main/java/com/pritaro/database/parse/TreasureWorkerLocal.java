/*
 * Local-datastore counterparts of TreasureWorker's reads. Each query calls fromLocalDatastore, so
 * it answers from objects pinned on the device, such as the sets TreasureWorker pins under its
 * labels, without a network request. Results are wrapped in Treasure objects and passed to the
 * caller's callback, or returned directly by the blocking lookup.
 */
package com.pritaro.database.parse;

import android.content.Context;
import android.location.Location;

import com.pritaro.enums.Status;
import com.pritaro.listener.ApiCallback;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.model.Treasure;
import com.pritaro.utils.LocationUtil;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class TreasureWorkerLocal {

    /**
     * Same filters as TreasureWorker.getTreasuresByStatus, but always ordered newest created first
     * regardless of the sort setting, and read from pinned objects, so only treasures cached by an
     * earlier query can appear.
     */
    public static ParseQuery<ParseObject> getTreasuresByStatus(final Context _context, final int _status, final OnItemsLoadCallback callback) {

        // Never null: without a fix on the device it is LocationUtil's placeholder at 0, 0.
        Location currentLocation = LocationUtil.getLastKnownLocation(_context);
        final ParseGeoPoint geoPoint = new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());

        ParseQuery<ParseObject> missingTreasures = ParseQuery.getQuery("FLTreasure");
        missingTreasures.whereEqualTo("status", _status);
        missingTreasures.whereWithinKilometers("location", geoPoint, 100);
        missingTreasures.whereEqualTo("isRemoved", false);


        if (_status != Status.FOUND.getStatusId()) {
            missingTreasures.whereGreaterThanOrEqualTo("expirationDate", new Date());
        }

        missingTreasures.orderByDescending("createdAt");

        // fromLocalDatastore has to be set before findInBackground; without it the query goes to
        // the server.
        missingTreasures.fromLocalDatastore();
        missingTreasures.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    List<Treasure> treasures = new ArrayList<Treasure>();
                    for (ParseObject po : parseObjects) {
                        treasures.add(new Treasure(po, _context));
                    }
                    callback.onSuccess(treasures);
                } else {
                    callback.onFailure(e.toString());
                }


            }
        });

        return missingTreasures;
    }

    /**
     * Blocking lookup of the first pinned treasure whose uuid matches; returns null when none is
     * pinned or the query fails, since getFirst throws in both cases.
     */
    public static Treasure getMissingTreasureByUUID(String _uuid) {
        ParseQuery<ParseObject> missingPet = ParseQuery.getQuery("FLTreasure");
        missingPet.whereEqualTo("uuid", _uuid);
        missingPet.fromLocalDatastore();
        Treasure treasure = null;

        try {
            treasure = new Treasure(missingPet.getFirst());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return treasure;
    }

    public static void getMyTreasuresFromLocalDataStore(final OnItemsLoadCallback _callback) {
        final ParseUser user = ParseUser.getCurrentUser();

        // A fresh list per call, filled inside the callback and passed on only after every row has
        // been added.
        final List<Treasure> treasures = new ArrayList<Treasure>();
        ParseQuery<ParseObject> myTreasureQuery = ParseQuery.getQuery("FLTreasure");
        myTreasureQuery.whereEqualTo("owner", user);
        myTreasureQuery.whereEqualTo("isRemoved", false);
        // Objects created locally but never saved have no objectId; this condition keeps them out
        // of the list.
        myTreasureQuery.whereNotEqualTo("objectId", null);
        myTreasureQuery.orderByDescending("createdAt");
        myTreasureQuery.fromLocalDatastore();
        myTreasureQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    for (ParseObject po : parseObjects) {
                        treasures.add(new Treasure(po));
                    }
                    _callback.onSuccess(treasures);
                } else {
                    _callback.onFailure(e.toString());
                }
            }
        });
    }

    /**
     * Looks up a pinned treasure by objectId; an id that is not pinned comes back through onError,
     * with no fallback to the server.
     */
    public static ParseQuery<ParseObject> getTreasureByIdInBackroundFromLocalData(String treasureId, final ApiCallback _callback) {

        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("FLTreasure");
        parseQuery.fromLocalDatastore();
        parseQuery.getInBackground(treasureId, new GetCallback<ParseObject>() {
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    _callback.onSuccess(object);
                } else {
                    _callback.onError(e);
                }
            }
        });
        return parseQuery;
    }
}
