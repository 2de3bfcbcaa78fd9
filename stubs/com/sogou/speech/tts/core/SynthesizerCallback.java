// Stand-in for the Sogou offline TTS engine (com.sogou.speech.tts): its callback (see TTSSynthesizerEngine).
package com.sogou.speech.tts.core;

public interface SynthesizerCallback {
    void onSplit(String text, String[] sentences, Object target);
    void onStatusChanged(int status, Object info, Object target);
    void onSynthesize(byte[] pcm, int start, int length, Object target);
    void onRetry(Object target);
}
