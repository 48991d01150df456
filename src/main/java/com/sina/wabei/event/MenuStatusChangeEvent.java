package com.sina.wabei.event;

/** The news page's channel menu was opened (true) or closed (false). */
public class MenuStatusChangeEvent {
    public final boolean open;

    public MenuStatusChangeEvent(boolean open) {
        this.open = open;
    }
}
