// Stand-in for the Weex SDK's engine adapter type.
package com.taobao.weex.adapter;

public interface IWXEngineAdapter {
}
