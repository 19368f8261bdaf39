// Stand-in for the Weex SDK's page instance. It runs no JS: it reads the bundle (from the apk's
// assets for file://assets/..., else from the file) into a plain view, keeps the global events
// fired to the page, and makes the page's modules by their registered names for the host to call.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class WXSDKInstance {
    private static int nextId = 1;
    private final Context context;
    private final String instanceId = String.valueOf(nextId++);
    private final Map<String, WXModule> modules = new LinkedHashMap<>();
    private IWXRenderListener renderListener;
    public String bundleUrl;
    public final List<Map.Entry<String, Map>> firedEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        renderListener = listener;
    }

    public void renderByUrl(String pageName, String url, Map<String, Object> options,
                            String jsonInitData, WXRenderStrategy strategy) {
        bundleUrl = url;
        String source = null;
        try (InputStream in = url.startsWith("file://assets/")
                ? context.getAssets().open(url.substring("file://assets/".length()))
                : new FileInputStream(url.replaceFirst("^file://", ""))) {
            source = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is called synchronously inside renderByUrl and the bundle is never run,
        // whereas the Weex SDK executes the JS and reports back later.
        if (renderListener == null) return;
        if (source == null) {
            renderListener.onException(this, "wx_create_instance_error",
                    "degradeToH5|createInstance fail|wx_create_instance_error");
            return;
        }
        View view = new FrameLayout(context);
        renderListener.onViewCreated(this, view);
        renderListener.onRenderSuccess(this, 0, 0);
    }

    /**
     * The module registered under name, made once for this page, as a page's call would reach it.
     */
    public WXModule getModule(String name) throws ReflectiveOperationException {
        WXModule module = modules.get(name);
        if (module == null) {
            module = WXSDKEngine.modules.get(name).newInstance();
            module.mWXSDKInstance = this;
            modules.put(name, module);
        }
        return module;
    }

    public void fireGlobalEventCallback(String eventName, Map params) {
        // The event is only recorded for tests to read; no page receives it, unlike the Weex SDK.
        firedEvents.add(new AbstractMap.SimpleEntry<>(eventName, params));
    }

    public Context getContext() {
        return context;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules.values()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : modules.values()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityPause() {
    }

    public void onActivityResume() {
    }

    public void onActivityStop() {
        for (WXModule module : modules.values()) {
            module.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : modules.values()) {
            module.onActivityDestroy();
        }
    }
}
