/*
 * Helpers shared by the Robolectric tests. reset clears static state that the sandbox keeps
 * between tests. open builds and resumes a WXBaseActivity from url and data extras, and page and
 * module reach its Weex instance and modules by reflection. serve and bundleServer start a
 * MockWebServer and write its address to the backend system property, so they must run before the
 * code that reads it. event, fired and await inspect the page's fired-event list or poll for work
 * done on other threads.
 */
package com.cyvivan.electrombile;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Intent;

import com.avos.avoscloud.AVUser;
import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.Weex.WXBaseActivity;
import com.cyvivan.electrombile.Weex.network.NetworkClient;
import com.taobao.weex.common.WXModule;
import com.cyvivan.electrombile.base.ActivityRouter;
import com.taobao.weex.WXSDKInstance;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Singletons outlive a test in Robolectric's sandbox: each test resets them after it, so that the
 * next test's app starts them anew.
 */
public class TestSupport {
    /**
     * Router keys of the launch and main pages; each PATH puts its key into an asset bundle file
     * name between a prefix and a timestamp suffix.
     */
    public static final String LAUNCH_KEY = "yuean.xiaoanTech.com'&~launch'&~launch**1.0";
    public static final String MAIN_KEY = "yuean.xiaoanTech.com'&~main'&~main**1.0";
    public static final String LAUNCH_PATH = "file://assets/jsFile/XC_" + LAUNCH_KEY + "_20260801.js";
    public static final String MAIN_PATH = "file://assets/jsFile/XC_" + MAIN_KEY + "_20260801.js";

    public static void reset() throws Exception {
        field(JsFileCache.class, null, "instance").set(null, null);
        // EventBus.getDefault builds a new bus when this field is null, so subscribers left by
        // earlier tests' activities stop receiving posts.
        field(EventBus.class, null, "defaultInstance").set(null, null);
        ((List) get(ActivityRouter.getInstance(), "paths")).clear();
        ((List) get(ActivityRouter.getInstance(), "activities")).clear();
        AVUser.logOut();
        // Drops the address written by serve, whose server belonged to the finished test.
        System.clearProperty(NetworkClient.BACKEND_PROPERTY);
    }

    /**
     * setup runs create, start and resume, and the idle then runs whatever those steps posted, so
     * the page is settled when it is returned. Either extra may be null.
     */
    public static ActivityController<WXBaseActivity> open(String url, String data) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXBaseActivity.class)
                .putExtra("url", url).putExtra("data", data);
        ActivityController<WXBaseActivity> controller = Robolectric.buildActivity(WXBaseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static WXSDKInstance page(Object activity) throws Exception {
        return (WXSDKInstance) get(activity, "weexInstance");
    }

    /**
     * The cast is unchecked: a module of another type fails with ClassCastException at the
     * caller's assignment, not here.
     */
    public static <T extends WXModule> T module(Object activity, String name) throws Exception {
        return (T) page(activity).getModule(name);
    }

    /** Points the app's backend addresses at a server on this machine answering these, in order. */
    public static MockWebServer serve(MockResponse... responses) throws IOException {
        MockWebServer server = new MockWebServer();
        for (MockResponse response : responses) server.enqueue(response);
        server.start();
        System.setProperty(NetworkClient.BACKEND_PROPERTY, "http://" + server.getHostName() + ":" + server.getPort());
        return server;
    }

    /** A backend whose newest bundle of every page is version 20260901. */
    public static MockWebServer bundleServer() throws IOException {
        MockWebServer server = serve();
        // Replaces the response queue, so every request is answered by its path, any number of
        // times.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Requests under /files/ download a bundle. Any other request is a version check
                // whose third path segment is the page key, so a check for newPage points at
                // /files/XC_newPage_ plus the newer suffix on this same server.
                List<String> path = request.getRequestUrl().pathSegments();
                if (path.get(0).equals("files")) return new MockResponse().setBody("// page");
                return new MockResponse().setBody("{\"code\":0,\"jsFile\":{\"timeStamp\":20260901,\"url\":\""
                        + server.url("/files/XC_" + path.get(2) + "_20260901.js") + "\"}}");
            }
        });
        return server;
    }

    public static Field field(Class<?> type, Object target, String name) throws Exception {
        // getDeclaredField only looks at the given class, so get needs the field declared on the
        // object's runtime class itself, not on a superclass, or it throws NoSuchFieldException.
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
        // found is kept apart from params because an event may be fired with null params. In that
        // case this returns null instead of failing, as the leftClick assertion relies on. With
        // several matches, the last one wins.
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
        // At most 200 rounds of 25 ms give other threads about five seconds of real time.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle, so results posted during the last sleep run before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }
}
