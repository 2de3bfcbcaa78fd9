package com.qq.reader.ad.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The properties of one ad position of a book's config, with the position's rules (the "rules"
 * object: one entry per rule name, such as "vip" for positions that a VIP reads free of).
 */
public class AdPositionConfig {
    private final long positionId;
    private final JsonObject properties;

    public AdPositionConfig(long positionId, JsonObject properties) {
        this.positionId = positionId;
        this.properties = properties;
    }

    public long getPositionId() {
        return positionId;
    }

    /** The position's rules; null when the position has none. */
    public Rules getRules() {
        if (properties == null || !properties.has("rules") || !properties.get("rules").isJsonObject()) {
            return null;
        }
        return new Rules(properties.getAsJsonObject("rules"));
    }

    public static class Rules {
        private final JsonObject rules;

        Rules(JsonObject rules) {
            this.rules = rules;
        }

        /** The rule of that name, null when the position has no such rule. */
        public JsonElement getRule(String name) {
            JsonElement rule = rules.get(name);
            return rule == null || rule.isJsonNull() ? null : rule;
        }
    }
}
