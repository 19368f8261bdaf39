/*
 * Asks the backend for the latest version code. If the code is above a fixed threshold and above
 * the version the user chose to ignore, it posts a non-cancellable dialog through the given
 * handler. The dialog offers to ignore that version or to open the app's market page. Choosing
 * ignore stores the code in preferences, so that code and any lower one are not offered again.
 */
package com.cyvivan.electrombile.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.widget.Button;
import android.widget.Toast;

import com.cyvivan.electrombile.Weex.network.NetworkClient;
import com.cyvivan.electrombile.http.HttpRequest;
import com.cyvivan.electrombile.listener.ListListener;
import com.cyvivan.electrombile.utils.PreferenceUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionChecker {
    private VersionChecker() {
    }

    public static final VersionChecker getInstance() {
        return InstanceHolder.instance;
    }

    public static class InstanceHolder {
        private static final VersionChecker instance = new VersionChecker();
    }

    private final int flags = 65536;

    private NotificationManager notificationManager = null;

    //检查版本
    public void checkVersion(final Activity activity, final Handler handler) {
        // If either is missing, no check is made.
        if (activity == null || handler == null) {
            return;
        }
        String url = NetworkClient.backendUrl("https://api.ebike-service.example/v1/version");
        // Empty data adds no query string, so the URL is sent unchanged.
        HttpRequest.get(url, "", new ListListener() {
            @Override
            public void onResult(List<String> list) {
                // HttpRequest delivers error text in the same single-element form, so error text
                // that is not JSON is caught by the JSONException handler below.
                if (list == null || list.isEmpty()) {
                    return;
                }
                JSONObject object;
                try {
                    object = new JSONObject(list.get(0));
                    final int versionCode;
                    // Codes of 88 or below are skipped.
                    if (object.has("versionCode") && object.getInt("versionCode") > 88) {
                        versionCode = object.getInt("versionCode");
                        // e.g. with 95 stored as ignored, a server code of 96 shows the dialog,
                        // while 95 does not.
                        if (versionCode > PreferenceUtils.getInt(activity, "ignore_new_version")) {
                            if (!activity.isFinishing()) {
                                // The dialog is built inside this Runnable, so it runs on the
                                // handler's looper.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity may have finished since the check above.
                                        if (activity.isFinishing()) {
                                            return;
                                        }
                                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                        // Not cancellable, so the back key does not close the
                                        // dialog; only the two buttons act.
                                        builder.setTitle("发现新版本").setCancelable(false).setNegativeButton("忽略该版本", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                PreferenceUtils.putInt(activity, "ignore_new_version", versionCode);
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        }).setPositiveButton("现在更新", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openMarket(activity, activity.getPackageName());
                                            }
                                        });
                                        AlertDialog dialog = builder.show();
                                        Button ignoreButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                        // getButton returns a button only after show(), which is
                                        // why the colour is set after builder.show().
                                        ignoreButton.setTextColor(Color.parseColor("#cccccc"));
                                    }
                                });
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    //跳转到应用市场
    public void openMarket(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有找到应用市场", Toast.LENGTH_SHORT).show();
        }
    }
}
