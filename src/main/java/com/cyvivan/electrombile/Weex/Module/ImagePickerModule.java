package com.cyvivan.electrombile.Weex.Module;

import com.taobao.weex.common.WXModule;

/**
 * Registered with Weex by App under the name "nat/media/image".
 */
public class ImagePickerModule extends WXModule {
}
