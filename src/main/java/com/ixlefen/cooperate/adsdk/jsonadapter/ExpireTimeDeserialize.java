/*
 * Gson adapter for expiry fields that turns a number into an absolute time in milliseconds. Small
 * values are read as a relative number of seconds and larger ones as already absolute, while
 * serialization hands the value straight back to Gson.
 */
package com.ixlefen.cooperate.adsdk.jsonadapter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ExpireTimeDeserialize implements JsonDeserializer<Long>, JsonSerializer {

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // Delegates to the context, so the stored absolute millisecond value is written as a plain
        // number and is not turned back into relative seconds.
        return context.serialize(src);
    }

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            // With no element the expiry becomes the current moment, so isExpired turns true as
            // soon as the clock moves on.
            return System.currentTimeMillis();
        }
        // Threshold of 31,536,000 seconds, one year, which fits easily in an int.
        long second = 365 * 24 * 3600; //小于一年的秒数视为相对时间，其他则为真实时间
        if (json.getAsLong() < second) {//相对时间
            // Relative case: seconds become milliseconds added to now, e.g. 3600 gives now plus
            // 3,600,000 ms, one hour ahead.
            return System.currentTimeMillis() + json.getAsLong() * 1000;
        } else {
            // Values of at least 31,536,000 are returned unchanged as an epoch time in
            // milliseconds, the same scale isExpired compares against.
            return json.getAsLong();
        }
    }
}
