/*
 * Fetches an advertised app's APK into the app's cache and, when the download yields a file,
 * starts the system installer for it through a FileProvider uri.
 */
package com.sina.wabei.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.sina.wabei.R;
import com.sina.wabei.event.StartDownEvent;
import com.sina.wabei.model.SpreadApp;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.rxhttp.RxHttp;
import com.sina.wabei.util.ToastUtil;

import java.io.File;

/** Downloads advertised apps and hands them to the package installer. */
public class AppDownloader {

    public static void download(Activity activity, SpreadApp app) {
        Context context = activity.getApplicationContext();
        // The file name is the url's hash in hex, so the same url maps to the same cache file, and
        // two urls with equal hashes share one.
        File apk = new File(context.getCacheDir(), "apk/" + Integer.toHexString(app.url.hashCode()) + ".apk");
        BusProvider.post(new StartDownEvent());
        RxHttp.down(apk, app.url, file -> {
            if (file == null) {
                ToastUtil.show(R.string.download_fail);
                return;
            }
            try {
                // The read-grant flag lets the installer open the content uri, and NEW_TASK is
                // needed because the intent is started from the application context, not an
                // activity.
                Intent install = new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", file), "application/vnd.android.package-archive")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            } catch (Exception e) {
                ToastUtil.show(R.string.install_fail);
            }
        });
    }
}
