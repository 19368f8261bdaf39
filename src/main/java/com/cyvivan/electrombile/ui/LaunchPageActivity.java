/*
 * Displays the launch page by rendering a locally cached Weex JS bundle 100 ms after creation,
 * then registers itself in ActivityRouter under that file path. It forwards DataEvent payloads to
 * the Weex page as a global "PageData" event and passes lifecycle and activity-result calls to the
 * Weex instance. It retries a failed instance creation up to three times. A second back press
 * within 500 ms closes it. While alive, it registers its own JPushReceiver for custom-message
 * broadcasts.
 */
package com.cyvivan.electrombile.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.WXSDKInstance;
import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.Weex.util.JsonMapConverter;
import com.cyvivan.electrombile.bus.event.DataEvent;
import com.cyvivan.electrombile.base.ActivityRouter;
import com.cyvivan.electrombile.receiver.JPushReceiver;
import com.cyvivan.electrombile.utils.DeviceUtils;
import com.xunce.electrombile.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchPageActivity extends Activity implements IWXRenderListener {
    WXSDKInstance weexInstance;
    private String launchUrl;
    /**
     * Time of the last back press that was swallowed; 0 means the next press is always swallowed.
     */
    private long lastBackPressTime = 0;
    private JPushReceiver jpushReceiver;
    private IntentFilter receiverFilter;
    /**
     * Number of retries already scheduled by onException; caps them at three.
     */
    private int retryCount = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            String bundleUrl = JsFileCache.getInstance().getFilePath("yuean.xiaoanTech.com'&~launch'&~launch**" + DeviceUtils.getVersionName(getBaseContext()));
            launchUrl = bundleUrl;
            startWeex(bundleUrl, null);
            // Registering after rendering starts makes this page visible to JPushReceiver's
            // isRegistered check.
            ActivityRouter.getInstance().register(bundleUrl, LaunchPageActivity.this);
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_launch);
        // Loading is deferred 100 ms and can be cancelled or rescheduled through the same
        // runnable.
        handler.postDelayed(loadRunnable, 100);
        jpushReceiver = new JPushReceiver();
        receiverFilter = new IntentFilter();
        receiverFilter.addAction("cn.jpush.android.intent.MESSAGE_RECEIVED");
        // The category restricts delivery to broadcasts addressed to this app's package.
        receiverFilter.addCategory(getPackageName());
        registerReceiver(jpushReceiver, receiverFilter);
        EventBus.getDefault().register(this);
    }

    private void startWeex(String bundleUrl, Map<String, Object> options) {
        // The previous instance is destroyed first, so a retry does not leave an old render alive.
        if (this.weexInstance != null) {
            this.weexInstance.onActivityDestroy();
        }
        this.weexInstance = new WXSDKInstance(this);
        this.weexInstance.registerRenderListener(this);
        this.weexInstance.renderByUrl("PingXX", bundleUrl, null, null, WXRenderStrategy.APPEND_ASYNC);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateDataMessage(DataEvent dataEvent) {
        Log.e("UpdateDataMessage", dataEvent.intent.toString());
        // Only events whose intent action equals this page's bundle path are handled; anything
        // arriving before loadRunnable has run is ignored.
        if (launchUrl != null && launchUrl.equals(dataEvent.intent.getAction())) {
            String message = dataEvent.intent.getStringExtra("passData");
            try {
                // passData must be a JSON object string; an invalid one is logged and dropped.
                HashMap<String, Object> map = JsonMapConverter.toMap(new JSONObject(message));
                weexInstance.fireGlobalEventCallback("PageData", map);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weexInstance != null) {
            weexInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    // WeexInstance renderCallback
    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        //instance render success
        Log.d("Launch", "render success");
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        //instance refresh success
        Log.d("Launch", "refresh success");
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.d("Launch", "exception msg : " + msg);
        // retry loading the page up to 3 times when instance creation fails
        if (!TextUtils.isEmpty(msg)) {
            // Retries only when the message contains the given marker text and fewer than three
            // retries have been made.
            if (retryCount < 3
                    && msg.contains("degradeToH5|createInstance fail|wx_create_instance_error")) {
                handler.removeCallbacks(loadRunnable);
                // Delays grow with the count: 0, 200, then 400 ms. Removing pending callbacks
                // first keeps at most one load queued.
                handler.postDelayed(loadRunnable, retryCount * 200);
                retryCount++;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (weexInstance != null) {
            weexInstance.onActivityResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate so no broadcasts, delayed loads or events reach a destroyed
        // activity.
        unregisterReceiver(jpushReceiver);
        handler.removeCallbacks(loadRunnable);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }
        // A null URL is passed, so ActivityRouter identifies the entry by this activity.
        ActivityRouter.getInstance().unregister(null, this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a press at 1000 ms with last 0 is swallowed; a press at 1300 ms is 300 ≤
            // 500 apart and finishes the activity.
            if (System.currentTimeMillis() - lastBackPressTime > 500) {
                lastBackPressTime = System.currentTimeMillis();
                return true;
            } else if (!isFinishing()) {
                // Falls through to the default handling after finishing.
                this.finish();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        // The Weex instance is notified before the platform's own stop handling.
        if (weexInstance != null) {
            weexInstance.onActivityStop();
        }
        super.onStop();
        try {
            this.finalize();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
