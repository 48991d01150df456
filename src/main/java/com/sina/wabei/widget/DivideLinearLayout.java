/*
 * Draws a one-pixel grey line between neighbouring children but not before the first or after the
 * last, by setting a 1×1 GradientDrawable as the LinearLayout divider.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout with a thin line between its children.
 */
public class DivideLinearLayout extends LinearLayout {

    public DivideLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable line = new GradientDrawable();
        line.setColor(0xFFDDDDDD);
        line.setSize(1, 1);
        setDividerDrawable(line);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
