// Stand-in for the Weex SDK's init config and its builder: holds the adapters handed to the engine.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXConfigAdapter;
import com.taobao.weex.adapter.IWXEngineAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class d_2 {
    public IWXImgLoaderAdapter imgAdapter;
    public IWXConfigAdapter configAdapter;
    public IWXEngineAdapter engineAdapter;

    public static class a_2 {
        private final d_2 config = new d_2();

        public a_2 a(IWXImgLoaderAdapter adapter) {
            config.imgAdapter = adapter;
            return this;
        }

        public a_2 a(IWXConfigAdapter adapter) {
            config.configAdapter = adapter;
            return this;
        }

        public a_2 a(IWXEngineAdapter adapter) {
            config.engineAdapter = adapter;
            return this;
        }

        public d_2 a() {
            return config;
        }
    }
}
