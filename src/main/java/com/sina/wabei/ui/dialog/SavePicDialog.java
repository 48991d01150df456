/*
 * Shows a dialog at 80% of the screen width with a single save action for the image URL given in
 * the constructor. ViewHelper.init in onCreate connects the @ViewClick id to onClick. A click
 * dismisses the dialog and hands the URL to ImageLoaderUtil to save, and show and dismiss pass
 * through MainThread.run.
 */
package com.sina.wabei.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.ViewClick;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.util.MainThread;
import com.sina.wabei.util.ImageLoaderUtil;

/**
 * Only tv_save_pic is wired, so onClick handles only that id.
 */
@ViewClick(ids = {R.id.tv_save_pic})
public class SavePicDialog extends Dialog implements View.OnClickListener {

    // This is the image address passed unchanged to ImageLoaderUtil.save.
    private String url;

    public SavePicDialog(Activity mActivity ,String url) {
        super(mActivity, R.style.dialog_Theme);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_save_pic);
        ViewHelper.init(this);

        // 设置显示宽度
        DisplayMetrics dm = App.getResources().getDisplayMetrics();
        // For example, a 1080 px wide display gives an 864 px wide window whose height wraps its
        // content.
        int width = (int) (0.8 * dm.widthPixels);
        Window window = this.getWindow();
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save_pic:
                if (isShowing()) {
                    dismiss();
                }
                // The dialog is hidden first, so the save runs after the dialog has been
                // dismissed.
                savePic();
                break;
        }
    }

    @Override
    public void show() {
        MainThread.run(() -> super.show());
    }

    @Override
    public void dismiss() {
        MainThread.run(() -> super.dismiss());
    }

    /**
     * 保存图片到本地
     */
    private void savePic() {
        if (isShowing()) {
            dismiss();
        }
        // The application context is used rather than the dialog's activity, so the save does not
        // depend on this dialog's window.
        ImageLoaderUtil.get().save(App.getContext(), url);
    }
}
