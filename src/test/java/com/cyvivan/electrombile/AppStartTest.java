/*
 * Checks under Robolectric that starting the application wires up the Weex SDK: the application
 * context, its three adapters, the named modules and components, the push and cloud SDK settings,
 * and the cached launch and main bundle paths. The test reads the SDK's static registration tables
 * directly. Shared state is reset through TestSupport once the test ends.
 */
package com.cyvivan.electrombile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.weex.amap.component.WXMapViewComponent;
import com.alibaba.weex.amap.module.WXMapModule;
import com.avos.avoscloud.AVOSCloud;
import com.cyvivan.electrombile.Weex.Component.web.WXWeb;
import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.Weex.Module.*;
import com.cyvivan.electrombile.Weex.image.ImageLoaderAdapter;
import com.cyvivan.electrombile.Weex.image.WeexConfigAdapter;
import com.cyvivan.electrombile.adapter.WeexEngineAdapter;
import com.cyvivan.electrombile.application.App;
import com.google.zxing.client.android.WXScannerModule;
import com.google.zxing.client.weex.WXScannerComponent;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @After
    public void tearDown() throws Exception {
        // Runs after the test even when an assertion fails, so the reset is never skipped.
        TestSupport.reset();
    }

    @Test
    public void startSetsUpWeexSdksAndBundles() {
        // Robolectric builds the application declared in the manifest and runs its startup before
        // the test. The cast therefore only holds if App is that application.
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, WXEnvironment.getApplication());
        assertSame(app, App.getAppContext());
        assertTrue(WXSDKEngine.config.imgAdapter instanceof ImageLoaderAdapter);
        assertTrue(WXSDKEngine.config.configAdapter instanceof WeexConfigAdapter);
        assertTrue(WXSDKEngine.config.engineAdapter instanceof WeexEngineAdapter);
        // Each row pairs a Weex module name with the exact class App must register under it.
        Object[][] modules = {{"event", WXEventModule.class}, {"nativeBrigde", WXNativeBridge.class},
                {"XCAddressBook", WXAddressBookModule.class}, {"pkeState", WXPkeStateModule.class},
                {"XCAudioPlayer", WXVideoModule.class}, {"XCVolumeButton", WXVolumeButtonModule.class},
                {"XCShakeAction", WXShakeActionModule.class}, {"HTTPModule", WXHttpModule.class},
                {"GlobalData", WXGlobalDataModule.class}, {"XCToast", WXToastModule.class},
                {"PingppPay", WXPingPayModule.class}, {"jpush", WXJpushModule.class},
                {"nat/media/image", ImagePickerModule.class}, {"jsReport", WXJSReport.class},
                {"weex-xc-scanner", WXScannerModule.class}, {"amap", WXMapModule.class}};
        for (Object[] module : modules) {
            // The name is used as the assertion message, so a failure points to the module that
            // did not match.
            assertEquals((String) module[0], module[1], WXSDKEngine.modules.get(module[0]));
        }
        // These three modules are checked only for presence, not for their class.
        assertTrue(WXSDKEngine.modules.containsKey("Bluetooth"));
        assertTrue(WXSDKEngine.modules.containsKey("mqtt"));
        assertTrue(WXSDKEngine.modules.containsKey("walkerManager"));
        assertEquals(WXWeb.class, WXSDKEngine.components.get("web"));
        assertEquals(WXScannerComponent.class, WXSDKEngine.components.get("weex-scanner"));
        assertEquals(WXMapViewComponent.class, WXSDKEngine.components.get("weex-amap"));
        // The expected count covers more components than the three named above. Adding or removing
        // any component registration breaks this line.
        assertEquals(8, WXSDKEngine.components.size());
        assertEquals("YOUR_LEANCLOUD_APP_ID", AVOSCloud.applicationId);
        assertEquals(1, JPushInterface.latestNotificationNumber);
        assertFalse(JPushInterface.debugMode);
        // Both bundle paths must already be cached under their keys once startup has finished.
        assertEquals(TestSupport.LAUNCH_PATH, JsFileCache.getInstance().getFilePath(TestSupport.LAUNCH_KEY));
        assertEquals(TestSupport.MAIN_PATH, JsFileCache.getInstance().getFilePath(TestSupport.MAIN_KEY));
    }
}
