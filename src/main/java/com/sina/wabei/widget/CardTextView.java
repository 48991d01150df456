/*
 * Styles a clickable, centred white text with a state list of rounded backgrounds built in code,
 * so no drawable resources are needed.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sina.wabei.R;

/**
 * A text button on a rounded card: red when enabled, darker when pressed, grey when disabled.
 */
public class CardTextView extends TextView {

    public CardTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        StateListDrawable states = new StateListDrawable();
        // A state list uses the first matching entry, so disabled comes before pressed and the
        // empty set goes last as the fallback; a disabled view never shows the pressed colour.
        states.addState(new int[]{-android.R.attr.state_enabled}, card(0xFFBDBDBD));
        states.addState(new int[]{android.R.attr.state_pressed}, card(0xFFB71C1C));
        states.addState(new int[0], card(context.getResources().getColor(R.color.app_main_red)));
        setBackgroundDrawable(states);
    }

    private GradientDrawable card(int color) {
        GradientDrawable card = new GradientDrawable();
        card.setColor(color);
        // A 6 dp corner radius; at density 3 that is 18 pixels.
        card.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        return card;
    }
}
