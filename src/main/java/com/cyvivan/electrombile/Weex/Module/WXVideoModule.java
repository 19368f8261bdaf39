/*
 * Plays audio files and drives vibration for a Weex page. Each module instance owns one
 * MediaPlayer, created in the constructor and reset for every playMusic call. Playback begins in
 * onPrepared once asynchronous preparation ends, stops when the activity stops, and the player is
 * released on destroy; a later playMusic builds a new one. vibrate keeps the Vibrator in a field
 * so stopVibrate and onActivityDestroy can cancel its looping pattern.
 */
package com.cyvivan.electrombile.Weex.Module;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.cyvivan.electrombile.helper.permission.PermissionRequester;

import java.io.File;
import java.util.HashMap;

public class WXVideoModule extends WXModule implements MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {
    /**
     * Permissions checked, and requested if any is missing, before each playMusic call.
     */
    private static final String[] permission = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};
    private MediaPlayer mp;
    private Vibrator vibrator;

    public WXVideoModule() {
        initPlayer();
    }

    private void initPlayer() {
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnErrorListener(this);
        mp.setOnPreparedListener(this);
        mp.setOnInfoListener(this);
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        if (mp != null) {
            mp.stop();
        }
    }

    /**
     * A page that is closed stops its vibration and releases its player.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        stopVibrate();
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    /**
     * The url is tried first as a file path and otherwise as an asset name. Success means
     * prepareAsync was issued, not that audio is playing, and a missing asset throws, so the
     * callback gets false. The callback must be non-null.
     */
    @JSMethod
    public void playMusic(final String url, final JSCallback callback) {
        final Context context = mWXSDKInstance.getContext();
        final PermissionRequester requester = new PermissionRequester((Activity) context);
        if (requester.lacksAnyPermission(permission)) {
            requester.requestPermissions("", permission);
        }
        try {
            // The field is null after onActivityDestroy, so a new player is built; otherwise reset
            // returns the player to the idle state that setDataSource requires.
            if (mp == null) {
                initPlayer();
            } else {
                mp.reset();
            }
            final File file = new File(url);
            if (file.exists()) {
                mp.setDataSource(context, Uri.fromFile(file));
            } else {
                AssetFileDescriptor fileDescriptor = context.getAssets().openFd(url);
                mp.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // MediaPlayer lets the caller close the descriptor as soon as setDataSource
                // returns.
                fileDescriptor.close();
            }
            mp.prepareAsync();
            HashMap result = new HashMap();
            result.put("success", true);
            callback.invoke(result);
        } catch (Exception e) {
            e.printStackTrace();
            HashMap result = new HashMap();
            result.put("success", false);
            callback.invoke(result);
        }
    }

    @JSMethod
    public void stopMusic() {


    }

    @JSMethod
    public void vibrate() {
        vibrator = (Vibrator) mWXSDKInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Wait 500 ms, then vibrate 500 ms. Repeat index 0 loops the pattern until stopVibrate
        // cancels it, or the page is destroyed.
        long[] pattern = {500, 500}; // 停止 开启 停止 开启
        vibrator.vibrate(pattern, 0);
    }

    @JSMethod
    public void stopVibrate() {
        // vibrator stays null until vibrate runs, so an earlier call does nothing.
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false marks the error as unhandled, and no completion listener is set to react
        // to it.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once prepareAsync from playMusic completes; this mp parameter is the prepared
        // player itself.
        mp.start();
    }
}
