/*
 * Turns any JSON value into its raw JSON text, so a field typed as String can hold a nested object
 * or array as serialized text instead of failing to parse.
 */
package com.xx.reader.common.bean;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.xx.reader.common.IgnoreProguard;

import java.lang.reflect.Type;

public class GSONToStringDeserialize extends IgnoreProguard implements JsonDeserializer<String> {
    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return json == null ? null : json.toString();
    }
}
