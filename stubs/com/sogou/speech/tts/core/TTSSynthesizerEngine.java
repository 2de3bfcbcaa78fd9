// Stand-in for the Sogou offline TTS engine (com.sogou.speech.tts): the native engine is not rebuilt; building an engine fails.
package com.sogou.speech.tts.core;

import android.content.Context;

public class TTSSynthesizerEngine {
    /** Loads the engine's native libraries, as the host decides. */
    public interface PreHeatHandler {
        boolean preHeat(String[] soNames);
    }

    /** Names of the native libraries the engine would need: none without the engine. */
    public static boolean preHeat(PreHeatHandler handler) {
        return handler != null && handler.preHeat(new String[0]);
    }

    private TTSSynthesizerEngine() { }

    public void init(Object target) { }
    public void synthesize(float speed, float volume, String text, Object target) { }
    public void destroy(Object target) { }

    public static class Builder {
        public Builder setContext(Context context) { return this; }
        public Builder setSpeed(float speed) { return this; }
        public Builder setVolume(float volume) { return this; }
        public Builder setTextfile(String path) { return this; }
        public Builder setAcousticfile(String path) { return this; }
        public Builder setTTSLanguage(String language) { return this; }
        public Builder setEngDictFile(String path) { return this; }
        public Builder setTTSServiceUrl(String url) { return this; }
        public Builder setSpliterLanguage(String language) { return this; }
        public Builder setSpliterModelFile(String path) { return this; }
        public Builder setTTSCallback(SynthesizerCallback callback) { return this; }

        public TTSSynthesizerEngine build() {
            throw new UnsupportedOperationException("sogou tts engine not available");
        }
    }
}
