package com.cyvivan.electrombile.Weex.Module;

import com.taobao.weex.common.WXModule;

/**
 * Registered with Weex by App under the name "jpush".
 */
public class WXJpushModule extends WXModule {
}
