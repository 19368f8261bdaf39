package com.cyvivan.electrombile.Weex.Module;

import com.taobao.weex.common.WXModule;

/**
 * Registered with Weex by App under the name "HTTPModule".
 */
public class WXHttpModule extends WXModule {
}
