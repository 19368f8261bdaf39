// Stand-in for the BindingX Weex plugin's registration: registers its plain module by name.
package com.alibaba.android.bindingx.plugin.weex;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

public class a_2 {
    public static void a() throws WXException {
        WXSDKEngine.a("bindingx", WXModule.class);
    }
}
