/*
 * Builds a horizontal bar in code: a 48 dp home icon, a title that takes the remaining width, and
 * a 24 dp spinner, with text menu items from addMenu appended after the spinner. The setters only
 * change the text or visibility of these children. Divider lines are drawn in onDraw, before the
 * children, on the sides picked by the DIVIDE_* bits in divideGravity. They use the colour from
 * setDivideColor and a stroke of half a dp.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The screens' title bar: home icon, title, progress spinner and text menu items, with an
 * optional divider line.
 */
public class TitleBar extends LinearLayout {
    /** Divider positions for {@link #setDivideGravity(int)}, as bits. */
    public static final int DIVIDE_LEFT = 1, DIVIDE_TOP = 2, DIVIDE_RIGHT = 4, DIVIDE_BOTTOM = 8;

    private final ImageView home;
    private final TextView title;
    private final ProgressBar progress;
    private final Paint dividePaint = new Paint();
    private int divideGravity;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // LinearLayout skips onDraw by default; without this the divider lines never appear.
        setWillNotDraw(false);
        int size = dp(48);
        home = new ImageView(context);
        home.setScaleType(ImageView.ScaleType.CENTER);
        home.setVisibility(GONE);
        addView(home, new LayoutParams(size, size));
        title = new TextView(context);
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setSingleLine();
        title.setPadding(dp(12), 0, dp(12), 0);
        // Width 0 with weight 1 gives the title whatever width the icon, spinner and menu items
        // leave, so a long title is cut to that space instead of pushing the menu items out.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(dp(24), dp(24)));
        // Half a dp, but at least one pixel: at density 1, dp(1) / 2 = 0, which becomes 1 px; at
        // density 3, (int) 3.5 = 3 and 3 / 2 = 1 px.
        dividePaint.setStrokeWidth(Math.max(1, dp(1) / 2));
    }

    private int dp(int dp) {
        // Rounds to the nearest pixel: 1 dp at density 1.5 gives (int) 2.0 = 2.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitle(int res) {
        title.setText(res);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    /** -1 hides the home icon. */
    public void setIcon(int res) {
        // Only -1 hides the icon; any other value is loaded as a drawable resource.
        if (res == -1) {
            home.setVisibility(GONE);
        } else {
            home.setImageResource(res);
            home.setVisibility(VISIBLE);
        }
    }

    public void setBackListener(OnClickListener listener) {
        home.setOnClickListener(listener);
    }

    public void setDisplayHome(boolean display) {
        home.setVisibility(display ? VISIBLE : GONE);
    }

    /** Shows or hides the progress spinner. */
    public void setProgressShown(boolean show) {
        progress.setVisibility(show ? VISIBLE : GONE);
    }

    /** Adds a text menu item at the end of the bar. */
    public void addMenu(int menuId, int titleRes, OnClickListener listener) {
        TextView item = new TextView(getContext());
        item.setId(menuId);
        item.setText(titleRes);
        item.setTextColor(0xFFFFFFFF);
        item.setGravity(Gravity.CENTER);
        item.setPadding(dp(12), 0, dp(12), 0);
        item.setOnClickListener(listener);
        addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Which sides get a divider line: DIVIDE_* bits. */
    public void setDivideGravity(int gravity) {
        // The bits combine: DIVIDE_TOP | DIVIDE_BOTTOM (10) draws both lines.
        divideGravity = gravity;
        invalidate();
    }

    public void setDivideColor(int color) {
        dividePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // s is half the stroke. Each line is moved inward by s, so its whole width falls inside
        // the view instead of half of it being cut off at the edge.
        float w = getWidth(), h = getHeight(), s = dividePaint.getStrokeWidth() / 2;
        if ((divideGravity & DIVIDE_LEFT) != 0) canvas.drawLine(s, 0, s, h, dividePaint);
        if ((divideGravity & DIVIDE_TOP) != 0) canvas.drawLine(0, s, w, s, dividePaint);
        if ((divideGravity & DIVIDE_RIGHT) != 0) canvas.drawLine(w - s, 0, w - s, h, dividePaint);
        if ((divideGravity & DIVIDE_BOTTOM) != 0) canvas.drawLine(0, h - s, w, h - s, dividePaint);
    }
}
