/*
 * Turns volume adjustments into VolumeEvent posts on the default EventBus by running a media
 * session whose playback is routed to a remote volume provider. start builds and activates the
 * session only while the field is null, and stop releases it and clears the field so a later start
 * builds a fresh one. The provider remembers the last value it received and posts only when that
 * value changes, with one extra case for locked EMUI devices.
 */
package com.cyvivan.electrombile.helper.volume;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.VolumeProviderCompat;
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
        if (session == null) {
            session = new MediaSessionCompat(context, "BluetoothLeService");
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                    | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
            session.setPlaybackState(new PlaybackStateCompat.Builder()
                    .setState(PlaybackStateCompat.STATE_PLAYING, 0, 0).build());
            session.setCallback(new MediaSessionCompat.Callback() {
            });
            // 相对音量控制
            VolumeProviderCompat volumeProviderCompat =
                    new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_RELATIVE, 100, 50) {
                        int lastVolume = 0;

                        @Override
            public void onAdjustVolume(int volume) {
                            // Consecutive equal values post once: the sequence 1, 1, 0, 0 posts 1
                            // and 0 only, apart from the EMUI case below.
                            if (volume != lastVolume) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new VolumeEvent(volume));
                            }
                if (volume == 0) {
                                // A repeated 0, including a first call with 0 because lastVolume
                                // starts at 0, posts -1 only on EMUI with the keyguard locked.
                                if (lastVolume == 0
                                        && DeviceUtils.isEmui()
                                        && DeviceUtils.isKeyguardLocked(context)) {
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new VolumeEvent(-1));
                                }
                                lastVolume = 0;
                            }
                            lastVolume = volume;
                        }
                    };
            session.setPlaybackToRemote(volumeProviderCompat);
            session.setActive(true);
        }
    }

    @Override
    public void stop() {
        if (session != null) {
            session.setCallback(null);
            session.setActive(false);
            session.release();
            session = null;
        }
    }
}
