package com.cyvivan.electrombile.Weex.image;

import com.taobao.weex.adapter.IWXConfigAdapter;

/**
 * Handed to Weex by App with its init config.
 */
public class WeexConfigAdapter implements IWXConfigAdapter {
}
