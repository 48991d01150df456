package com.sina.wabei.util;

import com.sina.wabei.App;

/** The app's private files. */
public class CacheUtil {
    /** Deletes the private file of that name, if there is one. */
    public static void delete(String fileName) {
        App.getContext().deleteFile(fileName);
    }
}
