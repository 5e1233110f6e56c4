/* Stand-in for the iFlytek TTS wrapper's XunfeiPlayer. No speech engine runs: it keeps each text
   it is asked to speak, and when the time the text takes to say has passed (SPEECH_MS_PER_CHAR a
   character) it reports completion on the main thread to the listener given with it. A new text
   cuts off the one being spoken, whose listener is then not told; stop does the same. */
package com.iflytek.tts.TtsService;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class XunfeiPlayer {

    private static final long SPEECH_MS_PER_CHAR = 250;

    private static XunfeiPlayer instance;
    private static Context appContext;
    private static int voiceResource;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> spoken = new ArrayList<String>();
    private int utterances;

    private XunfeiPlayer() {
    }

    public static synchronized XunfeiPlayer getIntance() {
        if (instance == null) {
            instance = new XunfeiPlayer();
        }
        return instance;
    }

    public static void prepare(Context context, int rawResId) {
        appContext = context.getApplicationContext();
        voiceResource = rawResId;
        getIntance();
    }

    public synchronized void play(String text, final XunfeiPlayerListener listener) {
        handler.removeCallbacksAndMessages(null);
        spoken.add(text);
        final int utterance = ++utterances;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (XunfeiPlayer.this) {
                    if (utterance != utterances) {
                        return;
                    }
                }
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        }, SPEECH_MS_PER_CHAR * (text == null ? 0 : text.length()));
    }

    public synchronized void stop() {
        handler.removeCallbacksAndMessages(null);
        utterances++;
    }
}
