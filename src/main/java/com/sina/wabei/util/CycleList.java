package com.sina.wabei.util;

import java.util.ArrayList;

/** A list that hands out its items in turn, starting again after the last. */
public class CycleList<T> extends ArrayList<T> {
    private int next;

    /** The next item in turn, or null when the list is empty. */
    public T next() {
        if (isEmpty()) {
            return null;
        }
        if (next >= size()) {
            next = 0;
        }
        return get(next++);
    }
}
