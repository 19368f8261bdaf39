/*
 * Exercises the app's background data work end to end under Robolectric: bundle caching and update
 * checks, the device list, the version prompt, HTTP requests and the hand-off back to the main
 * thread, push handling, image loading and device id lookup. Most tests queue canned replies with
 * serve, trigger the work, then poll with await until an asynchronous result lands in results.
 * Idling the main looper runs the work that is posted back to the UI thread.
 */
package com.cyvivan.electrombile;

import static com.cyvivan.electrombile.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.avos.avoscloud.AVUser;
import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.Weex.WXBaseActivity;
import com.cyvivan.electrombile.http.AsyncFutureRunner;
import com.cyvivan.electrombile.http.HttpRequest;
import com.cyvivan.electrombile.manager.DeviceConnector;
import com.cyvivan.electrombile.manager.DeviceIdProvider;
import com.cyvivan.electrombile.manager.ImeiListManager;
import com.cyvivan.electrombile.manager.ImeiStore;
import com.cyvivan.electrombile.manager.ServiceManager;
import com.cyvivan.electrombile.ui.LaunchPageActivity;
import com.cyvivan.electrombile.utils.PreferenceUtils;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.xunce.electrombile.R;
import com.taobao.weex.common.WXImageStrategy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because callbacks append from worker threads while the test thread polls its
     * size.
     */
    final List<Object> results = Collections.synchronizedList(new ArrayList<>());

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void bundlesKeepTheNewestAndUpdateFromTheBackend() throws Exception {
        File dir = new File(app.getFilesDir(), "jsFile");
        dir.mkdirs();
        File older = new File(dir, "XC_page_5.js");
        File newer = new File(dir, "XC_page_7.js");
        older.createNewFile();
        newer.createNewFile();
        // Two versions of one page, plus a name with nothing after the last underscore. The test
        // asserts nothing about the last file.
        new File(dir, "XC_page_.js").createNewFile();
        // Cleared so that the first deletion log read below comes from this init.
        ShadowLog.clear();
        JsFileCache cache = JsFileCache.getInstance();
        cache.init(app);
        // Version 7 wins over 5, and init deletes the older file.
        assertEquals("file://" + newer.getPath(), cache.getFilePath("page"));
        assertFalse(older.exists());
        assertTrue(ShadowLog.getLogsForTag("AVAnalytics").get(0).msg.contains("success to delete"));

        JsFileCache.UpdateListener listener = (update, url) -> results.add(update + " " + url);
        // Six replies, consumed in order by the six checks below: a newer version, the version
        // already held, a first version of another page, bad JSON, a server error and a non-zero
        // code.
        MockWebServer server = serve(
                new MockResponse().setBody("{\"code\":0,\"jsFile\":{\"timeStamp\":9,\"url\":\"http://h/XC_page_9.js\"}}"),
                new MockResponse().setBody("{\"code\":0,\"jsFile\":{\"timeStamp\":7,\"url\":\"http://h/XC_page_7.js\"}}"),
                new MockResponse().setBody("{\"code\":0,\"jsFile\":{\"timeStamp\":1,\"url\":\"http://h/XC_new_1.js\"}}"),
                new MockResponse().setBody("not json"),
                new MockResponse().setResponseCode(500),
                new MockResponse().setBody("{\"code\":1}"));
        for (String page : new String[]{"page", "page", "new", "page", "page", "page"}) {
            // Each check waits for its own result before the next starts, so every reply pairs
            // with the page that asked.
            int count = results.size();
            cache.checkUpdate(page, listener);
            await(() -> results.size() > count);
        }
        server.shutdown();
        // With the server down, this seventh check must still report, and it reports a failure.
        cache.checkUpdate("page", listener);
        await(() -> results.size() == 7);
        // Only timestamp 9, which is above the cached 7, and the page with no cached file report
        // true with their url. Every other case, including the unreachable server, reports false
        // with null.
        assertEquals(Arrays.asList("true http://h/XC_page_9.js", "false null", "true http://h/XC_new_1.js",
                "false null", "false null", "false null", "false null"), results);
        // The first recorded request shows the path form the update check uses.
        assertEquals("/v1/jsFiles/page", server.takeRequest().getPath());

        MockWebServer files = serve(new MockResponse().setBody("// page 9"));
        // The download is cached under the page name taken from the file name. Its larger number
        // replaces version 7, which is then deleted.
        cache.downloadJsFile(files.url("/XC_page_1700000000000.js").toString(), app);
        await(() -> cache.getFilePath("page").endsWith("XC_page_1700000000000.js"));
        assertFalse(newer.exists());
    }

    @Test
    public void deviceListFollowsTheServerAndKeepsTheCurrentImei() throws Exception {
        // Gives the fetch a signed-in user, whose name then appears in the query.
        AVUser.becomeWithSessionTokenInBackground("alice", new com.avos.avoscloud.LogInCallback<AVUser>() {
            public void done(AVUser user, com.avos.avoscloud.AVException e) {
            }
        });
        MockWebServer server = serve(
                new MockResponse().setBody("{\"code\":0,\"imeiList\":[{\"imei\":\"a\"},{\"imei\":\"b\"}]}"),
                new MockResponse().setBody("{\"code\":0,\"imeiList\":[{\"imei\":\"c\"}]}"),
                new MockResponse().setBody("{\"code\":0,\"imeiList\":[]}"));
        ImeiListManager manager = ImeiListManager.getInstance();
        // The stored current IMEI b is in the first list, so it stays current and moves to the
        // front.
        ImeiStore.getInstance().setCurrentImei("b");
        manager.fetchImeiList(results::add);
        await(() -> results.size() == 1);
        assertEquals(Arrays.asList("a", "b"), results.get(0));
        assertEquals("/v1/user/imeiList?username=alice", server.takeRequest().getPath());
        // The current IMEI is moved to index 0, turning a, b into b, a, while the callback still
        // got the server's order.
        assertEquals(Arrays.asList("b", "a"), manager.imeiList);
        assertSame(manager.imeiList, ServiceManager.getInstance().imeiList);
        assertEquals(2, ServiceManager.getInstance().deviceList.size());
        assertEquals("b", DeviceConnector.getInstance().connectedImei);

        // The stored b is missing from the new list, so c, the first entry, becomes current in the
        // store, the service manager and the connection.
        manager.fetchImeiList(results::add);
        await(() -> results.size() == 2);
        assertEquals("c", ImeiStore.getInstance().getCurrentImei());
        assertEquals("c", ServiceManager.getInstance().currentImei);
        assertEquals("c", DeviceConnector.getInstance().connectedImei);

        manager.fetchImeiList(results::add);
        // An empty list leaves no current IMEI at all.
        await(() -> results.size() == 3);
        assertNull(ImeiStore.getInstance().getCurrentImei());
        server.shutdown();
        manager.fetchImeiList(results::add);
        // An unreachable server yields an empty list rather than an error.
        await(() -> results.size() == 4);
        assertEquals(Collections.emptyList(), results.get(3));
        AVUser.logOut();
        // With no signed-in user the callback has already run, with an empty list, because no
        // await comes before the check.
        manager.fetchImeiList(results::add);
        assertEquals(Collections.emptyList(), results.get(4));
    }

    @Test
    public void mainPageAsksToUpdateForANewerVersion() throws Exception {
        // One identical reply for each opening of the main page. The dialog shows, so 89 counts as
        // newer than the installed version.
        serve(new MockResponse().setBody("{\"versionCode\":89}"), new MockResponse().setBody("{\"versionCode\":89}"));
        WXBaseActivity main = open(MAIN_PATH, null).get();
        // Advances the main looper's clock so that delayed posted work runs before the dialog is
        // awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts a market details link for the app.
        assertEquals("market://details?id=com.xunce.electrombile", shadowOf(main).getNextStartedActivity().getDataString());
        // From here Robolectric fails any start with no matching activity, so the next positive
        // click ends in the toast instead.
        shadowOf(app).checkActivities(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("没有找到应用市场", ShadowToast.getTextOfLatestToast());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button stores the offered version, so that version is not offered again.
        assertEquals(89, PreferenceUtils.getInt(main, "ignore_new_version"));

        // Reset so that any new dialog would be seen. After the same delay plus a short real sleep
        // for the background request, no dialog appears because 89 was declined.
        ShadowAlertDialog.reset();
        open(MAIN_PATH, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void httpRequestSendsQueryOrJsonAndDeliversErrors() throws Exception {
        MockWebServer server = serve(new MockResponse().setBody("ok"), new MockResponse().setResponseCode(404).setBody("nope"));
        String url = server.url("/x").toString();
        // Params come from the JSON and are percent-encoded: a space becomes %20, & is escaped,
        // and é goes out as UTF-8 bytes. Only a appears in the asserted path.
        HttpRequest.get(url, "{\"a\":\"1 & é\",\"b\":2}", results::add);
        await(() -> results.size() == 1);
        HttpRequest.request("POST", url, "{\"a\":1}", results::add);
        HttpRequest.request("PUT", url, "{}", results::add);
        // Waits for two results, then sleeps. Within that window only the GET and the POST reach
        // the server, and the PUT adds no result.
        await(() -> results.size() == 2);
        Thread.sleep(200);
        assertEquals(2, server.getRequestCount());
        assertEquals("/x?a=1%20%26%20%C3%A9", server.takeRequest().getPath());
        assertEquals("{\"a\":1}", server.takeRequest().getBody().readUtf8());
        server.shutdown();
        HttpRequest.get(url, null, results::add);
        await(() -> results.size() == 3);
        assertEquals(Arrays.asList("ok"), results.get(0));
        // A 404 still delivers its body as the result, the same way a success does.
        assertEquals(Arrays.asList("nope"), results.get(1));
        // After shutdown the single string carries the connection error text. It also serves as
        // the assertion message.
        assertTrue(((List<String>) results.get(2)).get(0), ((List<String>) results.get(2)).get(0).contains("refused"));

        MockWebServer busy = serve();
        // Scales with the processor count, so the burst is several times larger than the core
        // count, and each request must still yield a result.
        int many = Runtime.getRuntime().availableProcessors() * 3 + 6;
        for (int i = 0; i < many; i++) busy.enqueue(new MockResponse().setBody("ok"));
        for (int i = 0; i < many; i++) HttpRequest.get(busy.url("/").toString(), null, results::add);
        await(() -> results.size() == 3 + many);
        // A task that throws must reach onError. The recorded value tells whether onError ran on
        // the main looper.
        new AsyncFutureRunner<String>(() -> {
            throw new IllegalStateException();
        }).execute(new AsyncFutureRunner.ResultTask<String>() {
            protected void onPostExecute(String result) {
            }

            protected void onError(Throwable error) {
                results.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        await(() -> results.size() == 4 + many);
        assertEquals(true, results.get(3 + many));
    }

    @Test
    public void pushReceiverPostsEventsAndOpensTheLaunchPage() throws Exception {
        // A launch page plus another open page give the pushes a page to deliver to.
        Robolectric.buildActivity(LaunchPageActivity.class).setup();
        WXBaseActivity page = open("file:///other.js", null).get();
        app.sendBroadcast(push("CONNECTION"));
        app.sendBroadcast(push("MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", "msg"));
        shadowOf(Looper.getMainLooper()).idle();
        // A custom message arrives as type 2.
        assertEquals(2, event(page(page), "JPushNotification").get("type"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());
        long now = System.currentTimeMillis() / 1000;
        // A notification stamped 200 seconds ago is treated as stale, and the one posted under id
        // 7 is cancelled.
        app.sendBroadcast(push("NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.NOTIFICATION_ID", 7)
                .putExtra("cn.jpush.android.EXTRA", "{\"timestamp\":" + (now - 200) + "}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(7));
        // A notification with the current timestamp is delivered to the page.
        app.sendBroadcast(push("NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.ALERT", "fresh")
                .putExtra("cn.jpush.android.EXTRA", "{\"timestamp\":" + now + "}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("fresh", event(page(page), "JPushNotification").get("notification"));

        app.sendBroadcast(push("NOTIFICATION_OPENED").putExtra("cn.jpush.android.ALERT", "opened"));
        shadowOf(Looper.getMainLooper()).idle();
        // Opening a notification starts the launch page, and the event reaches the page only after
        // the delayed five-second run.
        assertEquals(LaunchPageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("opened", event(page(page), "JPushNotification").get("notification"));
        open(MAIN_PATH, null);
        app.sendBroadcast(push("NOTIFICATION_OPENED").putExtra("cn.jpush.android.ALERT", "again"));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the main page is open, opening a notification starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    Intent push(String action) {
        // Push broadcasts use this action prefix, with the app's package as the category.
        return new Intent("cn.jpush.android.intent." + action).addCategory(app.getPackageName());
    }

    @Test
    public void imageAdapterLoadsDrawablesFilesAndUrls() throws Exception {
        // The route drawable's PNG bytes are read once, then written to a cache file and reused as
        // the server's body.
        okio.Buffer png = new okio.Buffer().readFrom(app.getResources().openRawResource(R.drawable.route));
        File file = new File(app.getCacheDir(), "photo.png");
        new okio.Buffer().write(png.snapshot()).readAll(okio.Okio.sink(file));
        MockWebServer server = serve(new MockResponse().setBody(png), new MockResponse().setResponseCode(404));
        List<Object> told = Collections.synchronizedList(new ArrayList<>());
        WXImageStrategy strategy = new WXImageStrategy() {
            public ImageListener getImageListener() {
                return (url, view, result, extra) -> told.add(result);
            }
        };
        strategy.placeHolder = "images/icon_car.png";
        // The first two views have a fixed size. The third has no layout params and is expected to
        // stay empty.
        ImageView[] views = {sized(new ImageView(app)), sized(new ImageView(app)), new ImageView(app)};
        IWXImgLoaderAdapter adapter = WXSDKEngine.config.imgAdapter;
        adapter.setImage("file:///images/route.png", views[0], null, strategy);
        adapter.setImage("nat://static/image" + file.getPath(), views[1], null, strategy);
        adapter.setImage("file:///images/route.png", views[2], null, strategy);
        adapter.setImage(server.url("/x.png").toString(), sized(new ImageView(app)), null, strategy);
        // Only network loads report to the listener, and the first one succeeds.
        await(() -> told.size() == 1);
        ImageView failed = sized(new ImageView(app));
        // The 404 reports false, and the view gets the drawable named by placeHolder, icon_car.
        adapter.setImage(server.url("/y.png").toString(), failed, null, strategy);
        await(() -> views[0].getDrawable() != null && views[1].getDrawable() != null && told.size() == 2);
        assertEquals(Arrays.asList(true, false), told);
        assertEquals(R.drawable.icon_car, shadowOf(failed.getDrawable()).getCreatedFromResId());
        // Without a size, the view is left with no drawable.
        assertNull(views[2].getDrawable());
    }

    /**
     * Gives a view fixed 40 by 40 layout params.
     */
    static ImageView sized(ImageView view) {
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 40));
        return view;
    }

    @Test
    public void deviceIdComesFromPrefsAndroidIdOrImei() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The singleton is cleared by reflection so that each lookup runs again instead of
        // returning a cached id.
        TestSupport.field(DeviceIdProvider.class, null, "instance").set(null, null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        assertEquals("9774d56d682e549c", DeviceIdProvider.getInstance().getDeviceId2(activity));
        // Without phone-state permission the Android ID is returned, and the permission is
        // requested with code 3033.
        assertEquals(3033, shadowOf(activity).getLastRequestedPermission().requestCode);

        TestSupport.field(DeviceIdProvider.class, null, "instance").set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861");
        // With the permission granted, the telephony device id is returned and then saved to prefs
        // on the main looper.
        assertEquals("861", DeviceIdProvider.getInstance().getDeviceId2(activity));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("861", PreferenceUtils.getString(activity, "prefs_device_id"));

        TestSupport.field(DeviceIdProvider.class, null, "instance").set(null, null);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
        // A saved id takes priority over a changed Android ID.
        assertEquals("861", DeviceIdProvider.getInstance().getDeviceId2(activity));
        PreferenceUtils.putString(activity, "prefs_device_id", null);
        TestSupport.field(DeviceIdProvider.class, null, "instance").set(null, null);
        // Once the saved id is cleared, the lookup returns the Android ID, not the telephony id.
        assertEquals("android-id", DeviceIdProvider.getInstance().getDeviceId2(activity));
    }
}
