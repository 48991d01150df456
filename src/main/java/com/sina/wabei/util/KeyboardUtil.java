/*
 * Hides the soft keyboard using the window token of the activity's focused view.
 */
package com.sina.wabei.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard. */
public class KeyboardUtil {
    /** Hides the soft keyboard of the activity's window. */
    public static void hide(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Without a focused view the decor view supplies a token of the same window, so the call
        // still reaches it.
        View view = focus != null ? focus : activity.getWindow().getDecorView();
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
