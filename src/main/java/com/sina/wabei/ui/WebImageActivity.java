/*
 * Full-screen pager for browsing a set of images passed in the launching intent, with a 1-based
 * "current/total" counter and an optional save button. onCreate reads the urls, the start position
 * and the show flag, and hands them to ImagePagerAdapter. It keeps the adapter's current position
 * in step with the pager so that saveImage can fetch the visible bitmap. Tapping an image closes
 * the screen.
 */
package com.sina.wabei.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.Id;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.list.ImagePagerAdapter;
import com.sina.wabei.util.ToastUtil;
import com.sina.wabei.util.GalleryUtil;

@MyActivity.SystemBar(R.color.black)
public class WebImageActivity extends MyActivity {
    ImagePagerAdapter adapter;
    private int mPosition;
    @Id(id = R.id.tv_down)
    private View mSave;
    String[] mUrl;
    @Id(id = R.id.vp_pager)
    private ViewPager pager;
    @Id(id = R.id.tv_count)
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Flags 256, 512 and 1024 are the platform's layout-in-screen, layout-no-limits and
        // fullscreen window flags.
        window.addFlags(256);
        window.addFlags(512);
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags |= 1024;
        window.setAttributes(attrs);
        setContentView(R.layout.fragment_image_pager);
        ViewHelper.init(this);
        findViewById(R.id.tv_down).setOnClickListener(v -> saveImage());
        Intent intent = getIntent();
        this.mUrl = intent.getStringArrayExtra("urls");
        this.mPosition = intent.getIntExtra("position", 0);
        View view = this.mSave;
        // The save button is visible (0) unless the "show" extra is false, which hides it with
        // GONE (8).
        int i = intent.getBooleanExtra("show", true) ? 0 : 8;
        view.setVisibility(i);
        this.pager.setAdapter(this.adapter = new ImagePagerAdapter(this, this.mUrl, this.mPosition));
        this.adapter.setOnImageClickListener(v -> finish());
        this.pager.setCurrentItem(this.mPosition);
        // Position is zero-based, so starting at 2 with five urls shows "3/5".
        this.textView.setText((this.mPosition + 1) + "/" + this.mUrl.length);
        this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                WebImageActivity.this.adapter.setCurrentPosition(position);
                WebImageActivity.this.textView.setText((position + 1) + "/" + WebImageActivity.this.mUrl.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The page listener is attached after setCurrentItem, so the starting position is passed
        // to the adapter here directly.
        this.adapter.setCurrentPosition(this.mPosition);
    }

    public void saveImage() {
        if (this.adapter != null) {
            Bitmap bitmap = this.adapter.getCurrentBitmap();
            // A null bitmap means the visible image has not loaded yet, so a toast is shown
            // instead of saving.
            if (bitmap != null) {
                GalleryUtil.save(App.getContext(), bitmap, true);
            } else {
                ToastUtil.show(R.string.image_loaded);
            }
        }
    }
}
