// Stand-in for the Weex SDK's manager: posts work to the main thread.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

public class WXSDKManager {
    private static final WXSDKManager instance = new WXSDKManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static WXSDKManager getInstance() {
        return instance;
    }

    public void postOnUiThread(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
