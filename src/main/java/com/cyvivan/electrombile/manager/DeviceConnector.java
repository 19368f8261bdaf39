/*
 * Holds one process-wide record of the connected IMEI. connect overwrites it and disconnect sets
 * it to null.
 */
package com.cyvivan.electrombile.manager;

/**
 * Keeps which device, by IMEI, is connected.
 */
public class DeviceConnector {
    private static final DeviceConnector instance = new DeviceConnector();

    public String connectedImei;

    public static DeviceConnector getInstance() {
        return instance;
    }

    public void connect(String imei) {
        connectedImei = imei;
    }

    public void disconnect() {
        connectedImei = null;
    }
}
