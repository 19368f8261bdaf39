// Stand-in for a Weex amap plugin component: registered by name, renders nothing here.
package com.alibaba.weex.amap.component;

import com.taobao.weex.ui.component.WXComponent;

public class WXMapCircleComponent extends WXComponent {
}
