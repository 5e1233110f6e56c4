/* Stand-in for the iFlytek TTS wrapper's XunfeiPlayerListener: told when a text has been spoken. */
package com.iflytek.tts.TtsService;

public interface XunfeiPlayerListener {

    void onCompletion();
}
