/*
 * Builds each screen's frame as a RelativeLayout holding the subclass's content view, which comes
 * from the abstract four-argument onCreateView, plus a title bar set up from the
 * TitleBarActivity.ToolBar annotation on the concrete class. setToolBarOverFlow only matters if it
 * is called before the view is created. The title and progress helpers use mTitleBar, which exists
 * only after onCreateView has run.
 */
package com.sina.wabei.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sina.wabei.R;
import com.sina.wabei.widget.TitleBar;

public abstract class TitleBarFragment extends MyFragment {

    private int mToolBarLayout = R.layout.titlebar;

    private TitleBar mTitleBar;
    private Context mContext;

    /**
     * When true, the content fills the whole frame, and the bar, added after it, draws over it.
     */
    private boolean overFlow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mContext = inflater.getContext();
        RelativeLayout rl = new RelativeLayout(mContext);
        View contentView = onCreateView(mContext, inflater, container, savedInstanceState);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);

        // Otherwise the content is anchored below the view with id tb_container.
        if (!overFlow)
            params.addRule(RelativeLayout.BELOW, R.id.tb_container);
        rl.addView(contentView, params);

        // Passing rl as parent with attach false gives the bar RelativeLayout params built from
        // its layout attributes.
        mTitleBar = (TitleBar) LayoutInflater.from(mContext).inflate(mToolBarLayout, rl, false);
        rl.addView(mTitleBar);

        // Read from the runtime subclass; without the annotation the bar keeps its layout
        // defaults.
        TitleBarActivity.ToolBar toolbar = getClass().getAnnotation(TitleBarActivity.ToolBar.class);
        if (toolbar != null) {
            mTitleBar.setTitle(toolbar.title());
        }
        if (toolbar != null) {
            if (toolbar.back()) {
                mTitleBar.setIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
                mTitleBar.setBackListener(v -> getActivity().finish());
            } else {
                mTitleBar.setDisplayHome(false);
            }
        }

        return rl;
    }

    /**
     * 是否要作为overLay使用
     *
     * @param overFlow
     */
    public void setToolBarOverFlow(boolean overFlow) {
        this.overFlow = overFlow;
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(@StringRes int title) {
        mTitleBar.setTitle(title);
    }

    /**
     * 设置标题
     *
     * @param title
     */
    public void setTitle(String title) {

        // Null or empty titles leave the current title unchanged.
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTitle(title);
        }
    }

    public void showIndeterminate(boolean show) {
        mTitleBar.setProgressShown(show);
    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    /**
     * 获取内容试图
     *
     * @param context
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    public abstract View onCreateView(final Context context, final LayoutInflater inflater,
                                      final ViewGroup container, final Bundle savedInstanceState);
}
