/* Stand-in for the Baidu TTS sample's BaiDuPlayer. No speech engine runs: it keeps each text it
   is asked to speak, and when the time the text takes to say has passed (SPEECH_MS_PER_CHAR a
   character) it reports completion on the main thread to the listener given with it. A new text
   cuts off the one being spoken, whose listener is then not told; stop does the same. */
package com.baidu.tts.sample;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BaiDuPlayer {

    private static final long SPEECH_MS_PER_CHAR = 250;

    private static BaiDuPlayer instance;
    private static Context appContext;

    public boolean mIsPlaying;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> spoken = new ArrayList<String>();
    private int utterances;

    private BaiDuPlayer() {
    }

    public static synchronized BaiDuPlayer getIntance() {
        if (instance == null) {
            instance = new BaiDuPlayer();
        }
        return instance;
    }

    public static void prepare(Context context) {
        appContext = context.getApplicationContext();
        getIntance();
    }

    public void play(String text) {
        play(text, null);
    }

    public void playNav(String text) {
        play(text, null);
    }

    public synchronized void play(String text, final BaiDuPlayerListener listener) {
        handler.removeCallbacksAndMessages(null);
        spoken.add(text);
        final int utterance = ++utterances;
        mIsPlaying = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (BaiDuPlayer.this) {
                    if (utterance != utterances) {
                        return;
                    }
                    mIsPlaying = false;
                }
                if (listener != null) {
                    listener.onCompletion(String.valueOf(utterance));
                }
            }
        }, SPEECH_MS_PER_CHAR * (text == null ? 0 : text.length()));
    }

    /** The texts the app asked to be spoken, oldest first. */
    public synchronized List<String> spokenTexts() {
        return new ArrayList<String>(spoken);
    }

    public synchronized void stop() {
        handler.removeCallbacksAndMessages(null);
        utterances++;
        mIsPlaying = false;
    }

    public void stopBaidu() {
        stop();
    }
}
