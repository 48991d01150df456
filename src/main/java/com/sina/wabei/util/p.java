package com.sina.wabei.util;

import com.sina.wabei.App;

/** The app's private files. */
public class p {
    /** Deletes the private file of that name, if there is one. */
    public static void a(String fileName) {
        App.a().deleteFile(fileName);
    }
}
