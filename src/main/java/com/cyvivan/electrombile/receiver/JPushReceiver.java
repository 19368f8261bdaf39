/*
 * Receives JPush broadcasts, logs them and turns them into EventBus JPushEvent posts or page
 * launches. Custom messages are posted with code 2. Notifications are posted with code 1 unless
 * their extra timestamp is more than 120 seconds old. A tapped notification checks ActivityRouter
 * for the launch and main page paths built from the cached JS file names and the app version. When
 * neither page is registered, it starts LaunchPageActivity in a new task, and for ordinary alerts
 * it posts the event 5 seconds later.
 */
package com.cyvivan.electrombile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.bus.event.JPushEvent;
import com.cyvivan.electrombile.base.ActivityRouter;
import com.cyvivan.electrombile.utils.DeviceUtils;
import com.cyvivan.electrombile.ui.LaunchPageActivity;

import java.util.Date;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {

    /**
     * Builds a readable dump of every extra for logging, one "key:..., value:..." line per entry.
     */
    private static String bundleToString(Bundle bundle) {

        StringBuilder sb = new StringBuilder();
        // A null bundle yields an empty string rather than failing.
        if (bundle == null) {
            return sb.toString();
        }

        for (String key : bundle.keySet()) {
            // Notification id and connection flag are read with their typed getters because
            // Bundle.getString returns null for non-String values.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty extra payload contributes nothing to the dump.
                if (bundle.getString("cn.jpush.android.EXTRA").isEmpty()) {
                    Log.i("JPush", "This message has no Extra data");
                    continue;
                }

                try {
                    // Each top-level JSON key becomes its own line, with the value flattened by
                    // optString.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String extraKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                extraKey + " - " + json.optString(extraKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed extra JSON is logged and skipped; the remaining keys are still
                    // appended.
                    Log.e("JPush", "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The whole bundle is dumped before dispatching on the action, so every broadcast is
        // logged even if unhandled.
        Log.d("JPush", "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收Registration Id : " + bundle.getString("cn.jpush.android.REGISTRATION_ID"));
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            Log.i("JPush", bundle.toString());
            // The raw extra object is passed through unparsed; subscribers receive whatever type
            // the bundle holds.
            EventBus.getDefault().post(new JPushEvent(2, bundle.getString("cn.jpush.android.MESSAGE"), bundle.get("cn.jpush.android.EXTRA")));
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // 处理2分钟前的系统消息
            try {
                // Expects the extra to carry a "timestamp" in seconds, which is compared against
                // the current time in seconds.
                JSONObject jsonObject = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                long timeStamp = jsonObject.getLong("timestamp");
                long durationTime = new Date().getTime() / 1000 - timeStamp;
                // Example: now 1000, timestamp 850 gives 150 > 120, so the notification is cleared
                // from the tray and no event is posted.
                if (durationTime > 120L) {
                    JPushInterface.clearNotificationById(context, bundle.getInt("cn.jpush.android.NOTIFICATION_ID"));
                    return;
                }
            } catch (Exception e) {
                // A missing or unparsable extra or timestamp is treated as fresh, so the event
                // below is still posted.
                e.printStackTrace();
            }
            Log.d("JPush", bundle.toString());
            EventBus.getDefault().post(new JPushEvent(1, bundle.getString("cn.jpush.android.ALERT"), bundle.get("cn.jpush.android.EXTRA")));
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户点击打开了通知");
            // These are the same cache keys the pages use when registering with ActivityRouter, so
            // a registered path means that page is currently alive.
            String launchUrl = JsFileCache.getInstance().getFilePath("yuean.xiaoanTech.com'&~launch'&~launch**" + DeviceUtils.getVersionName(context));
            String mainUrl = JsFileCache.getInstance().getFilePath("yuean.xiaoanTech.com'&~main'&~main**" + DeviceUtils.getVersionName(context));
            boolean isLaunchPageRegistered = ActivityRouter.getInstance().isRegistered(launchUrl);
            boolean isMainPageRegistered = ActivityRouter.getInstance().isRegistered(mainUrl);

            // 如果不需要弹窗 前往app主页
            if (bundle != null && "请求授权通知".equals(bundle.getString("cn.jpush.android.ALERT"))) {
                // For this specific alert text the app is only brought up; no event is posted.
                if (!isLaunchPageRegistered && !isMainPageRegistered) {
                    Intent launchIntent = new Intent(context, LaunchPageActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launchIntent);
                }
            } else if (bundle != null && !isLaunchPageRegistered && !isMainPageRegistered) {
                // 弹窗显示推送信息
                Intent launchIntent = new Intent(context, LaunchPageActivity.class);
                // If either page is already registered, nothing is started and no event is posted
                // for this tap.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
                // 跳转后延时5秒再发送推送事件
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 5000 ms after the start request on the main looper, reading the
                        // bundle captured from this broadcast.
                        EventBus.getDefault().post(new JPushEvent(1, bundle.getString("cn.jpush.android.ALERT"), bundle.get("cn.jpush.android.EXTRA")));
                    }
                }, 5000);
            }

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // A missing flag is reported as disconnected.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w("JPush", "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            // Any other action is only logged.
            Log.d("JPush", "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
}
