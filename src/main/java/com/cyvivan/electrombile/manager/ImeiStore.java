/*
 * Holds the current IMEI and the IMEI list in one process-wide instance. Setting the current IMEI
 * also forwards it to ServiceManager, keeping the two in step.
 */
package com.cyvivan.electrombile.manager;

import java.util.ArrayList;
import java.util.List;

public class ImeiStore {
    private String currentImei;
    private List<String> imeiList;
    private static ImeiStore instance = null;

    private ImeiStore() {

    }

    public static ImeiStore getInstance() {
        if (instance == null) {
            instance = new ImeiStore();
        }
        return instance;
    }

    public void setCurrentImei(String currentImei) {
        this.currentImei = currentImei;
        ServiceManager.getInstance().setCurrentImei(currentImei);
    }

    public void setImeiList(ArrayList<String> imeis) {
        // Keeps the caller's list object, so later changes to that list show up here.
        this.imeiList = imeis;
    }

    public String getCurrentImei() {
        return currentImei;

    }

}
