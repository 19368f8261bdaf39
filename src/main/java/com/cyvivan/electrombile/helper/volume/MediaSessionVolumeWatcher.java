package com.cyvivan.electrombile.helper.volume;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.h;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.cyvivan.electrombile.bus.event.VolumeEvent;
import com.cyvivan.electrombile.utils.DeviceUtils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MediaSessionVolumeWatcher implements VolumeWatcher {
    private Context context;

    private MediaSessionCompat session;

    public MediaSessionVolumeWatcher(Context context) {
        this.context = context;
    }

    @Override
    public void start() {
        // Repeated start calls while a session exists do nothing.
        if (session == null) {
            session = new MediaSessionCompat(context, "BluetoothLeService");
            session.a(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            session.a(new PlaybackStateCompat.a_2()
                    .a(PlaybackStateCompat.STATE_PLAYING, 0, 0).a());
            session.a(new MediaSessionCompat.a_2() {
            });
            // 1: 相对音量控制
            h volumeProviderCompat =
                    new h(1, 100, 50) {
                        int lastVolume = 0;

                        @Override
            public void b(int volume) {
                            // Posts the raw volume value, not a direction, and only when it
                            // differs from the last one.
                            if (volume != lastVolume) {
                                org.greenrobot.eventbus.c.a().d(new VolumeEvent(volume));
                            }
                // A repeated 0 on EMUI with the keyguard locked still posts -1, since no value
                // change would be seen otherwise.
                if (volume == 0) {
                                if (lastVolume == 0
                                        && DeviceUtils.isEmui()
                                        && DeviceUtils.isKeyguardLocked(context)) {
                                    org.greenrobot.eventbus.c.a().d(new VolumeEvent(-1));
                                }
                                lastVolume = 0;
                            }
                            // Always ends holding the latest volume, so the assignment above has
                            // no lasting effect.
                            lastVolume = volume;
                        }
                    };
            session.a(volumeProviderCompat);
            session.a(true);
        }
    }

    @Override
    public void stop() {
        if (session != null) {
            session.a((MediaSessionCompat.a_2) null);
            session.a(false);
            session.a();
        }
    }
}
