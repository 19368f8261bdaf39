/*
 * Drives LaunchPageActivity under Robolectric on the main looper's paused clock, and inspects it
 * through the weexInstance it creates. The checks cover five behaviours: nothing is rendered
 * before 100 ms have passed; the launch path is registered as a route until destroy; page data
 * posted on the EventBus reaches the page as a parsed PageData global event; a bundle file that
 * has gone away produces four logged exceptions; and one back press finishes the activity only
 * when it comes right after another.
 */
package com.cyvivan.electrombile.ui;

import static com.cyvivan.electrombile.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.cyvivan.electrombile.TestSupport;
import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.base.ActivityRouter;
import com.cyvivan.electrombile.bus.event.DataEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LaunchPageActivityTest {
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void rendersLaunchBundleAfter100msAndTakesItsPageData() {
        ActivityController<LaunchPageActivity> controller = Robolectric.buildActivity(LaunchPageActivity.class).create();
        LaunchPageActivity activity = controller.get();
        // Advancing the looper by 99 ms runs nothing due at 100 ms, so no instance exists yet; the
        // next 1 ms crosses that mark and the render runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99));
        assertNull(activity.weexInstance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(LAUNCH_PATH, activity.weexInstance.bundleUrl);
        assertTrue(ActivityRouter.getInstance().isRegistered(LAUNCH_PATH));
        controller.start().resume();

        // The JSON in passData must arrive already parsed: the nested object holding a one-element
        // array becomes the nested maps and list asserted next.
        EventBus.getDefault().post(new DataEvent(new Intent(LAUNCH_PATH).putExtra("passData", "{\"a\":{\"b\":[1]}}")));
        assertEquals(Collections.singletonMap("a", Collections.singletonMap("b", Collections.singletonList(1))),
                event(activity.weexInstance, "PageData"));
        // Clearing the recorded events isolates the next two posts. One carries passData that is
        // not JSON, the other names a path other than LAUNCH_PATH, and neither may fire an event.
        activity.weexInstance.firedEvents.clear();
        EventBus.getDefault().post(new DataEvent(new Intent(LAUNCH_PATH).putExtra("passData", "not json")));
        EventBus.getDefault().post(new DataEvent(new Intent("other").putExtra("passData", "{}")));
        assertTrue(activity.weexInstance.firedEvents.isEmpty());

        // Destroy must drop the route that was registered when the page rendered.
        controller.pause().stop().destroy();
        assertFalse(ActivityRouter.getInstance().isRegistered(LAUNCH_PATH));
    }

    @Test
    public void failedCreateInstanceIsRetriedThreeTimes() throws Exception {
        // A bundle with a newer version is created before JsFileCache.init reads the folder, then
        // deleted, so any render taken from it finds no file.
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jsFile");
        dir.mkdirs();
        File newer = new File(dir, "XC_" + LAUNCH_KEY + "_20260802.js");
        newer.createNewFile();
        JsFileCache.getInstance().init(RuntimeEnvironment.getApplication());
        newer.delete();
        // Clearing the log first means only messages from this activity are counted.
        ShadowLog.clear();
        Robolectric.buildActivity(LaunchPageActivity.class).setup();
        // Two seconds on the looper clock gives every scheduled retry time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long failures = ShadowLog.getLogsForTag("Launch").stream().filter(l -> l.msg.startsWith("exception")).count();
        assertEquals(4, failures);
    }

    @Test
    public void backTwiceWithin500msExits() throws InterruptedException {
        LaunchPageActivity activity = Robolectric.buildActivity(LaunchPageActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Thread.sleep waits in real time, not on the looper clock, so this 600 ms gap leaves the
        // next press outside the window for a double press.
        Thread.sleep(600);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        // A third press right after the second falls inside the window and finishes the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }
}
