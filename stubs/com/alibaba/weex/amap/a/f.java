// Stand-in for the Weex amap plugin's utility: the name of the process with a given pid.
package com.alibaba.weex.amap.a;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class f {
    public static String a(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }
}
