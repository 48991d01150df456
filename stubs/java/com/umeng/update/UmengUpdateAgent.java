/*
 * Stand-in for the Umeng update SDK, which can't be had. A check answers "no update" (status 1)
 * through the listener, on the main thread after the call returns; only setNewVersion, which a
 * test calls itself, makes it report a newer version. There is no download or prompt here, so the
 * options that shape them do nothing.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static UmengUpdateListener listener;
    private static String newVersion;

    /** Makes later checks report this version as newer; null goes back to "no update". */
    public static void setNewVersion(String version) {
        newVersion = version;
    }

    /** Back to the default options: no listener. */
    public static void setDefault() {
        listener = null;
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    public static void update(Context context) {
        UmengUpdateListener target = listener;
        String version = newVersion;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target == null) {
                return;
            }
            if (version == null) {
                target.onUpdateReturned(1, null);
            } else {
                UpdateResponse info = new UpdateResponse();
                info.version = version;
                target.onUpdateReturned(0, info);
            }
        });
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setRichNotification(boolean rich) {
    }

    public static void setUpdateUIStyle(int style) {
    }
}
