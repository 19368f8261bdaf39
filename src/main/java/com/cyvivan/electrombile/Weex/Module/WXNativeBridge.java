/*
 * Bridges Weex JS pages to native services: IMEI binding through ImeiListManager, page UI requests
 * posted on EventBus as WeexFireEvent, ROM detection from system properties, shake sensitivity,
 * and login with a session token through AVUser. Results return to JS as maps through JSCallback,
 * and each callback is invoked only when it is non-null. changeMainPageTitle and changeNavBar add
 * the instance id to their event data so receivers can tell which page sent them.
 */
package com.cyvivan.electrombile.Weex.Module;

import android.os.Build;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.cyvivan.electrombile.bus.event.WeexFireEvent;
import com.cyvivan.electrombile.listener.ListListener;
import com.cyvivan.electrombile.manager.ImeiListManager;
import com.cyvivan.electrombile.utils.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

public class WXNativeBridge extends WXModule {
    /**
     * System property keys; a non-empty value under one of them marks the matching vendor ROM in
     * getOsModel.
     */
    private static final String KEY_EMUI_VERSION_NAME = "ro.build.version.emui";
    private static final String KEY_OPPO_VERSION_NAME = "ro.build.version.opporom";
    private static final String KEY_VIVO_VERSION_NAME = "ro.vivo.os.version";
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    /**
     * The list refresh gets a null listener, so the callback reports "success" no matter what that
     * fetch returns.
     */
    @JSMethod
    public void bindIMEISuccess(String imei, JSCallback callback) {
        ImeiListManager.getInstance().setSelectedImei(imei);
        ImeiListManager.getInstance().fetchImeiList(null);
        if (callback != null) {
            HashMap result = new HashMap();
            result.put("result", "success");
            callback.invoke(result);
        }
    }

    @JSMethod
    public void changeMainPageTitle(String title, String color) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("title", title);
        param.put("color", color);
        param.put("instanceId", mWXSDKInstance.getInstanceId());
        EventBus.getDefault().post(new WeexFireEvent("changeTitle", param));
    }

    @JSMethod
    public void changeNavBar(String mode) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("navBar", mode);
        param.put("instanceId", mWXSDKInstance.getInstanceId());
        EventBus.getDefault().post(new WeexFireEvent("NavBarChange", param));
    }

    /**
     * The first IMEI in the fetched list becomes the selected one. A null or empty list gives
     * isBind false and leaves the selection unchanged.
     */
    @JSMethod
    public void checkDeviceBind(final JSCallback listener) {
        ImeiListManager.getInstance().fetchImeiList(new ListListener() {
            @Override
            public void onResult(List<String> result) {
                HashMap callbackParam = new HashMap();
                if (result != null && !result.isEmpty()) {
                    ImeiListManager.getInstance().selectedImei = result.get(0);
                    callbackParam.put("isBind", true);
                } else {
                    callbackParam.put("isBind", false);
                }

                if (listener != null) {
                    listener.invoke(callbackParam);
                }
            }
        });
    }


    /**
     * Posts the name and data as given, with no instance id added.
     */
    @JSMethod
    public void fireEvent(String name, HashMap<String,Object> data){
        EventBus.getDefault().post(new WeexFireEvent(name, data));
    }

    @JSMethod
    public void gotoScanPage() {

    }

    /**
     * Checks run in a fixed order: vivo, oppo, MIUI, EMUI, then "flyme" in Build.DISPLAY, and the
     * first match wins. When nothing matches, osName stays empty.
     */
    @JSMethod
    public void getOsModel(JSCallback listener) {
        String os = "";
        if (!TextUtils.isEmpty(DeviceUtils.getSystemProperty(KEY_VIVO_VERSION_NAME, ""))) {
            os = "vivo";
        } else if (!TextUtils.isEmpty(DeviceUtils.getSystemProperty(KEY_OPPO_VERSION_NAME, ""))) {
            os = "oppo";
        } else if (!TextUtils.isEmpty(DeviceUtils.getSystemProperty(KEY_MIUI_VERSION_NAME, ""))) {
            os = "xiaomi";
        } else if (!TextUtils.isEmpty(DeviceUtils.getSystemProperty(KEY_EMUI_VERSION_NAME, ""))) {
            os = "huawei";
        } else if (Build.DISPLAY.toLowerCase().contains("flyme")) {
            os = "meizu";
        }
        HashMap result = new HashMap();
        result.put("osName", os);
        if (listener != null) {
            listener.invoke(result);
        }
    }

    @JSMethod
    public void setNeedDeepSleepPrevent(Boolean prevent) {

    }

    @JSMethod
    public void setShakeAccuracy(int shakeAccuracy) {
        // Maps a 0–100 input to a threshold that falls as the input rises. For example, 50 gives
        // 0.5 + 0.1 = 0.6, 100 gives 0.1, and 0 gives 1.1, which is clamped to 1.
        float accuracy = (1.0f * (100 - shakeAccuracy) / 100) + 0.1f;
        WXShakeActionModule.SHAKE_ACCURACY = accuracy > 1 ? 1 : accuracy;
    }

    @JSMethod
    public void loginWithSession(String sessionToken, final JSCallback listener) {
        // "result" is true exactly when the asynchronous login finishes without an AVException.
        AVUser.becomeWithSessionTokenInBackground(sessionToken, new LogInCallback<AVUser>() {
            @Override
            public void done(AVUser avUser, AVException e) {
                if (listener != null) {
                    HashMap result = new HashMap();
                    result.put("result", (e == null));
                    listener.invoke(result);
                }
            }
        });
    }


}
