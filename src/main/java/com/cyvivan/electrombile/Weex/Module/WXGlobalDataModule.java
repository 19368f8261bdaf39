package com.cyvivan.electrombile.Weex.Module;

import com.taobao.weex.common.WXModule;

/**
 * Registered with Weex by App under the name "GlobalData".
 */
public class WXGlobalDataModule extends WXModule {
}
