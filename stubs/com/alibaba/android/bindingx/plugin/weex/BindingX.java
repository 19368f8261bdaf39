// Stand-in for the BindingX Weex plugin's registration: registers its plain module by name.
package com.alibaba.android.bindingx.plugin.weex;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

public class BindingX {
    public static void register() throws WXException {
        WXSDKEngine.registerModule("bindingx", WXModule.class);
    }
}
