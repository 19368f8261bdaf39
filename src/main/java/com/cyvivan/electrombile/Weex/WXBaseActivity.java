/*
 * Hosts one Weex page in an activity with a custom toolbar. onCreate reads the "url" and "data"
 * extras, styles the toolbar from the data's navBar map, renders the page and registers with
 * ActivityRouter and EventBus. Bus events arrive on the main thread and are mostly forwarded to
 * the Weex instance as global events, and lifecycle and result callbacks are passed on to it as
 * well. applyNavBar stores the right icon id and badge flag, which the options-menu callbacks
 * later read. When the task's root main page is destroyed while the PKE state is on and not by
 * routing, a broadcast alarm is set for three seconds later.
 */
package com.cyvivan.electrombile.Weex;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.weex.amap.util.ResourceUtils;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.utils.WXResourceUtils;
import com.cyvivan.electrombile.Weex.Module.WXPkeStateModule;
import com.cyvivan.electrombile.Weex.util.JsonMapConverter;
import com.cyvivan.electrombile.adapter.BadgeActionProvider;
import com.cyvivan.electrombile.bus.event.BleStateEvent;
import com.cyvivan.electrombile.bus.event.DataEvent;
import com.cyvivan.electrombile.bus.event.JPushEvent;
import com.cyvivan.electrombile.bus.event.VolumeEvent;
import com.cyvivan.electrombile.bus.event.WeexFireEvent;
import com.cyvivan.electrombile.base.ActivityRouter;
import com.cyvivan.electrombile.base.XcAlarmReceiver;
import com.cyvivan.electrombile.listener.ActionListener;
import com.cyvivan.electrombile.listener.IntListener;
import com.cyvivan.electrombile.manager.VersionChecker;
import com.cyvivan.electrombile.utils.DeviceUtils;
import com.cyvivan.electrombile.utils.PreferenceUtils;
import com.cyvivan.electrombile.widget.MenuPopupWindow;
import com.xunce.electrombile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;


public class WXBaseActivity extends AppCompatActivity implements IWXRenderListener {
    /**
     * Created anew by each renderPage; most callbacks check it for null before use.
     */
    WXSDKInstance weexInstance;
    private Toolbar toolbar;
    private TextView titleView;
    private ViewGroup containerLayout;
    private MenuPopupWindow rightMenuPopup;
    private BadgeActionProvider badgeProvider;
    private Handler handler;
    /**
     * -1 means no right icon was configured, and onCreateOptionsMenu then inflates no custom menu.
     * A lookup result of 0 inflates the menu but sets no icon.
     */
    private int rightIconId = -1;
    /**
     * True when any navBar item has badge "1"; it is applied to the badge provider when the menu
     * is built or a NavBarChange arrives.
     */
    private boolean badgeShown = false;
    private String currentUrl;
    /**
     * Set when this activity ends itself to hand over to a routed page, or when back is pressed on
     * the root main page; it stops onDestroy from scheduling the alarm and is cleared there.
     */
    private boolean finishedByRoute = false;

