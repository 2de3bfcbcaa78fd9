/*
 * Reads the code, msg and data fields of a server JSON response with org.json, and converts
 * objects to and from JSON with one shared Gson. Parse errors are caught, and the caller gets -1
 * or null.
 */
package com.ixlefen.baseutil.ext

import android.util.Log

import com.google.gson.Gson

import org.json.JSONObject

/**
 * 一个专门处理服务器返回的json工具类。
 */
object JsonUtilKt{
    /**
     * One Gson instance is shared by toJson, parseData and jsonToObject.
     */
    private val gson = Gson()

    /**
     * 方法名：getCode
     * 方法描述：解析服务器返回的code字段
     * code 0是成功，非0是失败。
     */
    @JvmStatic
     fun getCode(rspJson: String?): Int {
        // Returns -1 for null or empty input, for text that is not a JSON object, and when code is
        // missing.
        return try {
            if (rspJson.isNullOrEmpty()) {
                -1
            } else JSONObject(rspJson).optInt("code", -1)
        } catch (e: Exception) {
            -1
        }
    }
    /**
     * 方法名：getMsg
     * 方法描述：解析服务器返回的msg字段
     */
    @JvmStatic
     fun getMsg(rspJson: String?): String? {
        // optString returns an empty string when msg is absent. Null comes only from null or empty
        // input or a parse failure.
        return try {
            if (rspJson.isNullOrEmpty()) {
                null
            } else JSONObject(rspJson).optString("msg")
        } catch (e: Exception) {
            null
        }
    }
    /**
     * 方法名：toJson
     * 方法描述：将对象转化成json字符串。
     *
     * @param obj 目标对象
     * @return 返回json格式的字符串
     */
    @JvmStatic
     fun toJson(obj: Any?): String {
        return gson.toJson(obj)
    }

    /**
     * 方法名：parseData
     * 方法描述：code为0时，将json字符串中的data字段，根据目标类型，转换成对应的类型
     *
     * @param jsonStr   json格式的字符串
     */
    @JvmStatic
    fun <T> parseData(jsonStr: String?, classOfT: Class<T>): T? {
        try {
            if (!jsonStr.isNullOrEmpty()) {
                val jsonObject = JSONObject(jsonStr)
                // Only code 0 leads to reading data, so any failure code gives null even when a
                // data field exists.
                if (jsonObject.optInt("code", -1) == 0) {
                    // optString turns an object-valued data field into its JSON text, which Gson
                    // then maps onto classOfT.
                    val dataStr = jsonObject.optString("data")
                    return gson.fromJson(dataStr, classOfT)
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged with a warning and swallowed, and the method falls through to
            // return null.
            Log.w("JsonUtilKt", "parseData: error " + e.message)
        }
        return null
    }
    /**
     * 方法名：jsonToObject
     * 方法描述：将json字符串，转化成没有数据节点的对象。
     *
     * @param json json字符串
     * @param classOfT  目标对象的类型。
     * @param <T>  泛型，用于返回具体类型，不用强转。
     * @return 返回一个T类型对象
     */
    @JvmStatic
    fun <T> jsonToObject(json: String?, classOfT: Class<T>): T? {
        try {
            // Parses the whole string, not a data field, so no code check is applied here.
            return gson.fromJson(json, classOfT)
        } catch (e: java.lang.Exception) {
            Log.w("JsonUtilKt", "toObject: error " + e.message)
        }
        return null
    }
}
