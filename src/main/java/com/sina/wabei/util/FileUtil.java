package com.sina.wabei.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.sina.wabei.App;

/**
 * Files behind Uris.
 */
public class FileUtil {

    /** The file path of a picked image: a file Uri's path, or the media store's data column; else null. */
    public static String getPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] column = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = App.getContext().getContentResolver().query(uri, column, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
