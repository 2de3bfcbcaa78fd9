/*
 * Wraps one shared Gson instance in static helpers for Java callers. toJson serializes any value,
 * while toList and toObject parse and, on any exception, log it and return null. toDataObject
 * first reads the input with org.json and then parses only its "data" field with Gson.
 */
package com.ixlefen.baseutil

import android.util.Log
import com.google.gson.Gson
import org.json.JSONException
import org.json.JSONObject
import java.lang.reflect.Type

class JsonUtilKt private constructor() {

    companion object {
        private val gson = Gson()

        @JvmStatic
        fun toJson(obj: Any?): String {
            return gson.toJson(obj)
        }

        @JvmStatic
        fun <T> toList(json: String?, type: Type): List<T>? {
            return try {
                gson.fromJson(json, type)
            } catch (ex: Exception) {
                Log.d("JsonUtilKt", "toObject: error ${ex.message}")
                return null
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun <T> toDataObject(json: String?, classOfT: Class<T>): T? {
            if (!json.isNullOrEmpty()) {
                // A malformed input throws JSONException here, outside the try, so the exception
                // reaches the caller; a missing data field yields an empty string.
                val dataString = JSONObject(json).optString("data")
                Log.i("JsonUtilKt", "dataString = $dataString")
                return try {
                    gson.fromJson(dataString, classOfT)
                } catch (ex: Exception) {
                    Log.d("JsonUtilKt", "toObject: error ${ex.message}")
                    return null
                }
            }
            return null
        }

        @JvmStatic
        fun <T> toObject(json: String?, classOfT: Class<T>): T? {
            return try {
                gson.fromJson(json, classOfT)
            } catch (ex: Exception) {
                Log.d("JsonUtilKt", "toObject: error ${ex.message}")
                return null
            }
        }
    }
}
