/*
 * Detects music volume changes by observing every change under the system settings URI and
 * comparing the current STREAM_MUSIC level with the last one seen. The observer is built in the
 * constructor, so its baseline level is read then, and start and stop register and unregister that
 * same observer on the application context's content resolver. A rise posts VolumeEvent(1) and a
 * fall VolumeEvent(-1) on the default EventBus.
 */
package com.cyvivan.electrombile.helper.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.cyvivan.electrombile.bus.event.VolumeEvent;

public class SettingsVolumeWatcher implements VolumeWatcher {

    private Context context;
    private SettingsObserver observer;

    public SettingsVolumeWatcher(Context context) {
        this.context = context;
        // The main-looper handler makes onChange run on the main thread.
        this.observer = new SettingsObserver(context, new Handler(Looper.getMainLooper()));
    }

    @Override
    public void start() {
        context.getApplicationContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, observer);
    }

    @Override
    public void stop() {
        context.getApplicationContext().getContentResolver()
                .unregisterContentObserver(observer);
    }

    public class SettingsObserver extends ContentObserver {
        int volumeLevel;
        Context context;

        public SettingsObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
            AudioManager audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // If the audio service is missing the baseline stays 0.
                volumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AudioManager audioManager =
                    (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                // Only the direction is posted: going from 7 to 9 sends a single VolumeEvent(1)
                // and moves the baseline to 9, while a settings change that leaves the volume
                // equal posts nothing.
                int delta = volume - volumeLevel;
                if (delta > 0) {
                    volumeLevel = volume;
                    Log.e("Volume : ", "direction:  up");
                    org.greenrobot.eventbus.EventBus.getDefault().post(new VolumeEvent(1));
                } else if (delta < 0) {
                    volumeLevel = volume;
                    Log.e("Volume : ", "direction:  down");
                    org.greenrobot.eventbus.EventBus.getDefault().post(new VolumeEvent(-1));
                }
            }
        }
    }
}
