package com.cyvivan.electrombile.Weex.Module;

import com.taobao.weex.common.WXModule;

/**
 * Registered with Weex by App under the name "XCShakeAction"; WXNativeBridge.setShakeAccuracy
 * sets its accuracy.
 */
public class WXShakeActionModule extends WXModule {
    public static float SHAKE_ACCURACY;
}
