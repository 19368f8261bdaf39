/*
 * Chooses one VolumeWatcher implementation by platform level when constructed and forwards start
 * and stop to it, so callers never handle the concrete watcher.
 */
package com.cyvivan.electrombile.helper.volume;

import android.content.Context;
import android.os.Build;

public class VolumeWatcherManager {

    private VolumeWatcher watcher;
    private Context context;

    public VolumeWatcherManager(Context context) {
        this.context = context;
        // The choice is made once here; later start and stop calls reuse the same watcher.
        selectWatcher();
    }

    private void selectWatcher() {
        // LOLLIPOP is the level MediaSessionVolumeWatcher targets, so older devices watch the system
        // settings instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            watcher = new SettingsVolumeWatcher(context);
        } else {
            watcher = new MediaSessionVolumeWatcher(context);
        }
    }

    public void start() {
        if (watcher != null) {
            watcher.start();
        }
    }

    public void stop() {
        if (watcher != null) {
            watcher.stop();
        }
    }
}
