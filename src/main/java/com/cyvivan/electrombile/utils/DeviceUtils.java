/*
 * Static helpers for reading the app's version name, platform system properties and keyguard
 * state; isEmui builds on getSystemProperty.
 */
package com.cyvivan.electrombile.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceUtils {
    // 当前应用的版本名
    public static String getVersionName(Context context) {
        // Stays empty if the package lookup fails, after the stack trace is printed.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getSystemProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties is a hidden platform class reached by reflection; any failure,
            // including a missing class or method, falls back to defaultValue.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // get is static, so the receiver passed to invoke is ignored.
            value = (String) (get.invoke(c, key, defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    //  是否emui
    public static boolean isEmui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui", ""));
    }

    public static boolean isKeyguardLocked(Context context) {
        boolean locked = false;
        // A null context or missing keyguard service reports unlocked.
        if (context != null) {
            KeyguardManager keyguardManager =
                    (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyguardManager != null) {
                locked = keyguardManager.inKeyguardRestrictedInputMode();
            }
        }

        return locked;
    }

}
