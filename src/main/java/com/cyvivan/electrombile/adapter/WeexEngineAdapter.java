package com.cyvivan.electrombile.adapter;

import com.taobao.weex.adapter.IWXEngineAdapter;

/**
 * Handed to Weex by App with its init config.
 */
public class WeexEngineAdapter implements IWXEngineAdapter {
}
