package com.sina.wabei.event;

/** The user's balance changed: screens showing the user load it again. */
public class InitUserEvent {
}
