package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text with a red dot at its top right corner while the badge is enabled.
 */
public class BadgerTextView extends TextView {
    private boolean badger;

    public BadgerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBadgerEnable(boolean enable) {
        badger = enable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badger) {
            BadgerImageView.drawBadger(this, canvas);
        }
    }
}
