/*
 * Plays numbered voice prompts from raw resources through a MediaPlayer kept in the app state,
 * first stopping the Baidu TTS player and, for most prompts, raising media volume to maximum when
 * sound would come out of the phone speaker. Speaker output is inferred by checking for a wired
 * headset and for a connected Bluetooth audio or health device. The player lives in
 * app.getAppState().alertPlayer, so other code sharing that state can reach and stop the current
 * prompt.
 */
package com.gallano.djdriver.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.gallano.djdriver.R;
import com.gallano.djdriver.app.MainApp;
import com.baidu.tts.sample.BaiDuPlayer;

public class SoundPlayHelper {
    /**
     * Returns true when the default adapter exists, is enabled and reports STATE_CONNECTED for at
     * least one of the A2DP, HEADSET or HEALTH profiles; a device without Bluetooth gives false.
     */
    public static boolean isBluetoothConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            // 判断蓝牙设备与手机的连接状况
            int a2dp = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP); // 可操控蓝牙设备，如带播放暂停功能的蓝牙耳机
            int headset = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET); // 蓝牙头戴式耳机，支持语音输入输出
            int health = mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH); // 蓝牙穿戴式设备
            // -1 marks no connected profile; the first connected one in A2DP, HEADSET, HEALTH
            // order is kept, though only whether any was found decides the result.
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

    public static void adjustSpeakerVolume(Context ctx) {
        // Volume is changed only when neither a wired headset nor a connected Bluetooth device is
        // found; flags 0 means no volume UI or sound accompanies the change.
        if (!((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn() && !isBluetoothConnected()) {
        AudioManager am = (AudioManager) MainApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }

    public static void playPrompt(final MainApp app, int typeId, Context ctx, MediaPlayer.OnCompletionListener onCompletionListener) {
        // Prompt 9 plays at the current volume; every other typeId first goes through
        // adjustSpeakerVolume.
        if (typeId != 9) {
            adjustSpeakerVolume(ctx);
        }
        try {
            // The TTS player is stopped before the prompt starts; a failure there is only logged
            // and the prompt still plays.
            BaiDuPlayer.getIntance().stop();
        } catch (Exception e) {
            Log.d("log.dSystem", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        try {
            // 按提示类型选择对应的 raw 音频资源
            switch (typeId) {
                // Each typeId from 0 to 26 maps to the resource of the same number; another value
                // assigns nothing, so the steps after the switch act on whatever alertPlayer
                // already holds.
                case 0:
                    // MediaPlayer.create returns an already prepared player, or null if creation
                    // fails; a null here surfaces as an exception below and is swallowed by the
                    // empty catch.
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_0);
                    break;
                case 1:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_1);
                    break;
                case 2:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_2);
                    break;
                case 3:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_3);
                    break;
                case 4:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_4);
                    break;
                case 5:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_5);
                    break;
                case 6:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_6);
                    break;
                case 7:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_7);
                    break;
                case 8:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_8);
                    break;
                case 9:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_9);
                    break;
                case 10:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_10);
                    break;
                case 11:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_11);
                    break;
                case 12:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_12);
                    break;
                case 13:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_13);
                    break;
                case 14:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_14);
                    break;
                case 15:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_15);
                    break;
                case 16:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_16);
                    break;
                case 17:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_17);
                    break;
                case 18:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_18);
                    break;
                case 19:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_19);
                    break;
                case 20:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_20);
                    break;
                case 21:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_21);
                    break;
                case 22:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_22);
                    break;
                case 23:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_23);
                    break;
                case 24:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_24);
                    break;
                case 25:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_25);
                    break;
                case 26:
                    app.getAppState().alertPlayer = MediaPlayer.create(ctx, R.raw.prompt_26);
                    break;
            }
            // The caller's listener is optional; when given, it runs when playback finishes.
            if (onCompletionListener != null) {
                app.getAppState().alertPlayer.setOnCompletionListener(onCompletionListener);
            }
            // On error the shared player is stopped through the app state; returning false makes
            // MediaPlayer also call the completion listener, so a caller's listener still runs
            // after a failed playback.
            app.getAppState().alertPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    app.getAppState().stopAlertPlayer();
                    return false;
                }
            });
            // No prepare() call is needed because create() already prepared the player.
            app.getAppState().alertPlayer.start();
        } catch (Exception e) {

        }
    }
}
