package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * An image with a red dot at its top right corner while the badge is enabled.
 */
public class BadgerImageView extends ImageView {
    private boolean badger;

    public BadgerImageView(Context context, AttributeSet attrs) {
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
            drawBadger(this, canvas);
        }
    }

    /** A red dot with a white ring, 4 dp in radius, inside the view's top right corner. */
    static void drawBadger(View view, Canvas canvas) {
        float dp = view.getResources().getDisplayMetrics().density;
        float x = view.getWidth() - 6 * dp;
        float y = 6 * dp;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(x, y, 5.5f * dp, paint);
        paint.setColor(0xFFFF1744);
        canvas.drawCircle(x, y, 4 * dp, paint);
    }
}
