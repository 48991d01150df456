package com.sina.wabei.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.sina.wabei.provider.BusProvider;

/**
 * Base of the app's fragments: on the event bus while it lives, and with an optional handler of
 * the back key.
 */
public class MyFragment extends Fragment {
    private Runnable backListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusProvider.regist(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BusProvider.unregist(this);
    }

    /** The back key runs the listener instead of leaving the screen. */
    public void setOnBackListener(Runnable listener) {
        backListener = listener;
        View view = getView();
        if (view != null) {
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener((v, keyCode, event) -> {
                if (keyCode != KeyEvent.KEYCODE_BACK || backListener == null) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    backListener.run();
                }
                return true;
            });
        }
    }
}
