// Stand-in for the Weex SDK's environment: the application the engine was set up with.
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    static Application application;

    public static Application getApplication() {
        return application;
    }
}
