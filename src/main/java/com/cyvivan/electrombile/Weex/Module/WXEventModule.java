/*
 * Exposes navigation calls to Weex JS pages: closing the current page, optionally returning a
 * "passData" string to its opener, opening other pages in WXBaseActivity, and logging out. Pages
 * opened here are started for a result, and onActivityResult turns any "passData" they return into
 * a map fired as the global "PageData" event, so back(String) in the child pairs with
 * onActivityResult in the parent. Page addresses are resolved through JsFileCache.getFilePath, and
 * when it yields null a page opens only after checkUpdate reports an update, using the new URL.
 * Most calls depend on mWXSDKInstance and cast its context to Activity.
 */
package com.cyvivan.electrombile.Weex.Module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVUser;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.Weex.WXBaseActivity;
import com.cyvivan.electrombile.Weex.util.JsonMapConverter;
import com.cyvivan.electrombile.base.ActivityRouter;
import com.cyvivan.electrombile.manager.ServiceManager;
import com.cyvivan.electrombile.utils.AppBootstrap;
import com.cyvivan.electrombile.ui.LaunchPageActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEventModule extends WXModule {
    /**
     * Request code passed to every startActivityForResult here; onActivityResult does not compare
     * it, so any RESULT_OK result carrying "passData" is handled.
     */
    private static final int backDataRequestCode = 201;
    private static final String TAG = WXEventModule.class.getSimpleName();

    /**
     * Closes the page only when mWXSDKInstance.getContext() is an Activity; otherwise the call
     * does nothing.
     */
    @JSMethod
    public void back() {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).finish();
        }
    }

    /**
     * Unlike back(), the context is cast without a check, so it must be an Activity. With a null
     * passData no result is set, the opener receives RESULT_CANCELED, and its onActivityResult
     * ignores it.
     */
    @JSMethod
    public void back(String passData) {
        // 退出当前页面并传递给上级页面passdata的数据
        Intent intent = new Intent();
        if (passData != null) {
            // The key must stay "passData", because onActivityResult reads that same extra.
            intent.putExtra("passData", passData);
            ((Activity) mWXSDKInstance.getContext()).setResult(Activity.RESULT_OK, intent);
        }
        ((Activity) mWXSDKInstance.getContext()).finish();

    }

    /**
     * Hands navigation to ActivityRouter instead of starting an Activity. The raw url becomes the
     * intent action, the resolved path goes under "url", and data is stored under both "data" and
     * "passData".
     */
    @JSMethod
    public void backToPage(String url, String data) {
        String targetUrl = JsFileCache.getInstance().getFilePath(url);
        Intent intent = new Intent();
        intent.putExtra("url", targetUrl);
        intent.putExtra("data", data);
        intent.setAction(url);
        //此处也要多填传递页面的数据
        if (data != null) {
            intent.putExtra("passData", data);
        }
        ActivityRouter.getInstance().open(targetUrl, intent);
    }

    @JSMethod
    public void hide() {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            ((Activity) mWXSDKInstance.getContext()).finish();
        }
    }

    /**
     * Order of steps: service state is cleared and router interception turned off, the launch page
     * is started, and only then is the AVUser logged out and services set up again.
     */
    @JSMethod
    public void logout() {
        ServiceManager.getInstance().clear();
        ActivityRouter.getInstance().setIntercepting(false);
        Intent intent = new Intent(mWXSDKInstance.getContext(), LaunchPageActivity.class);
        // With FLAG_ACTIVITY_CLEAR_TOP, if LaunchPageActivity already exists in the task, the
        // activities above it are closed and it is brought to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_back_to_exit", true);
        mWXSDKInstance.getContext().startActivity(intent);
        AVUser.logOut();
        AppBootstrap.initServices();
    }

    /**
     * Only RESULT_OK with a non-empty "passData" that parses as a JSON object reaches JS. For
     * example, '{"id":"a"}' becomes a JSONObject, then a map from JsonMapConverter, then the
     * "PageData" event; a malformed string is logged and dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 所有页面返回携带的数据，都在此进行遍历
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String json = intent.getStringExtra("passData");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject object = new JSONObject(json);
                        HashMap<String, Object> dataMap = JsonMapConverter.toMap(object);
                        mWXSDKInstance.fireGlobalEventCallback("PageData",dataMap);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * A null activity falls back to mWXSDKInstance.getContext(). Either way the context is cast
     * to Activity, so it must be one.
     */
    @JSMethod
    public void openURL(final String url, final String data, Activity activity) {
        // Context used both to build the intent and to start the page.
        final Context currentActivity;
        if (activity == null) {
            currentActivity = mWXSDKInstance.getContext();
        } else {
            currentActivity = activity;
        }
        String targetUrl = JsFileCache.getInstance().getFilePath(url);
        final Intent intent = new Intent(currentActivity, WXBaseActivity.class);
        // A null path means no cached file exists, so the else branch waits for checkUpdate before
        // opening anything.
        if (targetUrl != null) {
            // "router" keeps the requested url while "url" carries the resolved local path.
            intent.putExtra("router", url);
            intent.putExtra("url", targetUrl);
            intent.putExtra("data", data);
            ((Activity) currentActivity).startActivityForResult(intent, backDataRequestCode);
            // Only a launch page caller gets the fade transition; other callers keep the default
            // animation.
            if (currentActivity instanceof LaunchPageActivity) {
                ((LaunchPageActivity) currentActivity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
            // Only the presence of "shouldFinish" matters and its value is ignored, so even false
            // closes the current page after the new one has started. Data that is no JSON object
            // has no "shouldFinish".
            com.alibaba.fastjson.JSONObject param = JSON.isValidObject(data) ? JSON.parseObject(data) : null;
            if (param != null && param.containsKey("shouldFinish")) {
                ((Activity) currentActivity).finish();
            }
            // The page has already started from the cached path. A reported update only triggers
            // downloadJsFile with the new URL and does not reopen the page.
            JsFileCache.getInstance().checkUpdate(url, new JsFileCache.UpdateListener() {
                @Override
                public void onResult(boolean update, String newUrl) {
                    if (update) {
                        JsFileCache.getInstance().downloadJsFile(newUrl, currentActivity);
                    }
                }
            });
        } else {
            // If checkUpdate reports no update, the call ends without opening a page. Otherwise
            // newUrl fills both "router" and "url", and the same shouldFinish rule follows.
            JsFileCache.getInstance().checkUpdate(url, new JsFileCache.UpdateListener() {
                @Override
                public void onResult(boolean update, String newUrl) {
                    if (update) {
                        intent.putExtra("router", newUrl);
                        intent.putExtra("url", newUrl);
                        intent.putExtra("data", data);
                        ((Activity) currentActivity).startActivityForResult(intent, backDataRequestCode);
                        com.alibaba.fastjson.JSONObject param = JSON.isValidObject(data) ? JSON.parseObject(data) : null;
                        if (param != null && param.containsKey("shouldFinish")) {
                            ((Activity) currentActivity).finish();
                        }
                        JsFileCache.getInstance().downloadJsFile(newUrl, currentActivity);
                    }
                }
            });
        }
    }

    /**
     * Same flow as openURL, but it always uses the instance's context, never applies a transition,
     * and always closes the current page after starting the new one, whatever data holds.
     */
    @JSMethod
    public void openURL_ParentPush(final String url, final String data) {
        final Context currentActivity = mWXSDKInstance.getContext();
        String targetUrl = JsFileCache.getInstance().getFilePath(url);
        final Intent intent = new Intent(currentActivity, WXBaseActivity.class);
        if (targetUrl != null) {
            intent.putExtra("router", url);
            intent.putExtra("url", targetUrl);
            intent.putExtra("data", data);
            ((Activity) currentActivity).startActivityForResult(intent, backDataRequestCode);
            ((Activity) mWXSDKInstance.getContext()).finish();
            JsFileCache.getInstance().checkUpdate(url, new JsFileCache.UpdateListener() {
                @Override
                public void onResult(boolean update, String newUrl) {
                    if (update) {
                        JsFileCache.getInstance().downloadJsFile(newUrl, currentActivity);
                    }
                }
            });
        } else {
            JsFileCache.getInstance().checkUpdate(url, new JsFileCache.UpdateListener() {
                @Override
                public void onResult(boolean update, String newUrl) {
                    if (update) {
                        intent.putExtra("router", newUrl);
                        intent.putExtra("url", newUrl);
                        intent.putExtra("data", data);
                        ((Activity) currentActivity).startActivityForResult(intent, backDataRequestCode);
                        com.alibaba.fastjson.JSONObject param = JSON.isValidObject(data) ? JSON.parseObject(data) : null;
                        ((Activity) mWXSDKInstance.getContext()).finish();
                        if (param != null && param.containsKey("shouldFinish")) {
                            ((Activity) currentActivity).finish();
                        }
                        JsFileCache.getInstance().downloadJsFile(newUrl, currentActivity);
                    }
                }
            });
        }
    }

    @JSMethod
    public void setPKEStatus(boolean isEnabled) {

    }


    /**
     * Passing a null activity makes openURL fall back to the instance's context.
     */
    @JSMethod
    public void openURL_Present(final String url, final String data) {
        openURL(url, data, null);
    }

}
