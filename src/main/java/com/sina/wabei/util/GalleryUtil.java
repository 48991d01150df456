/*
 * Saves a bitmap into the shared gallery through the media store and can toast whether it worked.
 * A new image row is inserted first, and the JPEG is then written into the stream the resolver
 * opens for that row.
 */
package com.sina.wabei.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.sina.wabei.R;

import java.io.OutputStream;

/** Saves pictures to the gallery. */
public class GalleryUtil {

    /** Adds bitmap to the media store's images as a JPEG; tip toasts the outcome. */
    public static void save(Context context, Bitmap bitmap, boolean tip) {
        // Stays false unless compress reports success, so any exception before that, or a failed
        // compress, ends in the failure toast.
        boolean saved = false;
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                // Quality 90 of 100; try-with-resources closes the stream even when compress
                // fails.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        if (tip) {
            if (saved) {
                ToastUtil.showSuccess(R.string.save_pic_success);
            } else {
                ToastUtil.show(R.string.save_pic_fail);
            }
        }
    }
}
