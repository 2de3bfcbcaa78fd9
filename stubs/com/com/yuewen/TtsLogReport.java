// Stand-in for the maker's TTS event report (com.com.yuewen), written from its callers: the report service is not
// rebuilt; events are written to android.util.Log when reporting is enabled.
package com.com.yuewen;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TtsLogReport {
    private static final String TAG = "TtsLogReport";
    private static final TtsLogReport sInstance = new TtsLogReport();
    private volatile boolean enabled;

    public static TtsLogReport getInstance() { return sInstance; }

    public static Builder paramsBuilder() { return new Builder(); }
    public static Builder newParams() { return new Builder(); }
    public static Builder extraBuilder() { return new Builder(); }
    public static Builder newExtra() { return new Builder(); }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
    public boolean isEnable() { return enabled; }

    public void report(String event, Object msg, long cost, Map<String, String> params, boolean success) { log(event, msg, cost, params, success); }
    public void report(String event, Object msg, long cost, Map<String, String> params, boolean success, int sampleRate) { log(event, msg, cost, params, success); }
    public void reportEvent(String event, Object msg, long cost, Map<String, String> params, boolean success) { log(event, msg, cost, params, success); }
    public void reportEvent(String event, Object msg, long cost, Map<String, String> params, boolean success, int sampleRate) { log(event, msg, cost, params, success); }
    public void reportCostEvent(String event, Object msg, long cost, Map<String, String> params, boolean success, int sampleRate) { log(event, msg, cost, params, success); }
    public void reportWithRate(String event, Object msg, long cost, Map<String, String> params, boolean success, int sampleRate) { log(event, msg, cost, params, success); }
    public void reportError(String event, Object msg) { log(event, msg, 0, null, false); }
    public void reportFailure(String event, Object msg) { log(event, msg, 0, null, false); }

    private void log(String event, Object msg, long cost, Map<String, String> params, boolean success) {
        if (!enabled) return;
        Log.i(TAG, event + " success=" + success + " cost=" + cost + " msg=" + msg + " params=" + params);
    }

    public static class Builder {
        private final Map<String, String> map = new HashMap<>();

        private Builder put(String key, Object value) { map.put(key, String.valueOf(value)); return this; }

        public Builder setScene(Object scene) { return put("scene", scene); }
        public Builder withSessionId(Object sessionId) { return put("sessionId", sessionId); }
        public Builder setVoiceType(Object voiceType) { return put("voiceType", voiceType); }
        public Builder voiceType(Object voiceType) { return put("voiceType", voiceType); }
        public Builder sentence(Object sentence) { return put("sentence", sentence); }
        public Builder voiceRequest(Object voiceRequest) { return put("voiceRequest", voiceRequest); }
        public Map<String, String> build() { return map; }
    }
}