    /**
     * Static, so it is shared by every instance: true between any onResume and the next onPause,
     * and the last transition wins.
     */
    public static boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // A url containing "notice" hides the toolbar for good, because nothing later in onCreate
        // makes it visible again.
        boolean hideToolBar = !TextUtils.isEmpty(url) && url.contains("notice");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_base);
        containerLayout = (ViewGroup) findViewById(R.id.layoutContainer);
        toolbar = (Toolbar) findViewById(R.id.toolBar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        if (hideToolBar) {
            toolbar.setVisibility(View.GONE);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        HashMap<String, Object> data = new HashMap<>();
        // The "data" extra is a JSON string. It becomes the render options, sets the title, and
        // without a "navBar" key the toolbar is hidden. If parsing fails, data stays an empty map
        // and the toolbar stays visible.
        String passData = intent.getStringExtra("data");
        if (!TextUtils.isEmpty(passData)) {
            try {
                JSONObject obj = new JSONObject(passData);
                data = JsonMapConverter.toMap(obj);
                titleView.setText((String) data.get("navigationTitle"));
                if (data.containsKey("navBar")) {
                    applyNavBar(data);
                } else {
                    toolbar.setVisibility(View.GONE);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            toolbar.setVisibility(View.GONE);
        }
        // With no url extra, the page path comes from JsFileCache under a fixed main-page key plus
        // the app version name; this is null when no such entry is cached.
        if (url == null) {
            url = JsFileCache.getInstance().getFilePath("yuean.xiaoanTech.com'&~main'&~main**"+DeviceUtils.getVersionName(getBaseContext()));
        }
        currentUrl = url;
        renderPage(url, data);

        // Registered under its url so that UpdateDataMessage can skip opening a page that is
        // already open; onDestroy unregisters it.
        ActivityRouter.getInstance().register(url, this);
        handler = new Handler(Looper.getMainLooper());
        // The version check runs five seconds after creation and only for urls containing "main";
        // onDestroy clears the posted task.
        if (currentUrl != null && currentUrl.contains("main")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VersionChecker.getInstance().checkVersion(WXBaseActivity.this, handler);
                }
            }, 5000);
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Registering this class as the render listener makes onViewCreated add the rendered root view
     * to the container.
     */
    private void renderPage(String url, Map<String, Object> data) {
        weexInstance = new WXSDKInstance(this);
        weexInstance.registerRenderListener(this);
        weexInstance.renderByUrl("PingXX", url, data, null, WXRenderStrategy.APPEND_ASYNC);
    }

    /**
     * navBar keys are optional. titleSize must carry a two-character unit suffix, so "36px" gives
     * a 36 px title, and icon names lose everything from their first dot, so "back.png" looks up
     * "back".
     */
    private void applyNavBar(HashMap<String, Object> config) {
        if (config == null || !config.containsKey("navBar")) return;
        HashMap<String, Object> navBar = (HashMap<String, Object>) config.get("navBar");
        if (navBar.containsKey("title")) {
            titleView.setText((String) navBar.get("title"));
        }
        if (navBar.containsKey("titleSize")) {
            String pxSizeStr = (String) navBar.get("titleSize");
            float titleSize = Float.parseFloat(pxSizeStr.substring(0, pxSizeStr.length() - 2));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
        if (navBar.containsKey("barColor")) {
            toolbar.setBackgroundColor(WXResourceUtils.getColor((String) navBar.get("barColor")));
        }

        if (navBar.containsKey("contentColor")) {
            titleView.setTextColor(WXResourceUtils.getColor((String) navBar.get("contentColor")));
        }
        if (navBar.containsKey("leftIcon")) {
            int leftIcon = ResourceUtils.getDrawableId(this, ((String) navBar.get("leftIcon")).split("\\.")[0]);
            if (leftIcon > 0) {
                toolbar.setNavigationIcon(leftIcon);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        weexInstance.fireGlobalEventCallback("leftClick", null);
                    }
                });
            }
        }
        if (navBar.containsKey("rightIcon")) {
            rightIconId = ResourceUtils.getDrawableId(this, ((String) navBar.get("rightIcon")).split("\\.")[0]);
        }
        // rightIconId keeps its earlier value when a later navBar has no "rightIcon", so the old
        // icon and menu handling stay in effect.
        if (rightIconId > 0) {
            if (navBar.containsKey("item")) {
                ArrayList<HashMap<String, Object>> items = (ArrayList<HashMap<String, Object>>) navBar.get("item");
                // A popup that is showing is updated in place; otherwise a new one replaces any
                // hidden one.
                if (rightMenuPopup != null && rightMenuPopup.isShowing()) {
                    rightMenuPopup.updateItems(items);
                } else {
                    rightMenuPopup = new MenuPopupWindow(this, items);
                }
                rightMenuPopup.setListener(new IntListener() {
                    @Override
                    public void onValue(int i) {
                        if (weexInstance != null) {
                            HashMap map = items.get(i);
                            // Before firing "rightItemClick", the chosen item's "title" is copied
                            // into its "item" key, and the same map object is sent.
                            map.put("item", map.get("title"));
                            weexInstance.fireGlobalEventCallback("rightItemClick", items.get(i));
                        }
                    }
                });
                badgeShown = false;
                for (HashMap map : items) {
                    if ("1".equals(map.get("badge"))) {
                        badgeShown = true;
                        break;
                    }
                }

            }

        }

    }

    /**
     * An event whose action equals this page's url delivers its "passData" JSON as a "PageData"
     * event. Any other event is handled only by the task root: it opens "urlToOpen" in a new
     * activity unless that page is already registered or this one is finishing or destroyed. It
     * then finishes itself with finishedByRoute set, so no alarm is scheduled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void UpdateDataMessage(DataEvent event) {
        Log.e("UpdateDataMessage", event.intent.toString());
        if (currentUrl != null && currentUrl.equals(event.intent.getAction())) {
            String passData = event.intent.getStringExtra("passData");

            try {
                JSONObject obj = new JSONObject(passData);
                HashMap<String, Object> data = JsonMapConverter.toMap(obj);
                weexInstance.fireGlobalEventCallback("PageData", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (isTaskRoot() && event.intent != null) {
            String router = event.intent.getStringExtra("urlToOpen");
            if (ActivityRouter.getInstance().isRegistered(router)) return;
            if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
                return;
            }
            Intent intent = new Intent(this, WXBaseActivity.class);
            if (router != null) {
                intent.putExtra("router", event.intent.getAction());
                intent.putExtra("url", router);
                intent.putExtra("data", event.intent.getStringExtra("data"));
                startActivity(intent);
                finishedByRoute = true;
                finish();
            }


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (weexInstance != null) {
            weexInstance.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back on the root main page with the PKE state on goes to the home screen and leaves this
        // activity alive. A "webPage" url lets the page handle back through "leftClick". Any other
        // page takes the default back action, which for the root main page first marks it as
        // ending by route.
        if (isTaskRoot() && WXPkeStateModule.getPkeState(this) && currentUrl != null && currentUrl.contains("main")) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
        } else if (currentUrl != null && currentUrl.contains("webPage")) {
            weexInstance.fireGlobalEventCallback("leftClick", null);
        } else {
            if (isTaskRoot() && currentUrl != null && currentUrl.contains("yuean.xiaoanTech.com'&~main'&~main")) {
                finishedByRoute = true;
            }
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleStateChangeEvent(final BleStateEvent event) {
        if (!isTaskRoot() || weexInstance == null || isFinishing()) return;
        if (event.state == BluetoothAdapter.STATE_TURNING_OFF) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("result", "fail");
            map.put("errCode", "10001");
            weexInstance.fireGlobalEventCallback("XCBLEAdaptorStateChange", map);
        } else if (event.state == BluetoothAdapter.STATE_TURNING_ON) {
            if (handler == null) return;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("result", "success");
                    map.put("errCode", "0");
                    weexInstance.fireGlobalEventCallback("XCBLEAdaptorStateChange", map);
                }
            }, 500);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // Without a configured right icon the default menu is used. Otherwise the menu is inflated
        // so the badge provider of item1 can show the icon and the badge.
        if (rightIconId < 0) {
            result = super.onCreateOptionsMenu(menu);
        } else {
            getMenuInflater().inflate(R.menu.wx_menu_base, menu);
            badgeProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.item1));
            if (badgeProvider != null) {
                if (rightIconId > 0) {
                    badgeProvider.setIconResource(rightIconId);
                }
                badgeProvider.setBadgeVisible(badgeShown);
            }
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        Log.d("onDestroy", "main destroy" + isTaskRoot());
        // The alarm fires only for the root main page with the PKE state on that did not end by
        // back press or routing. It uses request code 0 and FLAG_UPDATE_CURRENT, so repeated calls
        // reuse one PendingIntent, and it wakes the device three seconds after now.
        if (isTaskRoot() && WXPkeStateModule.getPkeState(this) && !finishedByRoute
                && currentUrl != null && currentUrl.contains("yuean.xiaoanTech.com'&~main'&~main")) {
            Intent alarmIntent = new Intent(this, XcAlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (am != null) {
                am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000, pi);
            }
        }
        finishedByRoute = false;
        // Removes the pending version check and delayed BLE callbacks so they cannot run after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        ActivityRouter.getInstance().unregister(null, this);
        if (weexInstance != null) {
            weexInstance.onActivityDestroy();
        }

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        Log.d("fail", "errCode : " + errCode + " msg: " + msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJPushNotifyEvent(JPushEvent event) {
        if (weexInstance != null) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("notification", event.notification);
            data.put("type", event.type);
            if (event.extras != null) {
                // String extras are parsed with fastjson, an org.json JSONObject is passed as it
                // is, and extras of any other type are dropped.
                if (event.extras instanceof String) {
                    data.put("extras", JSON.parseObject((String) event.extras));
                } else if (event.extras instanceof JSONObject) {
                    data.put("extras", event.extras);
                }
            }

            weexInstance.fireGlobalEventCallback("JPushNotification", data);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Handle item selection
        switch (item.getItemId()) {
            // item1 is only consumed here; its click is handled by the badge listener set in
            // onPrepareOptionsMenu.
            case R.id.item1:

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The flag is cleared before the page gets "viewWillDisappear"; onResume sets it before
        // "viewWillAppear".
        isResumed = false;
        if (weexInstance != null) {
            weexInstance.onActivityPause();
            weexInstance.fireGlobalEventCallback("viewWillDisappear", null);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (rightIconId > 0) {
            BadgeActionProvider badgeProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.item1));
            if (badgeProvider != null) {
                // If a navBar with items built a popup, the popup opens 76 dp down from the
                // toolbar's top end; otherwise "rightClick" is fired with an empty map.
                badgeProvider.setOnBadgeClickListener(new ActionListener() {
                    @Override
                    public void onDone() {
                        if (rightMenuPopup != null) {
                            int yOffset = (int) ResourceUtils.dpToPx(WXBaseActivity.this, 76);
                            rightMenuPopup.showAtLocation(toolbar, Gravity.END | Gravity.TOP, 0, yOffset);
                        } else if (weexInstance != null) {
                            HashMap<String, Object> map = new HashMap<>();
                            weexInstance.fireGlobalEventCallback("rightClick", map);
                        }
                    }
                });
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        Log.d("suc", "on render success");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (weexInstance != null) {
            weexInstance.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        if (weexInstance != null) {
            weexInstance.onActivityResume();
            weexInstance.fireGlobalEventCallback("viewWillAppear", null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (weexInstance != null) {
            weexInstance.onActivityStop();
        }
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        if (containerLayout != null) {
            containerLayout.addView(view);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeKeyEvent(VolumeEvent volumeEvent) {
        // Only the root page reacts, and only while the "enable_volume_intercept" preference is
        // on. Direction 1 sends upBtn 1, direction -1 sends upBtn 0, volume is always -1, and
        // other directions are ignored.
        if (!isTaskRoot() || isFinishing()) return;
        if (!PreferenceUtils.getBooleanOrFalse(this, "enable_volume_intercept")) return;
        if (volumeEvent.direction == 1) {
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("upBtn", 1);
            params.put("volume", -1);
            weexInstance.fireGlobalEventCallback("XCVolumeBtnClicked", params);
        } else if (volumeEvent.direction == -1) {
            HashMap<String, Object> params = new HashMap<>(2);
            params.put("upBtn", 0);
            params.put("volume", -1);
            weexInstance.fireGlobalEventCallback("XCVolumeBtnClicked", params);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeexFireEvent(WeexFireEvent weexFireEvent) {
        // changeTitle and NavBarChange are applied only when their instanceId matches this
        // instance. If it does not match, the event falls to the last branch and is forwarded to
        // this page like any other event.
        if (weexFireEvent.eventName.equals("changeTitle") && weexFireEvent.params.get("instanceId").equals(weexInstance.getInstanceId())) {
            toolbar.setTitle("");
            titleView.setText((String) weexFireEvent.params.get("title"));
            toolbar.setBackgroundColor(WXResourceUtils.getColor((String) weexFireEvent.params.get("color")));
        } else if ("NavBarChange".equals(weexFireEvent.eventName) && weexFireEvent.params.get("instanceId").equals(weexInstance.getInstanceId())) {
            try {
                JSONObject obj = new JSONObject((String) weexFireEvent.params.get("navBar"));
                applyNavBar(JsonMapConverter.toMap(obj));
                // applyNavBar changes only the stored values, so an existing badge provider has to
                // be refreshed here for the new icon and badge to show.
                if (badgeProvider != null) {
                    if (rightIconId > 0) {
                        badgeProvider.setIconResource(rightIconId);
                    }
                    badgeProvider.setBadgeVisible(badgeShown);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            weexInstance.fireGlobalEventCallback(weexFireEvent.eventName,
                    weexFireEvent.params);
        }
    }
}
