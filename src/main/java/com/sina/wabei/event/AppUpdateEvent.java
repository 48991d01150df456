package com.sina.wabei.event;

/** A newer version of the app was found. */
public class AppUpdateEvent {
}
