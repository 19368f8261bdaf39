/*
 * Resolves a device identifier and caches it both in memory and in preferences. It tries the saved
 * value first, then ANDROID_ID, then the telephony device ID when ANDROID_ID is missing or equals
 * one known fixed value. If the phone-state permission is missing, it requests the permission and
 * returns what it already has. While the cached value is still null or that fixed value, each
 * later call repeats the check.
 */
package com.cyvivan.electrombile.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.cyvivan.electrombile.utils.PermissionChecker;
import com.cyvivan.electrombile.utils.PreferenceUtils;

public class DeviceIdProvider {


    private static DeviceIdProvider instance = null;

    /**
     * Once this holds a usable value, later calls skip every lookup.
     */
    private String deviceId;

    public static DeviceIdProvider getInstance() {
        if (instance == null) {
            instance = new DeviceIdProvider();
        }
        return instance;
    }

    private final static String[] PHONE_STATE_PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public String getDeviceId2(Activity activity) {
        if (deviceId == null) {
            deviceId = PreferenceUtils.getString(activity, "prefs_device_id");
        }
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // 部分设备会返回这个固定的 ANDROID_ID，此时改用 IMEI
        if (deviceId == null || "9774d56d682e549c".equals(deviceId))
        {
            PermissionChecker checker = new PermissionChecker(activity);
            if (checker.lacksAnyPermission(PHONE_STATE_PERMISSIONS)) {
                // 3033 is the request code the activity sees in onRequestPermissionsResult; the
                // request is asynchronous, so this call returns without an IMEI.
                ActivityCompat.requestPermissions(activity, PHONE_STATE_PERMISSIONS, 3033);

            } else {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                    // Any exception from getDeviceId is logged, and deviceId keeps its previous
                    // value.
                    deviceId = telephonyManager.getDeviceId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // Written on every call, even when the value is still null.
        PreferenceUtils.putString(activity, "prefs_device_id", deviceId);
        return deviceId;
    }
}
