// Stand-in for the LeanCloud SDK (sign-in and analytics service, not reachable here): set-up.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    public static String applicationId;

    public static void initialize(Context context, String appId, String appKey) {
        applicationId = appId;
    }
}
