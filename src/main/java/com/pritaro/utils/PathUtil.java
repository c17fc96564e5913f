package com.pritaro.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public abstract class PathUtil {

    /**
     * The file path behind a picked image's Uri: a file Uri's own path, or the media store's DATA
     * column for a content Uri. Null when there is none.
     */
    public static String getPath(Context _context, Uri _uri) {
        if (_uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(_uri.getScheme())) {
            return _uri.getPath();
        }
        String path = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = _context.getContentResolver().query(_uri, projection, null, null, null);
        if (cursor != null) {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                path = cursor.getString(column);
            }
            cursor.close();
        }
        return path;
    }
}
