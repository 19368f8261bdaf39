package com.cyvivan.electrombile.Weex.Module;

import android.content.Context;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.cyvivan.electrombile.helper.volume.VolumeWatcherManager;
import com.cyvivan.electrombile.utils.PreferenceUtils;

public class WXVolumeButtonModule extends WXModule {
    private VolumeWatcherManager mVolumeInterceptor;

    @JSMethod
    public void startListen() {
        if (mWXSDKInstance != null) {
            final Context context = mWXSDKInstance.getContext();
            if (context != null) {
                // A watcher is started when the stored flag is off or this module has none yet,
                // and one this module already runs is stopped first. When the flag is on and one
                // exists, only the flag is written again.
                if (!PreferenceUtils.getBooleanOrFalse(context, "enable_volume_intercept")
                        || mVolumeInterceptor == null) {
                    if (mVolumeInterceptor != null) {
                        mVolumeInterceptor.stop();
                    }
                    // The application context keeps the watcher from holding a reference to the
                    // page.
                    mVolumeInterceptor = new VolumeWatcherManager(context.getApplicationContext());
                    mVolumeInterceptor.start();
                }
                PreferenceUtils.putBoolean(context, "enable_volume_intercept", true);
            }
        }
    }

    @JSMethod
    public void stopListen() {
        if (mWXSDKInstance != null) {
            Context context = mWXSDKInstance.getContext();
            if (context != null) {
                // Only a watcher started by this module is stopped; the stored flag is cleared
                // either way.
                if (mVolumeInterceptor != null) {
                    mVolumeInterceptor.stop();
                    mVolumeInterceptor = null;
                }
                PreferenceUtils.putBoolean(context, "enable_volume_intercept", false);
            }
        }
    }
}
