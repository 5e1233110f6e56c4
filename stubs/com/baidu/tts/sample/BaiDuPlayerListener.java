/* Stand-in for the Baidu TTS sample's BaiDuPlayerListener: told when an utterance has been spoken. */
package com.baidu.tts.sample;

public interface BaiDuPlayerListener {

    void onCompletion(String utteranceId);
}
