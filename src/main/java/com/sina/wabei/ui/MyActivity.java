/*
 * Base activity that keeps each instance registered with ActivityStack and the event bus from
 * onCreate until onDestroy. It tints the status bar from an optional SystemBar annotation on the
 * subclass. It also reports page start and end to MobclickAgent under a name from ConfigManager's
 * uiInfo lookup. Subclasses get all of this by extending it, and must call through to these
 * overrides to keep the registrations paired.
 */
package com.sina.wabei.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.sina.wabei.R;
import com.sina.wabei.ActivityStack;
import com.sina.wabei.preference.preference.ConfigManager;
import com.sina.wabei.provider.BusProvider;
import com.sina.wabei.widget.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class MyActivity extends FragmentActivity{

    private boolean isDestoryed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is set false here and true at the start of onDestroy, so isDestory() reports
        // true during teardown as well as after it.
        isDestoryed = false;
        ActivityStack.get().add(this);
        BusProvider.regist(this);

        SystemBarTintManager bar = new SystemBarTintManager(this);
        bar.setStatusBarTintEnabled(true);

        // The annotation is read from the runtime class. Without one, the status bar stays opaque
        // and bar.setStatusBarTintResource(int) is never called.
        SystemBar systemBar = getClass().getAnnotation(SystemBar.class);
        if (systemBar != null) {
            // Translucency needs both show() true and API level 19 or newer, while the tint colour
            // below is applied whenever the annotation is present.
            if (systemBar.show() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
            bar.setStatusBarTintResource(systemBar.value());
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        isDestoryed = true;
        super.onDestroy();
        // Unregisters in the reverse order of onCreate's add and regist calls.
        BusProvider.unregist(this);
        ActivityStack.get().remove(this);
    }

    public boolean isDestory() {
        return isDestoryed;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracking runs only when uiInfo is non-null and its isFragment is false. onPause checks the same
        // condition, so start and end calls stay paired.
        ConfigManager.get().uiInfo(this, uiInfo -> {
            if (uiInfo != null && !uiInfo.isFragment) {
                MobclickAgent.onPageStart(uiInfo.name);
                MobclickAgent.onResume(MyActivity.this);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConfigManager.get().uiInfo(this, uiInfo -> {
            if (uiInfo != null && !uiInfo.isFragment) {
                MobclickAgent.onPageEnd(uiInfo.name);
                MobclickAgent.onPause(MyActivity.this);
            }
        });
    }

    /**
     * Runtime retention is required because onCreate reads the annotation by reflection; with its
     * defaults, a subclass gets a translucent status bar tinted app_main_red.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.TYPE})
    public @interface SystemBar {
        boolean show() default true;
        int value() default R.color.app_main_red;
    }
}
