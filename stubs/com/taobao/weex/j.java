// Stand-in for the Weex SDK's manager: posts work to the main thread.
package com.taobao.weex;

import android.os.Handler;
import android.os.Looper;

public class j {
    private static final j instance = new j();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static j d() {
        return instance;
    }

    public void a(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
}
