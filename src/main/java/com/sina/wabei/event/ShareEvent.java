package com.sina.wabei.event;

/**
 * Posted when the article (or task) of this id was shared.
 */
public class ShareEvent {
    public final String id;

    public ShareEvent(String id) {
        this.id = id;
    }
}
