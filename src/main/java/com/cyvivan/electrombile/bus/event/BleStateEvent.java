package com.cyvivan.electrombile.bus.event;

/**
 * A Bluetooth adapter state, one of BluetoothAdapter's STATE_ values.
 */
public class BleStateEvent {
    public final int state;

    public BleStateEvent(int state) {
        this.state = state;
    }
}
