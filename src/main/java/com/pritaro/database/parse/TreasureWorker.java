/*
 * Queries, saves and transfers treasures stored in the Parse class FLTreasure, and records
 * ownership transfers as FLTreasureSale rows. List queries run in the background, wrap each row in
 * a Treasure and pass the list to the caller's callback. The status, category and own-treasure
 * queries also replace a labelled pin set in the local datastore. A transfer runs in order:
 * transactTreasure saves a pending sale and hands the treasure to the buyer with waitingForBuy
 * set, then the buyer's acceptTreasureRequest confirms it or rejectTreasureRequest deletes it and
 * restores the seller. Methods without a callback block on the network.
 */
package com.pritaro.database.parse;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import com.pritaro.enums.Category;
import com.pritaro.enums.Status;
import com.pritaro.global.SharedPreferences;
import com.pritaro.listener.ApiCallback;
import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.listener.ApiCallbackTreasureSaleAccept;
import com.pritaro.listener.ApiCallbackTreasureSaleReject;
import com.pritaro.listener.ApiCallbackTreasureSaleRequest;
import com.pritaro.listener.OnItemsLoadCallback;
import com.pritaro.listener.TreasureHistoryCallback;
import com.pritaro.model.FilterParams;
import com.pritaro.model.Treasure;
import com.pritaro.model.TreasureSale;
import com.pritaro.utils.LocationUtil;
import com.pritaro.utils.io.ImageLoaderProvider;
import com.google.android.gms.maps.model.LatLng;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TreasureWorker extends BaseWorker {

    public static final String TAG = "TreasureWorker";

    public static final String CASHED_TREASURES = "cashed_treasures";

    /**
     * Pin label shared by getTreasuresByStatus and getTreasuresByCategory, so whichever of the two
     * queries finishes last decides what stays cached under it.
     */
    public static final String MISSING_TREASURE = "com.findlost.MissingTreasure";

    /**
     * Pin label for the result of getMyTreasures.
     */
    public static final String MY_TREASURE = "com.findlost.MyTreasure";


    /**
     * Finds non-removed treasures with the given status within 100 km of the device's last known
     * location. The query is returned at once; results arrive later through callback, as onSuccess
     * with Treasure wrappers or onFailure with the exception text.
     */
    public static ParseQuery<ParseObject> getTreasuresByStatus(final Context _context, final int _status, final OnItemsLoadCallback callback) {

        // Never null: without a fix on the device it is LocationUtil's placeholder at 0, 0.
        Location currentLocation = LocationUtil.getLastKnownLocation(_context);
        final ParseGeoPoint geoPoint = new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());

        ParseQuery<ParseObject> missingTreasures = ParseQuery.getQuery("FLTreasure");
        missingTreasures.whereEqualTo("status", _status);

        // The radius is fixed at 100 km here; only the two filtered queries take it from
        // FilterParams.
        missingTreasures.whereWithinKilometers("location", geoPoint, 100);
        missingTreasures.whereEqualTo("isRemoved", false);

        // Found treasures never drop out for age; for every other status only rows whose
        // expirationDate is at or after now are kept.
        if (_status != Status.FOUND.getStatusId()) {
            missingTreasures.whereGreaterThanOrEqualTo("expirationDate", new Date());
        }

        // A sort setting whose subCategoryId is 0 orders newest lostAt first; any other value
        // orders by the location field.
        if (SharedPreferences.getTreasureSortBy().getSubCategoryId() == 0) {
            missingTreasures.orderByDescending("lostAt");
        } else {
            missingTreasures.orderByDescending("location");
        }

        missingTreasures.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                Log.d(TAG, "Missing: In Find");
                if (e == null) {
                    ArrayList<Treasure> treasures = new ArrayList<Treasure>();
                    for (ParseObject object : parseObjects) {
                        treasures.add(new Treasure(object, _context));
                    }
                    // The caller gets the list before pinning starts, so while onSuccess runs the
                    // local cache may still hold the previous result.
                    callback.onSuccess(treasures);
                    pinObjectsInBackground(MISSING_TREASURE, parseObjects);
                } else {
                    callback.onFailure(e.toString());
                }
            }
        });
        return missingTreasures;
    }

    /**
     * Same as getTreasuresByStatus with one more filter: only rows whose subCategory is one of the
     * ids in filterList match.
     */
    public static ParseQuery<ParseObject> getTreasuresByCategory(final Context _context, ArrayList<Integer> filterList, final int _status, final OnItemsLoadCallback callback) {

        Location currentLocation = LocationUtil.getLastKnownLocation(_context);
        final ParseGeoPoint geoPoint = new ParseGeoPoint(currentLocation.getLatitude(), currentLocation.getLongitude());

        ParseQuery<ParseObject> missingTreasures = ParseQuery.getQuery("FLTreasure");

        missingTreasures.whereEqualTo("status", _status);
        missingTreasures.whereContainedIn("subCategory", filterList);
        missingTreasures.whereWithinKilometers("location", geoPoint, 100);
        missingTreasures.whereEqualTo("isRemoved", false);

        if (_status != Status.FOUND.getStatusId()) {
            missingTreasures.whereGreaterThanOrEqualTo("expirationDate", new Date());
        }

        if (SharedPreferences.getTreasureSortBy().getSubCategoryId() == 0) {
            missingTreasures.orderByDescending("lostAt");
        } else {
            missingTreasures.orderByDescending("location");
        }

        missingTreasures.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                Log.d(TAG, "Missing: In Find");
                if (e == null) {
                    ArrayList<Treasure> treasures = new ArrayList<Treasure>();
                    for (ParseObject object : parseObjects) {
                        treasures.add(new Treasure(object, _context));
                    }
                    callback.onSuccess(treasures);
                    // Pins under the same label as getTreasuresByStatus, so this result replaces a
                    // status result in the local cache and the reverse.
                    pinObjectsInBackground(MISSING_TREASURE, parseObjects);
                } else {
                    callback.onFailure(e.toString());
                }
            }
        });
        return missingTreasures;
    }

    /**
     * Searches within the radius from the params around the position from the params; with no
     * position the radius is skipped and only rows that have a location are kept. Unlike the
     * status queries it orders by creation time, takes up to 1000 rows and pins nothing.
     */
    public static ParseQuery<ParseObject> getFilteredTreasures(final Context _context, int _status, FilterParams _params, final OnItemsLoadCallback callback) {

        LatLng loc = _params.getCurrentPossition();
        ParseGeoPoint parseLoc = null;
        if (loc != null) {
            parseLoc = new ParseGeoPoint(loc.latitude, loc.longitude);
        }

        ParseQuery<ParseObject> missingTreasures = ParseQuery.getQuery("FLTreasure");
        missingTreasures.whereEqualTo("status", _status);
        missingTreasures.whereEqualTo("isRemoved", false);
        missingTreasures.whereContainedIn("subCategory", _params.getFilterList());
        // Without this condition rows lacking a location could be returned when the params carry
        // no position.
        missingTreasures.whereNotEqualTo("location", null);
        if (parseLoc != null) {
            missingTreasures.whereWithinKilometers("location", parseLoc, _params.getRadius());
        }
        // Parse returns 100 rows by default; this raises the cap to 1000.
        missingTreasures.setLimit(1000);
        if (_status != Status.FOUND.getStatusId()) {
            missingTreasures.whereGreaterThanOrEqualTo("expirationDate", new Date());
        }

        missingTreasures.orderByDescending("createdAt");
        missingTreasures.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    List<Treasure> treasures = new ArrayList<>();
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
     * Like getFilteredTreasures, but adds case-insensitive matching on each text field that is set
     * in the params.
     */
    public static ParseQuery<ParseObject> getFilteredMissingTreasures(final Context context, FilterParams _params, int _status, final OnItemsLoadCallback callback) {

        LatLng loc = _params.getCurrentPossition();
        ParseGeoPoint parseLoc = null;
        if (loc != null) {
            parseLoc = new ParseGeoPoint(loc.latitude, loc.longitude);
        }

        ParseQuery<ParseObject> missingTreasures = ParseQuery.getQuery("FLTreasure");
        missingTreasures.whereEqualTo("status", _status);
        missingTreasures.whereEqualTo("isRemoved", false);
        missingTreasures.whereContainedIn("subCategory", _params.getFilterList());
        if (parseLoc != null) {
            missingTreasures.whereWithinKilometers("location", parseLoc, _params.getRadius());
        } else {
            // Within a radius a treasure has a location anyway; beside "$ne": null on the same key
            // the Postgres adapter drops the radius.
            missingTreasures.whereNotEqualTo("location", null);
        }

        // whereMatches takes a regular expression, so the text matches anywhere in the field and
        // its regex characters keep their meaning: "A.4" matches "AX4" as well as "A.4". The "i"
        // option makes each match ignore case.
        if (_params.getManufacturer() != null) {
            missingTreasures.whereMatches("manufacturer", _params.getManufacturer(), "i");
        }

        if (_params.getModel() != null) {
            missingTreasures.whereMatches("modell", _params.getModel(), "i");
        }

        if (_params.getBreed1() != null) {
            missingTreasures.whereMatches("breed", _params.getBreed1(), "i");
        }

        if (_params.getBreed2() != null) {
            missingTreasures.whereMatches("breed2", _params.getBreed2(), "i");
        }

        if (_params.getGender() != null) {
            missingTreasures.whereMatches("gender", _params.getGender(), "i");
        }

        if (_params.getChip() != null) {
            missingTreasures.whereMatches("chip", _params.getChip(), "i");
        }

        if (_params.getName() != null) {
            missingTreasures.whereMatches("name", _params.getName(), "i");
        }


        missingTreasures.orderByDescending("createdAt");
        missingTreasures.setLimit(1000);

        if (_status != Status.FOUND.getStatusId()) {
            missingTreasures.whereGreaterThanOrEqualTo("expirationDate", new Date());
        }
        missingTreasures.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> parseObjects, ParseException e) {
                if (e == null) {
                    if (parseObjects == null) {
                        callback.onFailure("");
                    }
                    List<Treasure> treasures = new ArrayList<Treasure>();
                    for (ParseObject po : parseObjects) {
                        treasures.add(new Treasure(po, context));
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
     * Lists the current user's non-removed treasures, newest first, up to 1000, and replaces the
     * MY_TREASURE pin set with them. No status or expiration filter applies, so expired and found
     * treasures are included.
     */
    public static ParseQuery<ParseObject> getMyTreasures(final OnItemsLoadCallback _callback) {
        ParseUser user = ParseUser.getCurrentUser();
        ParseQuery<ParseObject> myTreasureQuery = ParseQuery.getQuery("FLTreasure");
        myTreasureQuery.whereEqualTo("owner", user);
        myTreasureQuery.whereEqualTo("isRemoved", false);
        myTreasureQuery.orderByDescending("createdAt");
        myTreasureQuery.setLimit(1000);
        myTreasureQuery.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> parseObjects, ParseException e) {
                Log.d(TAG, "My Treasures: in Find");
                if (e == null) {
                    List<Treasure> treasures = new ArrayList<Treasure>();
                    for (ParseObject po : parseObjects) {
                        // Built without a Context, unlike the location-based lists above.
                        treasures.add(new Treasure(po));
                    }
                    _callback.onSuccess(treasures);
                    pinObjectsInBackground(MY_TREASURE, parseObjects);
                } else {
                    _callback.onFailure(e.toString());
                }
            }
        });

        return myTreasureQuery;
    }

    /**
     * Replaces everything pinned under the list's label with the given list. The unpin has
     * to finish first, or objects from an earlier query would stay cached next to the new ones.
     */
    private static void pinObjectsInBackground(final String _label, final List<ParseObject> _parseObjects) {
        // The update time is stored before the unpin starts, so it is set even when the unpin or
        // the pin later fails.
        SharedPreferences.setLastUpdateLocalDataStoreTreasure();

        ParseObject.unpinAllInBackground(_label, new DeleteCallback() {
            @Override
            public void done(ParseException e) {
                Log.d(TAG, "My Treasures: in unPin");
                if (e == null) {
                    // Only reached after a successful unpin; if the unpin fails the earlier set
                    // stays cached. Errors from this pin are not reported to anyone.
                    ParseObject.pinAllInBackground(_label, _parseObjects);
                }
            }
        });
    }

    public static void getTreasureImage(final ParseObject treasureObject, final String propertyName, final ApiCallbackImage callback) {
        // Hands the same arguments to ImageWorker; the overload further down is the blocking form.
        ImageWorker.getImageBytes(treasureObject, propertyName, callback);
    }

    /**
     * Blocking save of a treasure together with up to three images: each image found in _files
     * under an IMAGEn_DATA_PROPERTY key is uploaded first, then the treasure row is saved. A
     * ParseException is only logged, and the same ParseObject is returned whether or not the save
     * succeeded.
     */
    public static ParseObject saveTreasure(Treasure _treasure, HashMap<String, File> _files, Context _context) {

        ParseObject parseTreasure = _treasure.getParseObject();

        try {
            // Vehicles get a name built from manufacturer and model, e.g. manufacturer "X" and
            // model "Y" give "X Y"; other categories keep the name already on the object.
            if (Category.getCategoryByCategoryId(_treasure.getCategory()) == Category.VEHICLE) {
                String vName = _treasure.getManufacturer() + " " + _treasure.getModel();
                parseTreasure.put("name", vName);
            }

            // A missing key and a null entry are treated alike. The uploads run before
            // parseTreasure.save(), so the row is written with its file references already in
            // place.
            if (_files.get(Treasure.IMAGE1_DATA_PROPERTY) != null) {
                addImageToTreasure("image1", Treasure.IMAGE1_DATA_PROPERTY, _files.get(Treasure.IMAGE1_DATA_PROPERTY), parseTreasure, _context);
            }

            if (_files.get(Treasure.IMAGE2_DATA_PROPERTY) != null) {
                addImageToTreasure("image2", Treasure.IMAGE2_DATA_PROPERTY, _files.get(Treasure.IMAGE2_DATA_PROPERTY), parseTreasure, _context);
            }

            if (_files.get(Treasure.IMAGE3_DATA_PROPERTY) != null) {
                addImageToTreasure("image3", Treasure.IMAGE3_DATA_PROPERTY, _files.get(Treasure.IMAGE3_DATA_PROPERTY), parseTreasure, _context);
            }

            // save() blocks until the server answers.
            parseTreasure.save();
            Log.e(TAG, "Save is finished");
        } catch (ParseException e) {
            Log.e(TAG, "Error: " + e.getMessage());
        }

        return parseTreasure;
    }

    /**
     * Returns a missing treasure for a specific objectId
     *
     * @param treasureId ObjectId of the treasure you want to get.
     * @return Returns one treasure for the specific objectId.
     */
    public static Treasure getTreasureById(String treasureId) {
        Treasure out = null;
        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("FLTreasure");
        try {
            // get blocks on the network; if it throws, for example when no row has that id, the
            // method returns null.
            ParseObject object = parseQuery.get(treasureId);
            out = new Treasure(object);
        } catch (ParseException e) {
            Log.e("getTreasureById", "Error: " + e.getMessage());
        }
        return out;
    }

    public static byte[] getTreasureImage(final ParseObject treasureObject, final String propertyName) {
        // Blocking counterpart of the callback overload of getTreasureImage.
        return ImageWorker.getImageBytes(treasureObject, propertyName);
    }

    /**
     * Returns a missing treasure for a specific objectId
     *
     * @param treasureId ObjectId of the treasure you want to get.
     * @param _callback  returns the parseObject in the callback.
     * @return Returns the query for the specific objectId.
     */
    public static ParseQuery<ParseObject> getTreasureByIdInBackground(String treasureId, final ApiCallback _callback) {

        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("FLTreasure");
        // The broadcastMessage pointer is fetched along with the treasure, so its fields can be
        // read in onSuccess without another request.
        parseQuery.include("broadcastMessage");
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

    /**
     * Fetches a treasure from the server and stores it in the local datastore before reporting:
     * unpin, then pin, then onSuccess. Any failing step calls onError with that step's exception
     * and stops the chain, so onSuccess means the object has been pinned.
     */
    public static ParseQuery<ParseObject> getTreasureByIdInBackgroundAndSaveLocal(String treasureId, final ApiCallback _callback) {

        ParseQuery<ParseObject> parseQuery = ParseQuery.getQuery("FLTreasure");
        parseQuery.getInBackground(treasureId, new GetCallback<ParseObject>() {
            public void done(final ParseObject _object, ParseException e) {
                if (e == null) {
                    _object.unpinInBackground(new DeleteCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                _object.pinInBackground(new SaveCallback() {
                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            _callback.onSuccess(_object);
                                        } else {
                                            _callback.onError(e);
                                        }
                                    }
                                });
                            } else {
                                _callback.onError(e);
                            }
                        }
                    });

                } else {
                    _callback.onError(e);
                }

            }
        });
        return parseQuery;
    }

    /**
     * Save the missing tresure
     *
     * @param _treasure The treasure you want to save
     */
    public static void saveTreasure(Treasure _treasure) {
        ParseObject parseTreasure = _treasure.getParseObject();
        // The method returns before the save finishes; a failure is only logged and never reaches
        // the caller.
        parseTreasure.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Log.e(TAG, "Error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Decodes _file to a bitmap, re-encodes it as JPEG at quality 100 and uploads it with a
     * blocking save. Only after the upload succeeds does _object get the file's name in nameField
     * and the file in nameFieldData. A file that cannot be decoded or uploaded leaves _object
     * unchanged, and neither case is reported.
     */
    public static void addImageToTreasure(String nameField, String nameFieldData, File _file, ParseObject _object, Context _contex) {


        Bitmap bitmap = ImageLoaderProvider.getInstance(_contex).decodeFile(_file);

        if (bitmap != null) {

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] image = stream.toByteArray();

            ParseFile file = new ParseFile(image);
            try {
                file.save();
                // The name is read after save because the stored name is assigned by the server on
                // upload.
                _object.put(nameField, file.getName());
                _object.put(nameFieldData, file);
                Log.e(TAG, "add image success");
            } catch (ParseException e) {
                Log.e(TAG, "Error in add Image: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts a transfer of treasureId from the current user to userId. A pending sale is saved
     * first; then the treasure is loaded, its owner set to the buyer and waitingForBuy set to
     * true. onTransactionSuccess comes only when both saves succeed; each earlier failure calls
     * onTransactionFailed once and ends the chain.
     */
    public static void transactTreasure(final String treasureId, final String userId, final ApiCallbackTreasureSaleRequest callback) {

        TreasureSale sale = new TreasureSale();
        sale.setIsAccepted(false);
        sale.setTreasureId(treasureId);
        sale.setSellerId(ParseUser.getCurrentUser().getObjectId());
        sale.setBuyerId(userId);
        sale.setNullAcceptedDate();
        // A seller or buyer lookup that failed leaves its link unset: no sale is saved without them.
        if (sale.getSeller() == null || sale.getBuyer() == null) {
            callback.onTransactionFailed();
            return;
        }
        sale.getParseObject().saveInBackground(new SaveCallback() {

            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // This runs a blocking get inside the save callback. If it fails, treasure is
                    // null and the transaction fails.
                    final Treasure treasure = getTreasureById(treasureId);
                    if (treasure == null) {
                        callback.onTransactionFailed();
                        return;
                    }
                    try {
                        // ParseUser.getQuery().get also blocks; an unknown userId throws and ends
                        // in onTransactionFailed. The sale saved above stays in place in these
                        // failure branches.
                        treasure.setOwner(ParseUser.getQuery().get(userId));
                        treasure.setWaitingForBuy(true);
                        treasure.getParseObject().saveInBackground(new SaveCallback() {

                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    callback.onTransactionSuccess();
                                } else {
                                    callback.onTransactionFailed();
                                }
                            }
                        });

                    } catch (ParseException pe) {
                        pe.printStackTrace();
                        callback.onTransactionFailed();
                    }

                } else {
                    callback.onTransactionFailed();
                }

            }
        });


    }


    /**
     * Loads every sale row for the treasure, pending ones included, ordered by ascending
     * acceptedDate, with the seller user fetched in the same request. createWithoutData builds the
     * pointer from the id alone, so the treasure itself is not loaded.
     */
    public static void getTreasureHistory(String treasureId, final TreasureHistoryCallback callback) {

        ParseQuery<ParseObject> historyQuery = ParseQuery.getQuery("FLTreasureSale");
        historyQuery.whereEqualTo("treasure",
                ParseObject.createWithoutData("FLTreasure", treasureId));
        historyQuery.include("seller");
        historyQuery.orderByAscending("acceptedDate");
        historyQuery.findInBackground(new FindCallback<ParseObject>() {

            @Override
            public void done(List<ParseObject> objects, ParseException exc) {
                if (exc != null) {
                    callback.onHistoryFailed();
                } else {
                    List<TreasureSale> history = new ArrayList<>();
                    for (ParseObject obj : objects) {
                        history.add(new TreasureSale(obj));
                    }
                    callback.onHistoryReady(history);
                }
            }
        });

    }


    /**
     * Run by the buyer to confirm a pending sale on treasure. Ownership already moved in
     * transactTreasure, so accepting stamps the sale with the current date, marks it accepted and
     * then clears waitingForBuy on the treasure. Each failure, including finding no pending sale,
     * ends in onAcceptFailed.
     */
    public static void acceptTreasureRequest(final Treasure treasure, final ApiCallbackTreasureSaleAccept callback) {

        ParseQuery<ParseObject> requestQuery = ParseQuery.getQuery("FLTreasureSale");
        requestQuery.whereEqualTo("treasure", treasure.getParseObject());
        requestQuery.whereEqualTo("buyer", ParseUser.getCurrentUser());
        requestQuery.whereEqualTo("accepted", false);
        // JSONObject.NULL makes the query match rows whose acceptedDate is null;
        // getFirstInBackground reports an error when no row matches at all.
        requestQuery.whereEqualTo("acceptedDate", JSONObject.NULL);

        requestQuery.getFirstInBackground(new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject object, ParseException e) {
                if (e == null) {
                    // Only the first matching row is handled; further pending sales for the same
                    // buyer and treasure stay as they are.
                    final TreasureSale treasureSale = new TreasureSale(object);
                    treasureSale.setAcceptedDate(new Date());
                    treasureSale.setIsAccepted(true);
                    treasureSale.getParseObject().saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                treasure.setWaitingForBuy(false);
                                // The sale is already saved as accepted here, so a failure of this
                                // treasure save leaves waitingForBuy set while the sale reads
                                // accepted.
                                treasure.getParseObject().saveInBackground(new SaveCallback() {

                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            callback.onAcceptSuccess(treasureSale);
                                        } else {
                                            callback.onAcceptFailed();
                                        }
                                    }
                                });
                            } else {
                                callback.onAcceptFailed();
                            }
                        }
                    });
                } else {
                    callback.onAcceptFailed();
                }
            }
        });
    }

    /**
     * Run by the buyer to turn down a pending transfer: the sale row is deleted, then the
     * treasure's owner is set back to the sale's seller and waitingForBuy is cleared. Matching is
     * the same as in acceptTreasureRequest.
     */
    public static void rejectTreasureRequest(final Treasure treasure, final ApiCallbackTreasureSaleReject callback) {

        ParseQuery<ParseObject> requestQuery = ParseQuery.getQuery("FLTreasureSale");
        requestQuery.whereEqualTo("treasure", treasure.getParseObject());
        requestQuery.whereEqualTo("buyer", ParseUser.getCurrentUser());
        requestQuery.whereEqualTo("accepted", false);
        requestQuery.whereEqualTo("acceptedDate", JSONObject.NULL);

        requestQuery.getFirstInBackground(new GetCallback<ParseObject>() {

            @Override
            public void done(final ParseObject object, ParseException e) {
                if (e == null) {
                    final TreasureSale treasureSale = new TreasureSale(object);
                    // The seller is taken from the sale before the delete so it is still at hand
                    // once the row is gone.
                    final ParseUser seller = treasureSale.getSeller();
                    object.deleteInBackground(new DeleteCallback() {

                        @Override
                        public void done(ParseException e) {
                            if (e == null) {
                                treasure.setWaitingForBuy(false);
                                treasure.setOwner(seller);
                                treasure.getParseObject().saveInBackground(new SaveCallback() {

                                    @Override
                                    public void done(ParseException e) {
                                        if (e == null) {
                                            // onRejectSuccess gets the sale as it was read, though
                                            // its row no longer exists on the server.
                                            callback.onRejectSuccess(treasureSale);
                                        } else {
                                            callback.onRejectFailed();
                                        }
                                    }
                                });
                            } else {
                                callback.onRejectFailed();
                            }
                        }
                    });
                } else {
                    callback.onRejectFailed();
                }
            }
        });

    }
}
