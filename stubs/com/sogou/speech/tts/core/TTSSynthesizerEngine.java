// Stand-in for the Sogou offline TTS engine (com.sogou.speech.tts): the native engine is not rebuilt; it hands each text
// on to the platform's android.speech.tts.TextToSpeech, which writes its audio to a file, and passes that audio back
// through the callback. Statuses: 1 init succeeded, 2 init failed, 3 synthesis started, 4 finished, 5 failed.
package com.sogou.speech.tts.core;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

public class TTSSynthesizerEngine {
    /** Loads the engine's native libraries, as the host decides. */
    public interface PreHeatHandler {
        boolean preHeat(String[] soNames);
    }

    /** Names of the native libraries the engine would need: none, the platform speaks. */
    public static boolean preHeat(PreHeatHandler handler) {
        return handler != null && handler.preHeat(new String[0]);
    }

    private final Context context;
    private final SynthesizerCallback callback;
    private TextToSpeech tts;

    private TTSSynthesizerEngine(Context context, SynthesizerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /** Starts the platform engine; status 1 or 2 follows with this target. */
    public void init(Object target) {
        tts = new TextToSpeech(context, status ->
                callback.onStatusChanged(status == TextToSpeech.SUCCESS ? 1 : 2, null, target));
    }

    /** Speaks text into a file; its audio (a WAV file's samples) comes back through onSynthesize. */
    public void synthesize(float speed, float volume, String text, Object target) {
        TextToSpeech engine = tts;
        if (engine == null) {
            callback.onStatusChanged(5, null, target);
            return;
        }
        try {
            File out = File.createTempFile("tts", ".wav", context.getCacheDir());
            engine.setSpeechRate(speed);
            engine.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                }

                @Override
                public void onDone(String utteranceId) {
                    try {
                        byte[] audio = samplesOf(Files.readAllBytes(out.toPath()));
                        callback.onStatusChanged(3, null, target);
                        callback.onSynthesize(audio, 0, audio.length, target);
                        callback.onStatusChanged(4, null, target);
                    } catch (IOException e) {
                        callback.onStatusChanged(5, null, target);
                    } finally {
                        out.delete();
                    }
                }

                @Override
                public void onError(String utteranceId) {
                    out.delete();
                    callback.onStatusChanged(5, null, target);
                }
            });
            Bundle params = new Bundle();
            params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, Math.min(1f, volume));
            if (engine.synthesizeToFile(text, params, out, String.valueOf(target.hashCode())) != TextToSpeech.SUCCESS) {
                out.delete();
                callback.onStatusChanged(5, null, target);
            }
        } catch (IOException e) {
            callback.onStatusChanged(5, null, target);
        }
    }

    /** The samples of a WAV file (after its "data" chunk header); other bytes as they are. */
    static byte[] samplesOf(byte[] file) {
        if (file.length < 12 || file[0] != 'R' || file[1] != 'I' || file[2] != 'F' || file[3] != 'F') {
            return file;
        }
        for (int i = 12; i + 8 <= file.length; ) {
            int size = (file[i + 4] & 0xff) | (file[i + 5] & 0xff) << 8 | (file[i + 6] & 0xff) << 16 | (file[i + 7] & 0xff) << 24;
            if (file[i] == 'd' && file[i + 1] == 'a' && file[i + 2] == 't' && file[i + 3] == 'a') {
                return Arrays.copyOfRange(file, i + 8, (int) Math.min(file.length, i + 8L + (size & 0xffffffffL)));
            }
            i += 8 + size + (size & 1);
        }
        return new byte[0];
    }

    public void destroy(Object target) {
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
    }

    public static class Builder {
        private Context context;
        private SynthesizerCallback callback;

        public Builder setContext(Context context) { this.context = context; return this; }
        public Builder setSpeed(float speed) { return this; }
        public Builder setVolume(float volume) { return this; }
        public Builder setTextfile(String path) { return this; }
        public Builder setAcousticfile(String path) { return this; }
        public Builder setTTSLanguage(String language) { return this; }
        public Builder setEngDictFile(String path) { return this; }
        public Builder setTTSServiceUrl(String url) { return this; }
        public Builder setSpliterLanguage(String language) { return this; }
        public Builder setSpliterModelFile(String path) { return this; }
        public Builder setTTSCallback(SynthesizerCallback callback) { this.callback = callback; return this; }

        public TTSSynthesizerEngine build() {
            return new TTSSynthesizerEngine(context, callback);
        }
    }
}
