/*
 * Static helpers around one shared Gson instance that turn objects into JSON and parse JSON text
 * into typed objects or lists. Each parsing helper catches any exception, logs it and returns null
 * instead of throwing. toDataObject first reads the text as a JSON object and deserializes only
 * its "data" field.
 */
package com.xx.reader.utils

import android.util.Log
import com.google.gson.Gson
import com.tencent.rmonitor.common.logger.Logger
import java.lang.reflect.Type
import org.json.JSONObject

class JsonUtilKt private constructor() {
    companion object {

        private val gson = Gson()

        @JvmStatic
        fun toJson3(obj: Any?): String {
            // Gson writes a null obj as the text "null".
            return gson.toJson(obj)
        }

        @JvmStatic
        fun <T> toObjectSafe(json: String?, classOfT: Class<T>): T? {
            val obj: T? = try {
                gson.fromJson(json, classOfT)
            } catch (e: Exception) {
                Log.d("JsonUtilKt", "toObject: error ${e.message}")
                null
            }
            return obj
        }

        @JvmStatic
        fun <T> toList(json: String?, type: Type): List<T>? {
            val obj: List<T>? = try {
                gson.fromJson(json, type)
            } catch (e: Exception) {
                Log.d("JsonUtilKt", "toObject: error ${e.message}")
                // Returns straight from the function on failure, which gives the same null as the
                // assignment form in the other helpers.
                return null
            }
            return obj
        }

        @JvmStatic
        fun <T> toDataObject(response: String?, c: Class<T>): T? {
            // Null or empty input returns null before JSONObject is built.
            if (response.isNullOrEmpty()) {
                return null
            }
            // The JSON parse and the Gson step below are each inside a try.
            val json = try { JSONObject(response!!) } catch (e: Exception) { return null }
            val value = json.optString("data")
            Logger.i("JsonUtilKt", "dataString = $value")
            val obj: T? = try {
                gson.fromJson(value, c)
            } catch (e: Exception) {
                Log.d("JsonUtilKt", "toObject: error ${e.message}")
                null
            }
            return obj
        }
    }
}
