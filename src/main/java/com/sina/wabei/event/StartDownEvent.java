package com.sina.wabei.event;

/** Posted when an app download starts, so lists can show it. */
public class StartDownEvent {
}
