package com.cyvivan.electrombile.manager;

import com.cyvivan.electrombile.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the signed-in user's IMEIs, their devices and the current IMEI.
 */
public class ServiceManager {
    private static final ServiceManager instance = new ServiceManager();

    public List<String> imeiList = new ArrayList<>();
    public List<DeviceInfo> deviceList = new ArrayList<>();
    public String currentImei;

    public static ServiceManager getInstance() {
        return instance;
    }

    public void setImeiList(List<String> imeiList) {
        this.imeiList = imeiList;
    }

    public void setDeviceList(List<DeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }

    public void setCurrentImei(String currentImei) {
        this.currentImei = currentImei;
    }

    /**
     * Forgets the devices and disconnects the current one.
     */
    public void clear() {
        imeiList = new ArrayList<>();
        deviceList = new ArrayList<>();
        currentImei = null;
        DeviceConnector.getInstance().disconnect();
    }

    /**
     * Connects the current device, if there is one.
     */
    public void start() {
        if (currentImei != null) {
            DeviceConnector.getInstance().connect(currentImei);
        }
    }
}
