/*
 * Creates one ImageView page per url on demand, loads it with Universal Image Loader, and keeps
 * each finished bitmap under its page index while the page exists. The host reports the visible
 * page through setCurrentPosition so getCurrentBitmap can return that page's picture. destroyItem
 * drops the bitmap along with the view.
 */
package com.sina.wabei.list;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sina.wabei.util.ImageLoaderUtil;

/** Pages of full-screen pictures; a tap on a page goes to the tap listener. */
public class ImagePagerAdapter extends PagerAdapter {
    private final Activity activity;
    private final String[] urls;
    private final SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private int position;
    private View.OnClickListener listener;

    public ImagePagerAdapter(Activity activity, String[] urls, int position) {
        this.activity = activity;
        this.urls = urls;
        this.position = position;
        ImageLoaderUtil.get();
    }

    public void setOnImageClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /** The page now shown. */
    public void setCurrentPosition(int position) {
        this.position = position;
    }

    /** The picture of the page shown, or null while it is not loaded. */
    public Bitmap getCurrentBitmap() {
        return bitmaps.get(position);
    }

    @Override
    public int getCount() {
        return urls.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(activity);
        // listener is read at click time, so a listener set after the page was made still receives
        // taps.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
        });
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(urls[position], view, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
                // The bitmap is keyed by the page index passed to instantiateItem, the same key
                // destroyItem removes.
                bitmaps.put(position, bitmap);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Dropping the bitmap with its page means getCurrentBitmap returns null for pages the
        // pager has let go.
        bitmaps.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's object is its view itself, as returned from instantiateItem.
        return view == object;
    }
}
