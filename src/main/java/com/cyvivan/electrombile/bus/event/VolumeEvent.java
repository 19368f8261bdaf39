package com.cyvivan.electrombile.bus.event;

/**
 * A volume key: 1 up, -1 down.
 */
public class VolumeEvent {
    public final int direction;

    public VolumeEvent(int direction) {
        this.direction = direction;
    }
}
