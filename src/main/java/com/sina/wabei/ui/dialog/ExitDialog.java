/*
 * Shows a centred exit dialog that displays one native ad, with its icon, a large picture, the
 * title, the description and a button label supplied by the caller. The constructor only stores
 * the ad and the label. onCreate builds the window, fills the views and wires the clicks: close
 * dismisses, exit finishes every activity in ActivityStack, and both the picture and the button
 * report a click to the ad. setImageItemSize sizes the picture in proportion before it loads, and
 * show and dismiss pass their work through MainThread.run.
 */
package com.sina.wabei.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.ActivityStack;
import com.sina.wabei.util.MainThread;
import com.sina.wabei.util.DensityUtil;
import com.sina.wabei.util.ImageLoaderUtil;

/**
 * 退出时弹窗
 */

public class ExitDialog extends Dialog
{
    /**
     * Reference size of the ad's large picture; only the 640:360 ratio matters, because
     * setImageItemSize scales it to the dialog width.
     */
    public static final float TENCENT_BIG_WIDTH = 640F;// 大图宽
    public static final float TENCENT_BIG_HEIGHT = 360F;// 大图高
    private NativeADDataRef adItem;
    private String btnText;

    public ExitDialog(Context context, NativeADDataRef item, String btnText)
    {
        super(context);
        this.adItem = item;
        this.btnText = btnText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog takes 90% of the screen width, the same factor that setImageItemSize starts
        // from, so the picture lines up with the window.
        lp.width = (int) (App.screenWidth * 0.9);
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        // An empty BitmapDrawable replaces the default dialog frame, so only the layout's own
        // background is visible.
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());

        ImageView ivCover = (ImageView) findViewById(R.id.iv_cover);
        ImageLoaderUtil.get().displayIcon(ivCover, adItem.getIconUrl());

        ImageView ivThumb = (ImageView) findViewById(R.id.iv_thumb);
        // The size is set before the image loads, so the view keeps its final proportions while
        // the picture is still loading.
        setImageItemSize(ivThumb, TENCENT_BIG_WIDTH, TENCENT_BIG_HEIGHT, 1.0f);
        ImageLoaderUtil.get().displayPicture(ivThumb, adItem.getImgUrl());

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        tvName.setText(adItem.getTitle());
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        TextView tvADBtn = (TextView) findViewById(R.id.tv_ad);
        tvADBtn.setText(btnText);
        tvContent.setText(adItem.getDesc());

        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        // Leaving here closes the whole app's activity stack rather than only this dialog.
        findViewById(R.id.tv_exit).setOnClickListener(v -> ActivityStack.get().finishAll());
        ivThumb.setOnClickListener(v -> adItem.onClicked(v));
        tvADBtn.setOnClickListener(v -> adItem.onClicked(v));
    }

    /**
     * 设置图片等比例的大小(腾讯)
     *
     * @param v
     * @param width  宽
     * @param height 高
     */
    public void setImageItemSize(ImageView v, float width, float height, float scale)
    {
        int screenWidth = (int) (App.screenWidth * 0.9);
        // This is a total horizontal margin of 12 dp on each side; for example, at a density of 3
        // it is 36 × 2 = 72 px.
        int right = DensityUtil.dip2px(App.getContext(), 12) * 2;
        float realWidth = screenWidth - right;
        ViewGroup.LayoutParams params = v.getLayoutParams();
        int realWidthPixel = (int) (realWidth * scale + 0.5f);
        // The height keeps the width:height ratio, and adding 0.5 rounds to the nearest pixel; for
        // example, a screen width of 1080 gives 972 − 72 = 900 wide and 900 / 640 × 360 = 506.25,
        // which becomes 506 px tall.
        int realHeightPixel = (int) (realWidth / width * height * scale + 0.5f);
        params.width = realWidthPixel;
        params.height = realHeightPixel;
        v.requestLayout();
    }

    @Override
    public void dismiss()
    {
        // Inside the lambda, super.dismiss() names Dialog's own method, so wrapping it does not
        // call this override again.
        MainThread.run(() -> super.dismiss());
    }

    @Override
    public void show()
    {
        MainThread.run(() -> super.show());
    }
}
