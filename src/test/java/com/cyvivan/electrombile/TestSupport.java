package com.cyvivan.electrombile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.avos.avoscloud.AVUser;
import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.base.ActivityRouter;
import com.taobao.weex.WXSDKInstance;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Singletons outlive a test in Robolectric's sandbox: each test starts them as the app starts.
 */
public class TestSupport {
    public static final String LAUNCH_KEY = "yuean.xiaoanTech.com'&~launch'&~launch**1.0";
    public static final String MAIN_KEY = "yuean.xiaoanTech.com'&~main'&~main**1.0";
    public static final String LAUNCH_PATH = "file://assets/jsFile/XC_" + LAUNCH_KEY + "_20260801.js";
    public static final String MAIN_PATH = "file://assets/jsFile/XC_" + MAIN_KEY + "_20260801.js";

    public static void reset() throws Exception {
        field(JsFileCache.class, null, "instance").set(null, null);
        JsFileCache.getInstance().init(RuntimeEnvironment.getApplication());
        field(EventBus.class, null, "defaultInstance").set(null, null);
        ((List) get(ActivityRouter.getInstance(), "paths")).clear();
        ((List) get(ActivityRouter.getInstance(), "activities")).clear();
        AVUser.logOut();
    }

    public static Field field(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), target, name).get(target);
    }

    /** The params of the last event of that name fired to the page; null when none was. */
    public static Map event(WXSDKInstance instance, String name) {
        Map params = null;
        boolean found = false;
        for (Map.Entry<String, Map> event : instance.firedEvents) {
            if (event.getKey().equals(name)) {
                params = event.getValue();
                found = true;
            }
        }
        if (!found) throw new AssertionError("not fired: " + name + " in " + instance.firedEvents);
        return params;
    }

    public static boolean fired(WXSDKInstance instance, String name) {
        for (Map.Entry<String, Map> event : instance.firedEvents) {
            if (event.getKey().equals(name)) return true;
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for work done on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }
}
