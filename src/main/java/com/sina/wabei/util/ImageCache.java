package com.sina.wabei.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves images into the app's cache.
 */
public class ImageCache {

    /** Writes the bitmap as cache/share/name.jpg and gives its path, or null when it fails. */
    public static String save(Context context, String name, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "share/" + name + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getPath();
        } catch (IOException e) {
            Logger.e(e.getMessage());
            return null;
        }
    }
}
