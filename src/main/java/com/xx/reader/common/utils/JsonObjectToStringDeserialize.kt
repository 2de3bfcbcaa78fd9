/*
 * A Gson deserializer for String fields that keeps a JSON object as its raw JSON text, so {"a":1}
 * becomes "{"a":1}"; strings, numbers, arrays and JSON null all yield null.
 */
package com.xx.reader.common.utils

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class JsonObjectToStringDeserialize : JsonDeserializer<String> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): String? {
        if (json == null) {
            return null
        }
        var valueStr: String? = null
        if (json.isJsonObject) {
            valueStr = json.toString()
        }
        return valueStr
    }
}
