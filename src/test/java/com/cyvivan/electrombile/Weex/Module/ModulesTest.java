/*
 * Tests the Weex modules a page exposes by opening WXBaseActivity pages through TestSupport and
 * calling module methods directly, as page script would. Every answer sent through the shared
 * callback is appended to results in call order, so tests assert by position across calls. Tests
 * that need the backend point it at a MockWebServer. A small content provider plays the host's
 * contacts store. tearDown resets the shared singletons after each test.
 */
package com.cyvivan.electrombile.Weex.Module;

import static com.cyvivan.electrombile.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.VolumeProvider;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.media.session.MediaSessionCompat;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVUser;
import com.cyvivan.electrombile.TestSupport;
import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.Weex.WXBaseActivity;
import com.cyvivan.electrombile.base.ActivityRouter;
import com.cyvivan.electrombile.helper.volume.MediaSessionVolumeWatcher;
import com.cyvivan.electrombile.helper.volume.SettingsVolumeWatcher;
import com.cyvivan.electrombile.manager.DeviceConnector;
import com.cyvivan.electrombile.manager.ImeiListManager;
import com.cyvivan.electrombile.manager.ImeiStore;
import com.cyvivan.electrombile.manager.ServiceManager;
import com.cyvivan.electrombile.ui.LaunchPageActivity;
import com.cyvivan.electrombile.utils.PreferenceUtils;
import com.taobao.weex.bridge.JSCallback;
import com.xunce.electrombile.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

