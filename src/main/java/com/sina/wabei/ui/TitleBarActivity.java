/*
 * Wraps every layout given to setContentView in a RelativeLayout that holds the inflated content
 * and a title bar. getTitleBar and showIndeterminate therefore work only after setContentView has
 * run. The class's ToolBar annotation, when present, sets the title. It also sets either a back
 * icon that finishes the activity or no home display.
 */
package com.sina.wabei.ui;

import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sina.wabei.R;
import com.sina.wabei.widget.TitleBar;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An activity whose content sits below a title bar set up from the ToolBar annotation.
 */
public class TitleBarActivity extends MyActivity {
    private TitleBar mTitleBar;

    @Override
    public void setContentView(int layoutResID) {
        RelativeLayout rl = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        // The content is laid out below the view with id tb_container in this layout, so the bar
        // does not cover it.
        params.addRule(RelativeLayout.BELOW, R.id.tb_container);
        rl.addView(LayoutInflater.from(this).inflate(layoutResID, rl, false), params);
        mTitleBar = (TitleBar) LayoutInflater.from(this).inflate(R.layout.titlebar, rl, false);
        rl.addView(mTitleBar);
        // This reads the annotation of the runtime class, so each subclass's own ToolBar applies.
        // ToolBar is not @Inherited, so a subclass without it gets no setup.
        ToolBar toolBar = getClass().getAnnotation(ToolBar.class);
        if (toolBar != null) {
            mTitleBar.setTitle(toolBar.title());
            if (toolBar.back()) {
                mTitleBar.setIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                mTitleBar.setBackListener(v -> finish());
            } else {
                mTitleBar.setDisplayHome(false);
            }
        }
        super.setContentView(rl);
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    public void showIndeterminate(boolean show) {
        mTitleBar.setProgressShown(show);
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface ToolBar {
        int title();

        /**
         * Defaults to a back icon; false hides the home display instead.
         */
        boolean back() default true;
    }
}
