/*
 * Probes hardware by using it: the camera check opens the default camera and reads its parameters,
 * and the microphone check records 8000 Hz mono 16-bit audio and reads one buffer. Both release
 * what they opened in finally blocks, and any exception means false. openPermissionSettings opens
 * the system details page for this app's package.
 */
package com.gallano.djdriver.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.Settings;

/**
 * Self-check probes: whether the camera and the microphone can really be opened (a granted
 * permission is not enough on some phones), and a shortcut to the app's settings page.
 */
public class DeviceCheck {

    public static void openPermissionSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Opens and releases the default camera; false when it cannot be opened. */
    public static boolean hasCameraPermission(Context context) {
        Camera camera = null;
        try {
            // Camera.open gives null when there is no default camera, which counts as no access.
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            // Reading the parameters makes a camera that opened but cannot be used fail here.
            camera.getParameters();
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                try {
                    camera.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Starts a short microphone recording and reads from it; false when nothing can be recorded. */
    public static boolean hasRecordPermission(Context context) {
        int rate = 8000;
        // getMinBufferSize returns a negative error code for settings the device cannot record, so
        // anything not positive is a failure.
        int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (size <= 0) {
            return false;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return false;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return false;
            }
            // size is in bytes and each 16-bit sample takes two, so e.g. 640 bytes give 320
            // shorts.
            short[] buffer = new short[size / 2];
            // read returns the count read or a negative error; only a positive count means audio
            // came in.
            return record.read(buffer, 0, buffer.length) > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (record != null) {
                try {
                    // stop can throw when recording never started; that is ignored so release
                    // still runs.
                    record.stop();
                } catch (Exception ignored) {
                }
                record.release();
            }
        }
    }
}
