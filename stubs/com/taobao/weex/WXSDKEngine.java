// Stand-in for the Weex SDK's engine, which is not served here: keeps the init config and what is registered by name.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    public static InitConfig config;
    public static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    public static final Map<String, Class<?>> components = new HashMap<>();

    public static void initialize(Application application, InitConfig initConfig) {
        WXEnvironment.application = application;
        config = initConfig;
    }

    public static void registerModule(String name, Class<? extends WXModule> moduleClass) throws WXException {
        modules.put(name, moduleClass);
    }

    public static void registerComponent(String name, Class<?> componentClass) throws WXException {
        components.put(name, componentClass);
    }
}
