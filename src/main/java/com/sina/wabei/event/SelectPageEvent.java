package com.sina.wabei.event;

/** Asks the main screen to show page n, counted from 1 (1 news, 2 user). */
public class SelectPageEvent {
    public final int page;

    public SelectPageEvent(int page) {
        this.page = page;
    }
}
