/*
 * Checks whether any of the given permissions is not granted, using the application context so the
 * checker keeps no reference to a passed-in activity.
 */
package com.cyvivan.electrombile.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker {

    private final Context appContext;

    public PermissionChecker(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Returns true at the first permission not granted and false for an empty list.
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
        return android.support.v4.content.ContextCompat.checkSelfPermission(this.appContext, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

}
