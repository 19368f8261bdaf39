/*
 * Runs the launch activity under Robolectric with native graphics and lets 100 ms of main-looper
 * time pass. It then plays the launch page script's part by calling the event module's openURL
 * with the main key and a nav-bar JSON. The intent that call starts builds the main
 * WXBaseActivity, whose toolbar title and fired events are printed, and its decor view is drawn to
 * a PNG. After five seconds of looper time plus a real wait, the cached main bundle path and
 * whether an alert dialog appeared are printed.
 */
package com.cyvivan.electrombile;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyvivan.electrombile.Weex.JsFileCache;
import com.cyvivan.electrombile.Weex.Module.WXEventModule;
import com.cyvivan.electrombile.Weex.WXBaseActivity;
import com.cyvivan.electrombile.ui.LaunchPageActivity;
import com.taobao.weex.WXSDKInstance;
import com.xunce.electrombile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host as a user would (README: "Start the app"). Not part of the test run.
 * Only the JS's part is played here: the launch page's script opens the main page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Page data for openURL: a navBar object with a title, a size, colours, a right icon and two
     * items, the first with a badge.
     */
    static final String NAV_BAR = "{\"navBar\":{\"title\":\"My e-bike\",\"titleSize\":\"40px\",\"barColor\":\"#1565C0\","
            + "\"contentColor\":\"#FFFFFF\",\"rightIcon\":\"more.png\",\"item\":["
            + "{\"icon\":\"route.png\",\"title\":\"Routes\",\"badge\":\"1\"},{\"icon\":\"icon_car.png\",\"title\":\"Cars\"}]}}";

    @Test
    public void start() throws Exception {
        LaunchPageActivity launch = Robolectric.buildActivity(LaunchPageActivity.class).setup().get();
        // Advances the paused main looper's clock by 100 ms, so anything the launch activity
        // posted with a delay up to then runs before its instance is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        WXSDKInstance launchPage = (WXSDKInstance) TestSupport.get(launch, "weexInstance");
        System.out.println("Launch page rendered: " + launchPage.bundleUrl);

        ((WXEventModule) launchPage.getModule("event")).openURL(TestSupport.MAIN_KEY, NAV_BAR, null);
        // Robolectric records started activities without creating them, so the intent openURL
        // started for a result is taken from the launch activity's shadow and built here.
        WXBaseActivity main = Robolectric.buildActivity(WXBaseActivity.class,
                shadowOf(launch).getNextStartedActivityForResult().intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity on top: " + main.getClass().getSimpleName());
        System.out.println("Toolbar title: " + ((TextView) main.findViewById(R.id.toolbar_title)).getText());
        System.out.println("Events fired to the main page: "
                + ((WXSDKInstance) TestSupport.get(main, "weexInstance")).firedEvents);

        View decor = main.getWindow().getDecorView();
        // A window that was never laid out has width 0, and Bitmap.createBitmap rejects a zero
        // size, so the view is measured and laid out at 320 by 470 first.
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 320, 470);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-page.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-page.png");

        // The backend (README) answers the bundle update check at once and the version check at 5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Backend answers arrive on other threads in real time; the sleep lets them come in, and
        // the idle then runs what they posted to the main thread.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Main page bundle: " + JsFileCache.getInstance().getFilePath(TestSupport.MAIN_KEY));
        System.out.println("Update dialog: " + (ShadowAlertDialog.getLatestAlertDialog() == null ? "none" : "shown"));
    }
}
