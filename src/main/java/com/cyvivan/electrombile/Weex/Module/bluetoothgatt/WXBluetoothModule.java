package com.cyvivan.electrombile.Weex.Module.bluetoothgatt;

import com.taobao.weex.common.WXModule;

/**
 * Registered with Weex by App under the name "Bluetooth".
 */
public class WXBluetoothModule extends WXModule {
}
