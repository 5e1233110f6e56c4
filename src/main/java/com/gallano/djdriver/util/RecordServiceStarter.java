/*
 * Wraps one MediaRecorder held in a static field. begin always ends the current recorder before
 * creating the next one, and end stops and releases it and cancels any pending confirm stop. The
 * public entry points synchronize on the class and persist the state and last file path with
 * commit, so both are on disk when a call returns. The recorder lives only in memory while the
 * state survives in preferences, so after a restart the stored state can read STATE_RECORDING with
 * no recorder running.
 */
package com.gallano.djdriver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.gallano.djdriver.app.MainApp;

import java.io.File;

/**
 * In-trip audio recording. startRecord records the service (from the order screen on), the
 * confirm recordings capture a fixed stretch after an order ends (reason 8 = cancelled, 9 =
 * checked out), setRecordState(ctx, STATE_STOPPED) ends whatever runs. Files go to
 * files/records/ as AAC in MPEG-4, named after the start time and the reason. One recorder runs
 * at a time; the state is kept in the "record_state" preferences.
 */
public class RecordServiceStarter {

    private static final String TAG = "RecordServiceStarter";

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_CONFIRMING = 2;
    public static final int STATE_STOPPED = 3;

    /** Length of a confirm recording. */
    public static final long CONFIRM_DURATION_MS = 60 * 1000L;
    /** Wait before the start-confirm page starts recording. */
    public static final long CONFIRM_START_DELAY_MS = 1000L;

    private static final String PREFS = "record_state";
    private static final String KEY_STATE = "state";
    private static final String KEY_FILE = "file";

    /**
     * Set only by begin and cleared only by end; non-null means a recording is running.
     */
    private static MediaRecorder recorder;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The pending confirm-stop callback, kept so end can cancel it when another recording replaces
     * the confirm one.
     */
    private static Runnable stopTask;

    /** Starts the trip recording unless one is already running. */
    public static synchronized void startRecord(Context context) {
        // Both checks are needed. After a process restart the stored state may still say
        // STATE_RECORDING with no recorder, and a running confirm recording has STATE_CONFIRMING.
        // In both cases a new trip recording starts, and begin ends any confirm recording first.
        if (recorder != null && getRecordState(context) == STATE_RECORDING) {
            return;
        }
        if (begin(context, "trip")) {
            // Stores the start time in whole seconds, only when recording really started. If begin
            // fails, the stored state is left as it was, even though begin has already ended the
            // previous recording.
            ConfigPrefs.setRecordTime(context, System.currentTimeMillis() / 1000);
            setState(context, STATE_RECORDING);
        }
    }

    /** Ends the running recording and records CONFIRM_DURATION_MS more, tagged with reason. */
    public static synchronized void startConfirmRecord(final Context context, int reason) {
        if (begin(context, "confirm" + reason)) {
            ConfigPrefs.setConfirmRecordTime(context, System.currentTimeMillis() / 1000);
            setState(context, STATE_CONFIRMING);
            // Uses the application context so the delayed callback holds no Activity during the
            // minute it waits.
            final Context appContext = context.getApplicationContext();
            stopTask = new Runnable() {
                @Override
                public void run() {
                    setRecordState(appContext, STATE_STOPPED);
                }
            };
            // After CONFIRM_DURATION_MS (60 s) the callback ends the recording and stores
            // STATE_STOPPED; any later begin or end removes the callback first.
            mainHandler.postDelayed(stopTask, CONFIRM_DURATION_MS);
        }
    }

    /** Ends the running recording and starts a new trip recording. */
    public static synchronized void restartRecord(Context context) {
        // end clears recorder, so the guard in startRecord cannot skip the new start.
        end();
        setState(context, STATE_IDLE);
        startRecord(context);
    }

    /** Starts the trip recording CONFIRM_START_DELAY_MS later on handler (the screen's handler). */
    public static void delayedStartConfirm(Context context, MainApp app, Handler handler) {
        // Uses app, or else the application context, so the delayed start does not keep the
        // calling screen alive.
        final Context appContext = app != null ? app : context.getApplicationContext();
        Runnable start = new Runnable() {
            @Override
            public void run() {
                startRecord(appContext);
            }
        };
        if (handler != null) {
            handler.postDelayed(start, CONFIRM_START_DELAY_MS);
        } else {
            mainHandler.postDelayed(start, CONFIRM_START_DELAY_MS);
        }
    }

    /** Sets the state; STATE_STOPPED and STATE_IDLE end the running recording. */
    public static synchronized void setRecordState(Context context, int state) {
        // Only these two states stop the recorder. Passing STATE_RECORDING or STATE_CONFIRMING
        // just writes the number and starts nothing.
        if (state == STATE_STOPPED || state == STATE_IDLE) {
            end();
        }
        setState(context, state);
    }

    public static int getRecordState(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_STATE, STATE_IDLE);
    }

    /** Path of the last recording started, or "". */
    public static String getLastRecordFile(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_FILE, "");
    }

    private static void setState(Context context, int state) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STATE, state).commit();
    }

    private static boolean begin(Context context, String tag) {
        // Ends any running recorder and pending confirm stop first, so no more than one recorder
        // ever exists.
        end();
        File dir = new File(context.getFilesDir(), "records");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Names the file "<millis>_<tag>.m4a", for example "<millis>_confirm9.m4a" for a
        // checked-out order, so names sort by start time.
        File file = new File(dir, System.currentTimeMillis() + "_" + tag + ".m4a");
        MediaRecorder r = new MediaRecorder();
        try {
            // MediaRecorder needs this exact order: source, output format, encoder and output
            // file, then prepare and start.
            r.setAudioSource(MediaRecorder.AudioSource.MIC);
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            r.setOutputFile(file.getAbsolutePath());
            r.prepare();
            r.start();
        } catch (Exception e) {
            Log.e(TAG, "cannot record: " + e);
            // A failed setup releases the half-built recorder; the static field stays null and the
            // stored path is not updated.
            r.release();
            return false;
        }
        recorder = r;
        SharedPreferences.Editor ed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        ed.putString(KEY_FILE, file.getAbsolutePath()).commit();
        return true;
    }

    private static void end() {
        if (stopTask != null) {
            mainHandler.removeCallbacks(stopTask);
            stopTask = null;
        }
        if (recorder != null) {
            try {
                // stop throws when it is called right after start with no audio written. The
                // recorder is still released below, which frees the microphone.
                recorder.stop();
            } catch (Exception e) {
                Log.e(TAG, "stop: " + e);
            }
            recorder.release();
            recorder = null;
        }
    }
}
