package com.cyvivan.electrombile.Weex.Module.mqtt;

import com.taobao.weex.common.WXModule;

/**
 * Registered with Weex by App under the name "mqtt".
 */
public class WxMqttModule extends WXModule {
}
