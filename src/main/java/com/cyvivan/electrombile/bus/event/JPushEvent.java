package com.cyvivan.electrombile.bus.event;

/**
 * A push: type 1 a notification, 2 a custom message; extras as the push bundle holds them.
 */
public class JPushEvent {
    public final int type;
    public final String notification;
    public final Object extras;

    public JPushEvent(int type, String notification, Object extras) {
        this.type = type;
        this.notification = notification;
        this.extras = extras;
    }
}
