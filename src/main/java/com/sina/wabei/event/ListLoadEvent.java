package com.sina.wabei.event;

/** Asks the list of the channel with this id to load its first page. */
public class ListLoadEvent {
    public final String id;
    public final String name;

    public ListLoadEvent(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
