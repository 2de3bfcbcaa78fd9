// Stand-in for Tencent Beacon (event reporting, com.tencent.beacon): not rebuilt.
package com.tencent.beacon.event.open;

import java.util.HashMap;
import java.util.Map;

public class BeaconEvent {
    private String appKey;
    private String code;
    private boolean isSucceed = true;
    private EventType type = EventType.NORMAL;
    private Map<String, String> params = new HashMap<>();

    public static Builder builder() { return new Builder(); }

    public static class Builder {
        private final BeaconEvent event = new BeaconEvent();

        public Builder withAppKey(String appKey) { event.appKey = appKey; return this; }
        public Builder withCode(String code) { event.code = code; return this; }
        public Builder withIsSucceed(boolean isSucceed) { event.isSucceed = isSucceed; return this; }
        public Builder withType(EventType type) { event.type = type; return this; }
        public Builder withParams(Map<String, String> params) { if (params != null) event.params = params; return this; }
        public BeaconEvent build() { return event; }
    }
}
