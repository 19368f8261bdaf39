/*
 * Stores a boolean under "xiaoanpkestate" in preferences; JS writes it through changePkeState, and
 * native code reads it through the static getPkeState using PreferenceUtils.getBooleanOrFalse.
 */
package com.cyvivan.electrombile.Weex.Module;

import android.content.Context;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.cyvivan.electrombile.utils.PreferenceUtils;

public class WXPkeStateModule extends WXModule {
    public static final String XIAOAN_PKE_STATE = "xiaoanpkestate";

    public static boolean getPkeState(Context context) {
        return PreferenceUtils.getBooleanOrFalse(context, XIAOAN_PKE_STATE);
    }

    @JSMethod
    public void changePkeState(boolean isPKEEnable) {
        PreferenceUtils.putBoolean(mWXSDKInstance.getContext(), XIAOAN_PKE_STATE, isPKEEnable);
    }
}
