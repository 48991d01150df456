/*
 * Turns touch moves into item reorders when drag is enabled and the adapter is a
 * ChannelSortAdapter; in any other case GridView handles the touch unchanged. A press records the
 * start position. Each move onto a different item calls the adapter's move and the listener's
 * onDrag, then makes that item the new start, so a long drag arrives as a chain of one-step moves.
 * The first such move cancels GridView's own press handling, and the release ends the drag with
 * onComplete.
 */
package com.sina.wabei.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sina.wabei.list.ChannelSortAdapter;

/**
 * The grid of a channel list (adapter {@link ChannelSortAdapter}) as tall as its rows. With drag
 * enabled, an item pressed and moved over other items moves along to their places; a tap stays an
 * item click.
 */
public class DragGridView extends FullyGridView {
    private boolean dragEnable;
    private boolean dragging;
    private int from = INVALID_POSITION;
    private OnItemDragListener listener;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragEnable(boolean enable) {
        dragEnable = enable;
    }

    public void setOnDragListener(OnItemDragListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragEnable || !(getAdapter() instanceof ChannelSortAdapter)) {
            return super.onTouchEvent(ev);
        }
        // This is INVALID_POSITION when the touch is not over an item, for example in a gap
        // between cells; such a move neither starts nor continues a swap.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // the surrounding ScrollView must not take the moves of a drag
                getParent().requestDisallowInterceptTouchEvent(true);
                from = position;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (from != INVALID_POSITION && position != INVALID_POSITION && position != from) {
                    if (!dragging) {
                        dragging = true;
                        // A copy of this event turned into ACTION_CANCEL makes GridView drop its
                        // pending press, so the release after a drag is not taken as a click.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    ((ChannelSortAdapter) getAdapter()).move(from, position);
                    if (listener != null) {
                        listener.onDrag(from, position);
                    }
                    // Example: a press on 2 dragged over 3 and then 4 gives move(2,3), then
                    // move(3,4).
                    from = position;
                }
                if (dragging) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                from = INVALID_POSITION;
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.onComplete();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
