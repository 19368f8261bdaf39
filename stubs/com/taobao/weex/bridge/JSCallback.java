// Stand-in for the Weex SDK's callback to a page.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
