/*
 * Sets up process-wide services when the app starts. attachBaseContext installs MultiDex before
 * any other code runs. onCreate then may start Weex with custom image, config and engine adapters
 * and register the modules and components that JS pages use by name. It also keeps the application
 * context for static access, sends Bluetooth adapter state changes to EventBus, and starts
 * LeanCloud, Bugly crash reporting, the JS file cache and JPush.
 */
package com.cyvivan.electrombile.application;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.weex.amap.a.f;
import com.alibaba.weex.amap.component.WXMapCircleComponent;
import com.alibaba.weex.amap.component.WXMapInfoWindowComponent;
import com.alibaba.weex.amap.component.WXMapMarkerComponent;
import com.alibaba.weex.amap.component.WXMapPolyLineComponent;
import com.alibaba.weex.amap.component.WXMapPolygonComponent;
import com.alibaba.weex.amap.component.WXMapViewComponent;
import com.alibaba.weex.amap.module.WXAmapNaviModule;
import com.alibaba.weex.amap.module.WXMapModule;
import com.avos.avoscloud.AVOSCloud;
import com.google.zxing.client.android.WXScannerModule;
import com.google.zxing.client.weex.WXScannerComponent;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.tencent.bugly.crashreport.CrashReport;
import com.cyvivan.electrombile.Weex.Component.web.WXWeb;
import com.cyvivan.electrombile.Weex.Module.ImagePickerModule;
import com.cyvivan.electrombile.Weex.Module.WXAddressBookModule;
import com.cyvivan.electrombile.Weex.Module.WXEventModule;
import com.cyvivan.electrombile.Weex.Module.WXGlobalDataModule;
import com.cyvivan.electrombile.Weex.Module.WXHttpModule;
import com.cyvivan.electrombile.Weex.Module.WXJSReport;
import com.cyvivan.electrombile.Weex.Module.WXJpushModule;
import com.cyvivan.electrombile.Weex.Module.WXNativeBridge;
import com.cyvivan.electrombile.Weex.Module.WXPingPayModule;
import com.cyvivan.electrombile.Weex.Module.WXPkeStateModule;
import com.cyvivan.electrombile.Weex.Module.WXShakeActionModule;
import com.cyvivan.electrombile.Weex.Module.WXToastModule;
import com.cyvivan.electrombile.Weex.Module.WXVideoModule;
import com.cyvivan.electrombile.Weex.Module.WXVolumeButtonModule;
import com.cyvivan.electrombile.Weex.Module.bluetoothgatt.WXBluetoothModule;
import com.cyvivan.electrombile.Weex.Module.mqtt.WxMqttModule;
import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.Weex.image.ImageLoaderAdapter;
import com.cyvivan.electrombile.Weex.image.WeexConfigAdapter;
import com.cyvivan.electrombile.adapter.WeexEngineAdapter;
import com.cyvivan.electrombile.bus.event.BleStateEvent;

import org.greenrobot.eventbus.EventBus;

public class App extends Application {
    /**
     * Set in onCreate, so getAppContext returns null before then.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private void initWeex() {
        // Weex is started with its adapters before any module or component is registered below.
        WXSDKEngine.initialize(this,
                new InitConfig.Builder()
                        .setImgAdapter(new ImageLoaderAdapter())
                        .setConfigAdapter(new WeexConfigAdapter())
                        .setEngineAdapter(new WeexEngineAdapter())
                        .build());

        //注册默认配置的组件和Module
        try {
            // The string is the name a page uses for the component tag or with weex.requireModule,
            // so renaming one breaks pages that use the old name.
            WXSDKEngine.registerComponent("weex-scanner", WXScannerComponent.class);
            WXSDKEngine.registerModule("HTTPModule", WXHttpModule.class);
            WXSDKEngine.registerModule("GlobalData", WXGlobalDataModule.class);
            WXSDKEngine.registerModule("XCToast", WXToastModule.class);
            WXSDKEngine.registerModule("event", WXEventModule.class);
            WXSDKEngine.registerModule("PingppPay", WXPingPayModule.class);
            WXSDKEngine.registerModule("Bluetooth", WXBluetoothModule.class);
            WXSDKEngine.registerModule("XCShakeAction", WXShakeActionModule.class);
            WXSDKEngine.registerModule("XCVolumeButton", WXVolumeButtonModule.class);
            // The name must match what pages request, spelling included.
            WXSDKEngine.registerModule("nativeBrigde", WXNativeBridge.class);
            WXSDKEngine.registerModule("weex-xc-scanner", WXScannerModule.class);
            WXSDKEngine.registerModule("XCAddressBook", WXAddressBookModule.class);
            WXSDKEngine.registerModule("pkeState", WXPkeStateModule.class);
            WXSDKEngine.registerModule("XCAudioPlayer", WXVideoModule.class);

            WXSDKEngine.registerModule("amap", WXMapModule.class);
            WXSDKEngine.registerComponent("weex-amap", WXMapViewComponent.class);
            WXSDKEngine.registerComponent("weex-amap-marker", WXMapMarkerComponent.class);
            WXSDKEngine.registerComponent("weex-amap-info-window", WXMapInfoWindowComponent.class);
            WXSDKEngine.registerComponent("weex-amap-polyline", WXMapPolyLineComponent.class);
            WXSDKEngine.registerComponent("weex-amap-circle", WXMapCircleComponent.class);
            WXSDKEngine.registerComponent("weex-amap-polygon", WXMapPolygonComponent.class);
            WXSDKEngine.registerModule("walkerManager", WXAmapNaviModule.class);

            WXSDKEngine.registerModule("mqtt", WxMqttModule.class);
            WXSDKEngine.registerModule("jpush", WXJpushModule.class);
            // 注册Web组件
            WXSDKEngine.registerComponent("web", WXWeb.class);

            // Slashes are part of the name, and pages have to ask for this exact string.
            WXSDKEngine.registerModule("nat/media/image", ImagePickerModule.class);

            WXSDKEngine.registerModule("jsReport",WXJSReport.class);

            // BindingX is inside the same try, so an earlier WXException skips it and every
            // registration after the one that threw.
            com.alibaba.android.bindingx.plugin.weex.BindingX.register();
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate, so classes in secondary dex files load
        // on older Android versions.
        android.support.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Weex is only set up in the main process, or when the process name is unknown
        String processName = f.a(this, android.os.Process.myPid());
        // && binds tighter than ||, so this reads as null OR (non-empty AND equal to the package
        // name); a process named "<package>:push" does not match and skips initWeex.
        if (processName == null || !TextUtils.isEmpty(processName) && processName.equals(getPackageName())) {
            initWeex();
        }

        // appContext is assigned only after initWeex has returned.
        appContext = getApplicationContext();
        // The Bluetooth adapter's state changes reach the pages as BleStateEvent.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ERROR is the fallback when the broadcast has no state extra; otherwise the event
                // carries values such as STATE_ON or STATE_OFF.
                EventBus.getDefault().post(new BleStateEvent(
                        intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)));
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // The LeanCloud SDK is given the app id and key to use for its requests.
        AVOSCloud.initialize(this,
                "YOUR_LEANCLOUD_APP_ID",
                "YOUR_LEANCLOUD_APP_KEY");
        // The last argument is Bugly's debug flag, off here.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        //初始化JS文件检查缓存器
        JsFileCache.getInstance().init(this);

        // A JPush failure is caught and printed so startup continues without push.
        try {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
            // Keeps only the latest notification from this app in the notification bar.
            JPushInterface.setLatestNotificationNumber(this, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
