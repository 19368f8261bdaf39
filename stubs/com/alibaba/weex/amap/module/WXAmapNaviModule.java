// Stand-in for a Weex amap plugin module: registered by name, with no methods here.
package com.alibaba.weex.amap.module;

import com.taobao.weex.common.WXModule;

public class WXAmapNaviModule extends WXModule {
}
