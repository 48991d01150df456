/*
 * Lays the children in rows of four equal-width cells with an 8 dp gap, and keeps one selected
 * child. A click on any child marks it selected, unmarks the rest and reports the new and previous
 * index to the listener. The width comes from the parent's spec, and every row is as tall as the
 * tallest child of all.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Tiles in a grid of four equal columns; a tap selects one tile and tells the listener.
 */
public class FixedGridLayout extends ViewGroup {
    private static final int COLUMNS = 4;
    private final int spacing;
    private OnSelectListener listener;
    /**
     * -1 means nothing is selected. setSelectPosition writes it, and the click handler reads it as
     * the previous index.
     */
    private int selected = -1;

    public interface OnSelectListener {
        void onSelect(int position, int previous);
    }

    public FixedGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    /** Marks a tile selected without telling the listener. */
    public void setSelectPosition(int position) {
        selected = position;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {
        super.addView(child, index, params);
        // Every addView overload ends up here, so each child gets the selection click. That
        // replaces any click listener the child had before.
        child.setOnClickListener(v -> {
            int previous = selected;
            setSelectPosition(indexOfChild(v));
            if (listener != null) {
                listener.onSelect(selected, previous);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 360 px at density 2 (spacing 16) and no padding gives (360 − 48) / 4 = 78
        // px per cell.
        int cell = (width - getPaddingLeft() - getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Rounds up: 5 children give 2 rows, and 0 children give 0 rows and no gaps.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = getPaddingTop() + getPaddingBottom() + rows * rowHeight + Math.max(0, rows - 1) * spacing;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Column and row come from the index: child 5 sits in column 1 of row 1. Children were
            // measured to exactly one cell wide, so the measured width is the cell.
            int left = getPaddingLeft() + (i % COLUMNS) * (child.getMeasuredWidth() + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (child.getMeasuredHeight() + spacing);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
