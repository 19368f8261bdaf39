package com.cyvivan.electrombile.bus.event;

import android.content.Intent;

/**
 * Data for a page: its action is the bundle path of the page it is for, "passData" its PageData,
 * or "urlToOpen" the page the root page opens.
 */
public class DataEvent {
    public final Intent intent;

    public DataEvent(Intent intent) {
        this.intent = intent;
    }
}
