package com.cyvivan.electrombile.bus.event;

import java.util.HashMap;

/**
 * An event for the open pages, by name, with its params.
 */
public class WeexFireEvent {
    public final String eventName;
    public final HashMap<String, Object> params;

    public WeexFireEvent(String eventName, HashMap<String, Object> params) {
        this.eventName = eventName;
        this.params = params;
    }
}
