/*
 * Shares a title, text and link to QQ or Qzone by sending a plain-text ACTION_SEND intent to the
 * QQ app and waiting for its result. share has to run before onActivityResult, because share keeps
 * the done action that a later RESULT_OK runs after the listener's onComplete. If QQ is not
 * installed, the share fails at once with cancelled set to false. Any result code other than
 * RESULT_OK is reported as a cancel.
 */
package com.sina.wabei.share.impl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.sina.wabei.model.ShareInfo;

/**
 * Shares to QQ (type 5) or Qzone (type 4) through the QQ app; its result comes back to the
 * activity's onActivityResult, which hands it here for the AuthListener and the done action.
 */
public class TencentImpl extends AuthImpl {
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_SHARE = 10103;
    private Runnable done;

    public void share(Activity activity, int type, ShareInfo info, Runnable done) {
        try {
            activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (authListener != null) {
                authListener.onFail(false, e);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(QQ_PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, info.title)
                .putExtra(Intent.EXTRA_TEXT, (info.description == null ? "" : info.description + "\n") + info.url)
                .putExtra("appid", appId)
                .putExtra("to_qzone", type == 4);
        this.done = done;
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (authListener != null) {
                authListener.onComplete(data);
            }
            if (done != null) {
                done.run();
            }
        } else if (authListener != null) {
            authListener.onFail(true, null);
        }
        // Cleared on every result for this request, so a later result cannot run the same done
        // action a second time.
        done = null;
    }
}
