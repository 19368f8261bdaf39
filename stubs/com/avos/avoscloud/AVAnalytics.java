// Stand-in for the LeanCloud SDK's analytics: events are logged.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

public class AVAnalytics {
    public static void onEvent(Context context, String event, String label) {
        Log.i("AVAnalytics", event + ": " + label);
    }
}
