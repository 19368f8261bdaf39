/*
 * Asks the given activity for runtime permissions under request code 0, checks current grants one
 * permission at a time, and turns a result for any other request code or any denied entry into a
 * call to the denial hook. ActivityCompat delivers permission results to the activity, so
 * onRequestPermissionsResult here runs only when that activity passes them on.
 */
package com.cyvivan.electrombile.helper.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionRequester implements ActivityCompat.OnRequestPermissionsResultCallback {
    private final Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String rationale, String... permissions) {
        ActivityCompat.requestPermissions(this.activity, permissions, 0);
    }

    /**
     * Stops at the first permission not granted; an empty argument list returns false.
     */
    public boolean lacksAnyPermission(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(this.activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only PERMISSION_DENIED counts as a refusal, so an empty result array counts as all granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Example: grantResults {GRANTED, DENIED} makes allGranted return false, so the denial
        // hook runs; request code 5 runs it whatever the results.
        if (requestCode != 0 || !allGranted(grantResults)) {
            onPermissionDenied();
        }
    }

    /**
     * 未获得全部权限时调用，当前不做处理
     */
    private void onPermissionDenied() {
    }
}
