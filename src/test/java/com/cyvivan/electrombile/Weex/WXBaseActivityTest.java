/*
 * Tests how WXBaseActivity turns navBar data into its toolbar and right-hand menu. It also tests
 * how the activity forwards lifecycle changes, EventBus posts, Bluetooth broadcasts, back presses
 * and its own destruction to the page. Each case opens pages through TestSupport and reads what
 * reached the page from weexInstance.firedEvents; page-targeted WeexFireEvent posts carry the
 * page's instanceId. tearDown resets the shared singletons, including the EventBus, so activities
 * from one test get no posts from the next.
 */
package com.cyvivan.electrombile.Weex;

import static com.cyvivan.electrombile.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyvivan.electrombile.TestSupport;
import com.cyvivan.electrombile.Weex.Module.WXPkeStateModule;
import com.cyvivan.electrombile.bus.event.DataEvent;
import com.cyvivan.electrombile.bus.event.JPushEvent;
import com.cyvivan.electrombile.bus.event.VolumeEvent;
import com.cyvivan.electrombile.bus.event.WeexFireEvent;
import com.cyvivan.electrombile.ui.LaunchPageActivity;
import com.cyvivan.electrombile.utils.PreferenceUtils;
import com.xunce.electrombile.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WXBaseActivityTest {
    /**
     * A navBar with every styling key, left and right icons and two menu items, the first with
     * badge 1.
     */
    static final String NAV_BAR = "{\"navBar\":{\"title\":\"Home\",\"titleSize\":\"36px\",\"barColor\":\"#ff0000\","
            + "\"contentColor\":\"#00ff00\",\"leftIcon\":\"route.png\",\"rightIcon\":\"more.png\",\"item\":["
            + "{\"icon\":\"route.png\",\"title\":\"Route\",\"badge\":\"1\"},{\"icon\":\"icon_car.png\",\"title\":\"Car\"}]}}";

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void navBarSetsToolbarIconsAndMenu() throws Exception {
        WXBaseActivity activity = open(MAIN_PATH, NAV_BAR).get();
        Toolbar toolbar = activity.findViewById(R.id.toolBar);
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("Home", title.getText().toString());
        // A 36px title size arrives as a text size of 36 pixels.
        assertEquals(36f, title.getTextSize(), 0.01);
        // Colours become opaque ARGB, so #ff0000 is 0xffff0000.
        assertEquals(0xffff0000, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(0xff00ff00, title.getCurrentTextColor());
        // Clicks each ImageButton in the toolbar, the left icon among them; the page then gets
        // leftClick with null params.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertNull(event(activity.weexInstance, "leftClick"));

        // The right icon's action view shows the badge, and clicking it opens rightMenuPopup
        // listing both items.
        View badgeView = toolbar.getMenu().findItem(R.id.item1).getActionView();
        assertEquals(View.VISIBLE, badgeView.findViewById(R.id.badge).getVisibility());
        badgeView.performClick();
        PopupWindow popup = (PopupWindow) get(activity, "rightMenuPopup");
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        HashMap<String, Object> params = new HashMap<>();
        params.put("instanceId", activity.weexInstance.getInstanceId());
        // A NavBarChange without the first item rebuilds the list to one entry. Clicking that
        // entry closes the popup and fires rightItemClick with its title.
        params.put("navBar", NAV_BAR.replace("{\"icon\":\"route.png\",\"title\":\"Route\",\"badge\":\"1\"},", ""));
        EventBus.getDefault().post(new WeexFireEvent("NavBarChange", params));
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertFalse(popup.isShowing());
        assertEquals("Car", event(activity.weexInstance, "rightItemClick").get("item"));

        WXBaseActivity unknownIcon = open(MAIN_PATH, "{\"navBar\":{\"rightIcon\":\"none.png\"}}").get();
        View icon = ((Toolbar) unknownIcon.findViewById(R.id.toolBar)).getMenu().findItem(R.id.item1).getActionView().findViewById(R.id.iconImg);
        // An unknown right icon name hides the icon image. A later NavBarChange with more.png,
        // aimed at this page by instanceId, shows it again.
        assertEquals(View.GONE, icon.getVisibility());
        params.put("instanceId", unknownIcon.weexInstance.getInstanceId());
        EventBus.getDefault().post(new WeexFireEvent("NavBarChange", params));
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void pageWithoutNavBarHidesToolbarAndNoUrlOpensMain() {
        // With a null url the page loads the main bundle. Data without navBar leaves the toolbar
        // gone, and so does null data.
        ActivityController<WXBaseActivity> controller = open(null, "{\"navigationTitle\":\"T\"}");
        WXBaseActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.toolBar).getVisibility());
        assertEquals(MAIN_PATH, activity.weexInstance.bundleUrl);
        assertTrue(fired(activity.weexInstance, "viewWillAppear"));
        // Resume fires viewWillAppear, and pause fires viewWillDisappear.
        controller.pause();
        assertTrue(fired(activity.weexInstance, "viewWillDisappear"));
        assertEquals(View.GONE, open(MAIN_PATH, null).get().findViewById(R.id.toolBar).getVisibility());
    }

    @Test
    public void dataEventsReachTheirPageOrOpenOnRoot() {
        WXBaseActivity activity = open(MAIN_PATH, null).get();
        // A DataEvent whose action equals the page's bundle url delivers passData to that page as
        // PageData.
        EventBus.getDefault().post(new DataEvent(new Intent(MAIN_PATH).putExtra("passData", "{\"a\":1}")));
        assertEquals(1, event(activity.weexInstance, "PageData").get("a"));

        // When the action matches no open page, the page opens urlToOpen with the action as router
        // and then finishes.
        EventBus.getDefault().post(new DataEvent(new Intent("page").putExtra("urlToOpen", "file:///x.js").putExtra("data", "{}")));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("file:///x.js", next.getStringExtra("url"));
        assertEquals("page", next.getStringExtra("router"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bluetoothPushVolumeAndFireEventsReachThePage() {
        WXBaseActivity activity = open(MAIN_PATH, NAV_BAR).get();
        Context app = RuntimeEnvironment.getApplication();
        // Turning off gives result fail with errCode 10001. Turning on reports errCode 0 only
        // after 500 ms of looper time, so that report is posted with a delay.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Map ble = event(activity.weexInstance, "XCBLEAdaptorStateChange");
        assertEquals("fail", ble.get("result"));
        assertEquals("10001", ble.get("errCode"));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("0", event(activity.weexInstance, "XCBLEAdaptorStateChange").get("errCode"));

        // The extras arrive as a JSON string and reach the page parsed into a map.
        EventBus.getDefault().post(new JPushEvent(1, "hello", "{\"k\":\"v\"}"));
        Map push = event(activity.weexInstance, "JPushNotification");
        assertEquals("hello", push.get("notification"));
        assertEquals("v", ((Map) push.get("extras")).get("k"));

        EventBus.getDefault().post(new VolumeEvent(1));
        // Volume events are dropped while the intercept preference is false; once it is set, -1
        // gives upBtn 0.
        assertFalse(fired(activity.weexInstance, "XCVolumeBtnClicked"));
        PreferenceUtils.putBoolean(activity, "enable_volume_intercept", true);
        EventBus.getDefault().post(new VolumeEvent(-1));
        assertEquals(0, event(activity.weexInstance, "XCVolumeBtnClicked").get("upBtn"));

        HashMap<String, Object> params = new HashMap<>();
        params.put("instanceId", activity.weexInstance.getInstanceId());
        params.put("title", "Changed");
        params.put("color", "#0000ff");
        // changeTitle sets the title text, and a NavBarChange with a navBar title then overrides
        // it.
        EventBus.getDefault().post(new WeexFireEvent("changeTitle", params));
        assertEquals("Changed", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        params.put("navBar", "{\"navBar\":{\"title\":\"Nav\"}}");
        EventBus.getDefault().post(new WeexFireEvent("NavBarChange", params));
        assertEquals("Nav", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        EventBus.getDefault().post(new WeexFireEvent("custom", params));
        // Any other event name is fired to the page with the same params map object.
        assertSame(params, event(activity.weexInstance, "custom"));
    }

    @Test
    public void backWithPkeGoesHomeAndWebPageFiresLeftClick() {
        WXBaseActivity main = open(MAIN_PATH, null).get();
        PreferenceUtils.putBoolean(main, WXPkeStateModule.XIAOAN_PKE_STATE, true);
        // With the pke state stored, back starts the home screen and keeps the main page. On
        // webPage.js, back fires leftClick instead, and neither page finishes.
        main.onBackPressed();
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
        WXBaseActivity web = open("file:///webPage.js", null).get();
        web.onBackPressed();
        assertTrue(fired(web.weexInstance, "leftClick"));
        assertFalse(web.isFinishing());
    }

    @Test
    public void mainDestroyedWithPkeSetsAlarmThatPostsRestartNotification() throws Exception {
        ActivityController<WXBaseActivity> controller = open(MAIN_PATH, null);
        PreferenceUtils.putBoolean(controller.get(), WXPkeStateModule.XIAOAN_PKE_STATE, true);
        long now = System.currentTimeMillis();
        // Destroying the main page while the pke state is stored schedules an alarm about 3000 ms
        // later, checked within a 1000 ms tolerance.
        controller.pause().stop().destroy();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(now + 3000, alarm.getTriggerAtMs(), 1000);
        // Firing the alarm's PendingIntent posts notification 0, whose content intent opens
        // LaunchPageActivity.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        Intent reopen = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchPageActivity.class.getName(), reopen.getComponent().getClassName());
    }
}
