/*
 * A Gson deserializer that keeps a JSON object field as its raw JSON text; arrays, primitives and
 * JSON null all become null.
 */
package com.qq.reader.module.booksquare.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Jsonobject 类型 转成 string类型
 */
public class JsonObjectToStringDeserialize implements JsonDeserializer<String> {
    @Override
    public String deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null) {
            return null;
        }
        //仅对象类型转成字符串，其余返回null
        if (json.isJsonObject()) {
            // For example, {"a":1} becomes the string {"a":1}.
            return json.toString();
        } else {
            return null;
        }
    }
}
