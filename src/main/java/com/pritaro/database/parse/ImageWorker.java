/*
 * Reads and writes image bytes held as ParseFile values on Parse objects. Reads come in an
 * asynchronous callback form and in blocking forms that return null when a ParseException occurs;
 * the blocking forms run Parse network calls on the calling thread. Writes turn a File or a Bitmap
 * into bytes and pass them to saveMessageBytes. That method uploads the file first and only then
 * saves an FLMessageImage row linking it to its message under the keys "message" and "image".
 * getMessageImageBytes reads these rows back.
 */
package com.pritaro.database.parse;

import android.graphics.Bitmap;
import android.util.Log;

import com.pritaro.listener.ApiCallbackImage;
import com.pritaro.utils.LogUtil;
import com.pritaro.utils.io.ImageLoader;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ImageWorker{

    public static final String TAG = "ImageWorker";

    /**
     * Fetches the file in the named property in the background. When the property holds no file
     * the callback gets a failure.
     */
    public static void getImageBytes(ParseObject object, String propertyName, final ApiCallbackImage callback){
        LogUtil.logTimeStart(TAG, "getImageBytes");
        // The cast expects the property to hold a ParseFile; an absent property reads as null and
        // takes the failure branch below.
        ParseFile imageFile = (ParseFile)object.get(propertyName);
        if (imageFile != null){
            imageFile.getDataInBackground(new GetDataCallback() {
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFailure(e.toString());
                    }
                }
            });
        } else {
            callback.onFailure("no file in " + propertyName);
        }
    }

    public static byte[] getMessageImageBytes(ParseObject object) {
        LogUtil.logTimeStart(TAG, "getMessageImageBytes");
        byte[] result = null;

        // Looks up the separate FLMessageImage row whose "message" pointer equals the given
        // message, the kind of row that saveMessageBytes writes.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("FLMessageImage");

        try {
            query.whereEqualTo("message", object);
            // getFirst blocks, and Parse throws a ParseException when no row matches, so a message
            // without an image also ends in the catch block with a null result.
            ParseObject messageObject = query.getFirst();
            if (messageObject != null){
                ParseFile imageFile = (ParseFile)messageObject.get("image");
                result = imageFile.getData();
                LogUtil.logInfo(("getMessageImageBytes"), "Retrieved " + result.length + " data.");
            }

        } catch (ParseException e) {
            Log.e(TAG, e.getMessage());
            // Any query or download error returns null straight away, so the stop timing entry is
            // logged only on the normal path.
            return result;
        }
        LogUtil.logTimeStop(TAG, "getMessageImageBytes");
        return result;
    }

    /**
     * Blocking counterpart of the callback overload: returns the file's bytes, or null when the
     * download throws a ParseException.
     */
    public static byte[] getImageBytes(ParseObject object, String propertyName){
        LogUtil.logTimeStart(TAG, "getImageBytes");
        byte[] result = null;
        try {
            ParseFile imageFile = (ParseFile)object.get(propertyName);
            result = imageFile.getData();
            LogUtil.logInfo(("getImageBytes"), "Retrieved " + result.length + " data.");
        } catch (ParseException e) {
            Log.e("getImageBytes", "Error: " + e.getMessage());
        }
        LogUtil.logTimeStop(TAG, "getImageBytes");
        return result;
    }

    /**
     * A null file is ignored; otherwise ImageLoader reads it into bytes, and a null byte array is
     * dropped later in saveMessageBytes.
     */
    public static void saveMessageImage(ParseObject replyMessage, File file){
        if (file != null){
            byte[] imageBytes = ImageLoader.getBytesFromFile(file);
            saveMessageBytes(replyMessage, imageBytes);
        }
    }

    public static void saveMessageImages(ParseObject _replyMessage, Bitmap _bitmap){
        if (_bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 100 keeps the most detail at the cost of size; the bytes then take
            // the same save path as file images.
            _bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] bytes = stream.toByteArray();
            saveMessageBytes(_replyMessage, bytes);
        }
    }

    /**
     * Two-step save: the ParseFile must be uploaded before the FLMessageImage row can point at it,
     * so the row is filled and saved only inside the upload's success callback. A failure at
     * either step is only logged, and callers get no signal of success or failure.
     */
    private static void saveMessageBytes(final ParseObject _replyMessage, byte[] bytes){
        if (bytes != null) {
            final ParseObject parseObject = new ParseObject("FLMessageImage");
            final ParseFile file = new ParseFile(bytes);
            file.saveInBackground(
                new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            parseObject.put("message", _replyMessage);
                            parseObject.put("image", file);
                            parseObject.saveInBackground(new SaveCallback() {
                                @Override
                                public void done(ParseException e) {
                                    if (e != null) {
                                        Log.e(TAG, "Error: " + e.getMessage());
                                    }
                                }
                            });
                        }
                        else {
                            Log.e(TAG, "Error: " + e.getMessage());
                        }
                    }
                }
            );
        }
    }


}
