/*
 * Shows a dialog at 80% of the screen width that invites the user to follow an account. Clicks on
 * the close icon and on the follow area are routed to onClick through the @ViewClick ids, which
 * ViewHelper.init registers in onCreate. The follow click closes the dialog and asks
 * AuthorizeManager for a WeixinImpl bound to the stored activity so that it can open that app.
 */
package com.sina.wabei.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.sina.wabei.App;
import com.sina.wabei.R;
import com.sina.wabei.annotation.ViewClick;
import com.sina.wabei.annotation.util.ViewHelper;
import com.sina.wabei.share.AuthorizeManager;
import com.sina.wabei.share.impl.WeixinImpl;
import com.sina.wabei.util.MainThread;

/**
 * Every id listed here needs a matching case in onClick, because ViewHelper.init wires each one to
 * this listener.
 */
@ViewClick(ids = {R.id.iv_close, R.id.rl_popupwindow_follow})
public class FollowDialog extends Dialog implements View.OnClickListener {

    // The activity is kept because the follow path needs it both to create the WeixinImpl and to
    // open the app.
    private Activity mActivity;

    public FollowDialog(Activity activity) {
        super(activity, R.style.dialog_Theme);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.popupwindow_follow);
        // This is called after setContentView, so the views for the @ViewClick ids are already
        // inflated.
        ViewHelper.init(this);

        // 设置显示宽度
        DisplayMetrics dm = App.getResources().getDisplayMetrics();
        // The width is 80% of the display's pixel width; for example, 1080 px gives 864 px, and
        // the height wraps the content.
        int width = (int) (0.8 * dm.widthPixels);
        Window window = this.getWindow();
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The isShowing check skips a dismiss when the dialog is already hidden.
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.rl_popupwindow_follow:
                followAccount();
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
     * 打开微信
     */
    private void followAccount() {
        if (isShowing()) {
            dismiss();
        }
        // getInstance is keyed by the class, and the result is cast back to WeixinImpl so that
        // openApp can be called.
        WeixinImpl weixin = (WeixinImpl) AuthorizeManager.get().getInstance(mActivity, WeixinImpl.class, "YOUR_WECHAT_APP_ID");
        weixin.openApp(mActivity);
        ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
