// Stand-in for the zxing Weex scanner component: registered by name, renders nothing here.
package com.google.zxing.client.weex;

import com.taobao.weex.ui.component.WXComponent;

public class WXScannerComponent extends WXComponent {
}
