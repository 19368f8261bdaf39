// Stand-in for the Weex SDK's init config and its builder: holds the adapters handed to the engine.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXConfigAdapter;
import com.taobao.weex.adapter.IWXEngineAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {
    public IWXImgLoaderAdapter imgAdapter;
    public IWXConfigAdapter configAdapter;
    public IWXEngineAdapter engineAdapter;

    /**
     * Only three adapters can be set here; the Weex SDK's builder takes more, such as an HTTP
     * adapter.
     */
    public static class Builder {
        private final InitConfig config = new InitConfig();

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            config.imgAdapter = adapter;
            return this;
        }

        public Builder setConfigAdapter(IWXConfigAdapter adapter) {
            config.configAdapter = adapter;
            return this;
        }

        public Builder setEngineAdapter(IWXEngineAdapter adapter) {
            config.engineAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            return config;
        }
    }
}