@RunWith(RobolectricTestRunner.class)
public class ModulesTest {
    final List<Object> results = new ArrayList<>();
    /**
     * Each answer a module sends through this callback is appended, so the n-th answer within a
     * test is results.get(n - 1).
     */
    final JSCallback callback = results::add;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void eventBackAndHideFinishAndPassDataReachesTheOpener() throws Exception {
        // The first backend request is answered with a 500.
        serve(new MockResponse().setResponseCode(500));
        WXBaseActivity opener = open(MAIN_PATH, null).get();
        ((WXEventModule) module(opener, "event")).openURL(MAIN_KEY, "{}", null);
        // openURL starts the page for a result; the test builds the page from that intent itself.
        Intent opened = shadowOf(opener).getNextStartedActivityForResult().intent;
        WXBaseActivity page = Robolectric.buildActivity(WXBaseActivity.class, opened).setup().get();
        ((WXEventModule) module(page, "event")).back("{\"k\":\"v\"}");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // Robolectric does not pass results back between activities, so the finished page's result
        // intent is delivered to the opener by hand. The opener then fires PageData with the
        // parsed data, here k = v.
        shadowOf(opener).receiveResult(opened, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("v", event(page(opener), "PageData").get("k"));

        WXBaseActivity other = open("file:///other.js", null).get();
        ((WXEventModule) module(other, "event")).back(null);
        // back(null) still finishes the page but leaves no result intent.
        assertTrue(other.isFinishing());
        assertNull(shadowOf(other).getResultIntent());
        WXBaseActivity hidden = open("file:///hidden.js", null).get();
        ((WXEventModule) module(hidden, "event")).hide();
        assertTrue(hidden.isFinishing());
    }

    @Test
    public void openUrlOpensCachedBundleThenDownloadsTheNewer() throws Exception {
        bundleServer();
        WXBaseActivity page = open(MAIN_PATH, null).get();
        ((WXEventModule) module(page, "event")).openURL_Present(MAIN_KEY, "{\"shouldFinish\":false}");
        // openURL_Present starts the page for a result with request code 201, with the key as
        // router and the cached bundle as url, while the newer bundle downloads in the background.
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(201, opened.requestCode);
        assertEquals(MAIN_KEY, opened.intent.getStringExtra("router"));
        assertEquals(MAIN_PATH, opened.intent.getStringExtra("url"));
        assertTrue(page.isFinishing());
        // Waits until the cache entry for the main key points at the downloaded newer file.
        await(() -> JsFileCache.getInstance().getFilePath(MAIN_KEY).endsWith("_20260901.js"));
        assertTrue(new File(JsFileCache.getInstance().getFilePath(MAIN_KEY).substring(7)).isFile());

        WXBaseActivity parent = open(LAUNCH_PATH, null).get();
        ((WXEventModule) module(parent, "event")).openURL_ParentPush(MAIN_KEY, "{}");
        assertTrue(parent.isFinishing());
    }

    @Test
    public void openUrlWithoutBundleOpensOnlyWhenTheCheckFindsOne() throws Exception {
        WXBaseActivity page = open(MAIN_PATH, null).get();
        serve(new MockResponse().setResponseCode(500));
        ((WXEventModule) module(page, "event")).openURL("newPage", "{}", null);
        // newPage has no cached bundle. With the check failing, no page is started; the real 300
        // ms sleep gives the check time to fail.
        Thread.sleep(300);
        assertNull(shadowOf(page).getNextStartedActivityForResult());

        bundleServer();
        ((WXEventModule) module(page, "event")).openURL("newPage", "{}", null);
        // Once bundleServer answers, the page is started with the server URL of the file, built
        // from the key in the check's path, and the cache later records the file.
        await(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        String url = shadowOf(page).getNextStartedActivityForResult().intent.getStringExtra("url");
        assertTrue(url.endsWith("/files/XC_newPage_20260901.js"));
        await(() -> JsFileCache.getInstance().getFilePath("newPage") != null);
    }

    @Test
    public void backToPageBringsBackTheRegisteredPageOrRootOpensIt() throws Exception {
        WXBaseActivity main = open(MAIN_PATH, null).get();
        WXBaseActivity top = open(LAUNCH_PATH, null).get();
        ((WXEventModule) module(top, "event")).backToPage(MAIN_KEY, "{\"back\":1}");
        // main is still registered with the router, so backToPage finishes top, keeps main and
        // hands main the data as PageData; back arrives as the number 1.
        assertTrue(top.isFinishing());
        assertFalse(main.isFinishing());
        assertEquals(1, event(page(main), "PageData").get("back"));

        WXBaseActivity root = open(LAUNCH_PATH, null).get();
        // Finishing and unregistering main leaves no page for the key, so backToPage from root
        // starts a new one with a plain start, not for a result, with the main bundle as url and
        // the key as router.
        main.finish();
        ActivityRouter.getInstance().unregister(null, main);
        ((WXEventModule) module(root, "event")).backToPage(MAIN_KEY, null);
        Intent opened = shadowOf(root).getNextStartedActivity();
        assertEquals(MAIN_PATH, opened.getStringExtra("url"));
        assertEquals(MAIN_KEY, opened.getStringExtra("router"));
    }

    @Test
    public void logoutClearsServicesAndStartsTheLaunchPage() throws Exception {
        WXBaseActivity page = open(MAIN_PATH, null).get();
        ((WXNativeBridge) module(page, "nativeBrigde")).loginWithSession("alice", callback);
        // Logging in and starting ServiceManager with one IMEI connects DeviceConnector to it,
        // which the logout is then checked to undo.
        ServiceManager.getInstance().setImeiList(new ArrayList<>(Arrays.asList("1")));
        ServiceManager.getInstance().setCurrentImei("1");
        ServiceManager.getInstance().start();
        assertEquals("1", DeviceConnector.getInstance().connectedImei);
        ((WXEventModule) module(page, "event")).logout();
        Intent launch = shadowOf(page).getNextStartedActivity();
        assertEquals(LaunchPageActivity.class.getName(), launch.getComponent().getClassName());
        // The whole flag set is compared: logout sets FLAG_ACTIVITY_CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, launch.getFlags());
        assertNull(AVUser.getCurrentUser());
        assertTrue(ServiceManager.getInstance().imeiList.isEmpty());
        assertNull(DeviceConnector.getInstance().connectedImei);
    }

    @Test
    public void nativeBridgeCalls() throws Exception {
        WXBaseActivity page = open(MAIN_PATH, "{\"navBar\":{}}").get();
        WXNativeBridge bridge = module(page, "nativeBrigde");
        // bindIMEISuccess selects the IMEI in both managers and answers success. checkDeviceBind
        // while logged out answers isBind false, so results holds these two answers in that order.
        bridge.bindIMEISuccess("861", callback);
        assertEquals("861", ImeiListManager.getInstance().selectedImei);
        assertEquals("861", ImeiStore.getInstance().getCurrentImei());
        bridge.checkDeviceBind(callback);
        assertEquals(Arrays.asList(map("result", "success"), map("isBind", false)), results);

        // An empty session name fails login (index 2); a non-empty one succeeds (index 3).
        bridge.loginWithSession("", callback);
        assertEquals(map("result", false), results.get(2));
        bridge.loginWithSession("alice", callback);
        assertEquals(map("result", true), results.get(3));
        serve(new MockResponse().setBody("{\"code\":0,\"imeiList\":[{\"imei\":\"a\"},{\"imei\":\"b\"}]}"));
        // Once logged in, the check asks the backend, answers from another thread, and selects the
        // list's first IMEI, a.
        bridge.checkDeviceBind(callback);
        await(() -> results.size() == 5);
        assertEquals(map("isBind", true), results.get(4));
        assertEquals("a", ImeiListManager.getInstance().selectedImei);

        bridge.changeMainPageTitle("Title", "#000000");
        assertEquals("Title", ((TextView) page.findViewById(R.id.toolbar_title)).getText().toString());
        // fireEvent hands the map to the page unchanged, as the custom event.
        bridge.fireEvent("custom", new HashMap<>(map("x", 1)));
        assertEquals(map("x", 1), event(page(page), "custom"));

        bridge.getOsModel(callback);
        // With no version properties set, the name at index 5 is empty.
        assertEquals(map("osName", ""), results.get(5));
        // With both properties overridden, the answer at index 6 is the name tied to the second
        // property.
        ShadowSystemProperties.override("ro.build.version.emui", "10");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        bridge.getOsModel(callback);
        assertEquals(map("osName", "xiaomi"), results.get(6));

        // The static SHAKE_ACCURACY turns 80 into 0.3 and 0 into 1. reset does not touch it, so it
        // stays 1 after this test.
        bridge.setShakeAccuracy(80);
        assertEquals(0.3f, WXShakeActionModule.SHAKE_ACCURACY, 1e-6);
        bridge.setShakeAccuracy(0);
        assertEquals(1f, WXShakeActionModule.SHAKE_ACCURACY, 0);
    }

    /** The host's contacts provider: keeps the inserted rows, looks numbers up among them. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so it is shared by every test and provider instance; each test that uses it
         * clears it first.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The new row's id is the row count after adding it, so the first insert gets id 1.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        /**
         * Adds one row of nulls per stored row whose Phone.NUMBER equals the URI's last segment,
         * which is enough for a caller to count matches. projection must be non-null.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                if (uri.getLastPathSegment().equals(row.getAsString(Phone.NUMBER))) cursor.addRow(new Object[projection.length]);
            }
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void addressBookWritesContactOnceWithPermissions() throws Exception {
        Contacts.rows.clear();
        // Registers the provider under the contacts authority, so the module's contacts calls
        // reach it.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        WXBaseActivity page = open(MAIN_PATH, null).get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        WXAddressBookModule book = module(page, "XCAddressBook");
        Object contact = JSON.parseObject("{\"firstName\":\"Bob\",\"phoneList\":[\"110\",\"120\"]}");
        book.addPhoneContact(contact, callback);
        // One contact with two numbers gives four inserted rows, and the first name lands in data1
        // of the second row. The second call finds the numbers already stored: no rows are added
        // and no answer is sent.
        assertEquals(4, Contacts.rows.size());
        assertEquals("Bob", Contacts.rows.get(1).getAsString("data1"));
        assertEquals(Arrays.asList(map("result", "success")), results);
        book.addPhoneContact(contact, callback);
        assertEquals(4, Contacts.rows.size());
        assertEquals(1, results.size());
    }

    @Test
    public void addressBookAsksForPermissionsAndAppliesOnGrant() throws Exception {
        Contacts.rows.clear();
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ActivityController<WXBaseActivity> controller = open(MAIN_PATH, null);
        WXBaseActivity page = controller.get();
        WXAddressBookModule book = module(page, "XCAddressBook");
        Object contact = JSON.parseObject("{\"firstName\":\"Bob\",\"phoneList\":[\"110\"]}");
        book.addPhoneContact(contact, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        // Without the permissions, the module requests them with code 9088. A denial shows a
        // toast; a grant then writes the contact (three rows for one number) and answers success.
        assertEquals(9088, request.requestCode);
        page.onRequestPermissionsResult(9088, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请前往设置打开联系人权限", ShadowToast.getTextOfLatestToast());
        page.onRequestPermissionsResult(9088, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(3, Contacts.rows.size());
        assertEquals(Arrays.asList(map("result", "success")), results);

        // When a rationale should be shown, no request is made at first. A dialog appears, and its
        // positive button makes the request with the same code.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        WXBaseActivity other = open(MAIN_PATH, null).get();
        ((WXAddressBookModule) module(other, "XCAddressBook")).addPhoneContact(contact, callback);
        assertNull(shadowOf(other).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9088, shadowOf(other).getLastRequestedPermission().requestCode);
    }

    @Test
    public void pkeStateIsStoredForBack() throws Exception {
        WXBaseActivity page = open(MAIN_PATH, null).get();
        // The state is read back through a static method and is false until changePkeState stores
        // true.
        assertFalse(WXPkeStateModule.getPkeState(page));
        ((WXPkeStateModule) module(page, "pkeState")).changePkeState(true);
        assertTrue(WXPkeStateModule.getPkeState(page));
    }

    @Test
    public void audioPlayerPlaysFilesVibratesAndStopsWithThePage() throws Exception {
        // Every media source reports a duration of 1000 ms and is prepared with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<WXBaseActivity> controller = open(MAIN_PATH, null);
        WXBaseActivity page = controller.get();
        WXVideoModule player = module(page, "XCAudioPlayer");
        File sound = File.createTempFile("alarm", ".mp3");
        player.playMusic(sound.getPath(), callback);
        // An existing file answers success true and a missing one false; playing also requests
        // RECORD_AUDIO.
        player.playMusic("missing.mp3", callback);
        assertEquals(Arrays.asList(map("success", true), map("success", false)), results);
        assertTrue(Arrays.asList(shadowOf(page).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));

        player.vibrate();
        Vibrator vibrator = (Vibrator) page.getSystemService(Activity.VIBRATOR_SERVICE);
        // vibrate uses a 500 ms on, 500 ms off pattern that repeats from index 0, so it runs until
        // cancelled.
        assertArrayEquals(new long[]{500, 500}, shadowOf(vibrator).getPattern());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        player.stopVibrate();
        assertTrue(shadowOf(vibrator).isCancelled());

        player.playMusic(sound.getPath(), callback);
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer mediaPlayer = (MediaPlayer) get(player, "mp");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer).getState());
        // Stopping the activity stops the player, and destroying it stops a running vibration.
        controller.pause().stop();
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(mediaPlayer).getState());
        player.vibrate();
        controller.destroy();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void volumeButtonKeysReachThePageWhileListening() throws Exception {
        WXBaseActivity page = open(MAIN_PATH, null).get();
        WXVolumeButtonModule volume = module(page, "XCVolumeButton");
        volume.startListen();
        assertTrue(PreferenceUtils.getBooleanOrFalse(page, "enable_volume_intercept"));
        // The session sits inside the interceptor's watcher, and the chain is walked by
        // reflection.
        MediaSessionCompat session = (MediaSessionCompat) get(get(get(volume, "mVolumeInterceptor"), "watcher"), "session");
        assertTrue(session.isActive());
        VolumeProvider provider = (VolumeProvider) get(session.getMediaSession(), "mVolumeProvider");
        // onAdjustVolume(1) fires upBtn 1, and onAdjustVolume(-1) fires upBtn 0.
        provider.onAdjustVolume(1);
        assertEquals(1, event(page(page), "XCVolumeBtnClicked").get("upBtn"));
        provider.onAdjustVolume(-1);
        assertEquals(0, event(page(page), "XCVolumeBtnClicked").get("upBtn"));
        volume.stopListen();
        assertFalse(session.isActive());
        assertFalse(PreferenceUtils.getBooleanOrFalse(page, "enable_volume_intercept"));
        // A watcher can be started again after stop, and its session is then active once more.
        MediaSessionVolumeWatcher watcher = new MediaSessionVolumeWatcher(page);
        watcher.start();
        watcher.stop();
        watcher.start();
        assertTrue(((MediaSessionCompat) get(watcher, "session")).isActive());
        watcher.stop();
    }

    @Test
    public void settingsWatcherPostsOnlyWhenMusicLevelChanges() throws Exception {
        WXBaseActivity page = open(MAIN_PATH, null).get();
        PreferenceUtils.putBoolean(page, "enable_volume_intercept", true);
        AudioManager audio = (AudioManager) page.getSystemService(Activity.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        SettingsVolumeWatcher watcher = new SettingsVolumeWatcher(page);
        watcher.start();
        Uri settings = android.provider.Settings.System.CONTENT_URI;
        // A settings change with the music level still at 5 fires nothing. Going from 5 to 6 fires
        // upBtn 1, and from 6 to 2 fires upBtn 0, so each report compares against the last level
        // seen.
        page.getContentResolver().notifyChange(settings, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fired(page(page), "XCVolumeBtnClicked"));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        page.getContentResolver().notifyChange(settings, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, event(page(page), "XCVolumeBtnClicked").get("upBtn"));
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        page.getContentResolver().notifyChange(settings, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, event(page(page), "XCVolumeBtnClicked").get("upBtn"));
        watcher.stop();
    }

    /**
     * A single-entry HashMap, so it compares by content with the maps that callbacks send.
     */
    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
