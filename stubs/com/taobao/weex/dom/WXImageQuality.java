// Stand-in for the Weex SDK's image quality.
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL
}
