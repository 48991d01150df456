/*
 * Wraps the Universal Image Loader singleton with one shared set of options that caches in memory
 * and on disk. get() creates the wrapper lazily, and its constructor initialises the library with
 * those options only if it isn't initialised yet, so calls made through the wrapper run on an
 * initialised loader. Saving loads the bitmap and passes it to GalleryUtil, while the display
 * methods bind a URL to an ImageView.
 */
package com.sina.wabei.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.wabei.App;
import com.sina.wabei.R;

/** Loads images through Universal Image Loader, cached in memory and on disk. */
public class ImageLoaderUtil {
    private static ImageLoaderUtil instance;
    private final ImageLoader loader = ImageLoader.getInstance();
    private final DisplayImageOptions cached = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

    private ImageLoaderUtil() {
        // If the library was initialised elsewhere, that configuration is kept, and displayIcon,
        // which passes no options, uses its defaults rather than cached.
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(App.getContext()).defaultDisplayImageOptions(cached).build());
        }
    }

    /**
     * Synchronized so two threads calling it first at the same time still create a single
     * instance.
     */
    public static synchronized ImageLoaderUtil get() {
        if (instance == null) {
            instance = new ImageLoaderUtil();
        }
        return instance;
    }

    /** Loads url and saves the picture to the gallery. */
    public void save(Context context, String url) {
        loader.loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                GalleryUtil.save(context, bitmap, true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ToastUtil.show(R.string.save_pic_fail);
            }
        });
    }

    /** Shows a small picture (icon). */
    public void displayIcon(ImageView view, String url) {
        loader.displayImage(url, view);
    }

    /** Shows a big picture, scaled to the view, the view cleared while it loads. */
    public void displayPicture(ImageView view, String url) {
        // Built anew on each call from a copy of cached; EXACTLY scales the decoded image to the
        // view's size.
        loader.displayImage(url, view, new DisplayImageOptions.Builder().cloneFrom(cached)
                .resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).build());
    }
}
