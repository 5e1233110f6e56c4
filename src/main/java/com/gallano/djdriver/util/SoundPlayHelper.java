package com.gallano.djdriver.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.gallano.djdriver.app.MainApp;
import com.baidu.tts.sample.BaiDuPlayer;

public class SoundPlayHelper {
    /**
     * True only when the adapter exists, is enabled, and at least one of A2DP, HEADSET or HEALTH
     * reports STATE_CONNECTED.
     */
    public static boolean isBluetoothConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // 判断蓝牙设备与手机的连接状况
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP); // 可操控蓝牙设备，如带播放暂停功能的蓝牙耳机
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET); // 蓝牙头戴式耳机，支持语音输入输出
            int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH); // 蓝牙穿戴式设备
            // -1 stays as the "nothing connected" marker; any connected profile replaces it, so
            // only the sentinel check below matters.
            int state = -1;
            if (a2dp == BluetoothProfile.STATE_CONNECTED) {
                state = a2dp;
            } else if (headset == BluetoothProfile.STATE_CONNECTED) {
                state = headset;
            } else if (health == BluetoothProfile.STATE_CONNECTED) {
                state = health;
            }
            if (state != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Raises music volume to maximum only when neither a wired headset nor a Bluetooth device is
     * connected, so prompts are loud on the phone speaker without blasting into earphones.
     */
    public static void adjustSpeakerVolume(Context ctx) {
        if (!((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn() && !isBluetoothConnected()) {
        AudioManager am = (AudioManager) MainApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }

    public static void playPrompt(final MainApp app, int typeId, Context ctx, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Type 9 is played without forcing the speaker volume to maximum.
        if (typeId != 9) {
            adjustSpeakerVolume(ctx);
        }
        // The speech player is stopped first so its output does not overlap the prompt; a failure
        // here is only logged and does not block the prompt.
        try {
            BaiDuPlayer.getIntance().stop();
        } catch (Exception e) {
            Log.d("log.dSystem", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        try {
            // 按提示类型选择对应的 raw 音频资源
            switch (typeId) {
                case 0:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492905);
                    break;
                case 1:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492889);
                    break;
                case 2:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492887);
                    break;
                case 3:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492907);
                    break;
                case 4:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492865);
                    break;
                case 5:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492886);
                    break;
                case 6:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492880);
                    break;
                case 7:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492904);
                    break;
                case 8:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492879);
                    break;
                case 9:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492910);
                    break;
                case 10:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492914);
                    break;
                case 11:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492898);
                    break;
                case 12:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492909);
                    break;
                case 13:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492884);
                    break;
                case 14:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492878);
                    break;
                case 15:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492891);
                    break;
                case 16:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492883);
                    break;
                case 17:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492906);
                    break;
                case 18:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492890);
                    break;
                case 19:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492881);
                    break;
                case 20:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492903);
                    break;
                case 21:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492913);
                    break;
                case 22:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492911);
                    break;
                case 23:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492864);
                    break;
                case 24:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492908);
                    break;
                case 25:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492912);
                    break;
                case 26:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, 2131492882);
                    break;
            }
            // A null listener keeps whatever completion listener the player already has.
            if (onCompletionListener != null) {
                app.getAppState().alertPlayer.setOnCompletionListener(onCompletionListener);
            }
            // On a playback error the shared alert player is stopped through app state; returning
            // false also lets MediaPlayer call the completion listener.
            app.getAppState().alertPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    app.getAppState().stopAlertPlayer();
                    return false;
                }
            });
            // If create returned null, this or an earlier call throws and the exception is
            // swallowed below, so the prompt is silently skipped.
            app.getAppState().alertPlayer.start();
        } catch (Exception e) {

        }
    }
}
