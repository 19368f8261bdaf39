// Stand-in for the zxing Weex scanner module: registered by name, with no methods here.
package com.google.zxing.client.android;

import com.taobao.weex.common.WXModule;

public class WXScannerModule extends WXModule {
}
