// Stand-in for the Weex SDK's config adapter type.
package com.taobao.weex.adapter;

public interface IWXConfigAdapter {
}
