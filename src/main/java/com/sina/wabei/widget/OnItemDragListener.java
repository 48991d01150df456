package com.sina.wabei.widget;

/** Hears a DragGridView's drags. */
public interface OnItemDragListener {
    /** The dragged item moved from oldPos to newPos. */
    void onDrag(int oldPos, int newPos);

    /** The drag ended. */
    void onComplete();
}
