/*
 * Lets code give one compound drawable a fixed size. Each setter stores its value and calls
 * resize, which acts only once sizeMode is 2, both sizes are positive and the chosen drawable
 * exists. The setters may therefore come in any order, and the last one completes the change.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView whose compound drawable can get a fixed size and sits centred with the text.
 */
public class CenterTextView extends TextView {
    /** 2: the drawable (0 left, 1 top, 2 right, 3 bottom) gets the size set here. */
    private int sizeMode, drawableMode;
    private int drawableWidth;
    private int drawableHeight;

    public CenterTextView(Context context) {
        super(context);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
        resize();
    }

    public void setDrawableMode(int drawableMode) {
        this.drawableMode = drawableMode;
        resize();
    }

    public void setCenter(boolean center) {
        setGravity(center ? Gravity.CENTER : Gravity.START | Gravity.CENTER_VERTICAL);
    }

    public void setDrawableWidth(int drawableWidth) {
        this.drawableWidth = drawableWidth;
        resize();
    }

    public void setDrawableHeight(int drawableHeight) {
        this.drawableHeight = drawableHeight;
        resize();
    }

    private void resize() {
        Drawable[] drawables = getCompoundDrawables();
        // drawableMode indexes the left, top, right, bottom array, so values outside 0 to 3 throw.
        Drawable d = drawables[drawableMode];
        if (sizeMode == 2 && d != null && drawableWidth > 0 && drawableHeight > 0) {
            d.setBounds(0, 0, drawableWidth, drawableHeight);
            // setCompoundDrawables keeps the bounds just set, unlike the intrinsic-bounds variant,
            // and lays the text out again around the new size.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
