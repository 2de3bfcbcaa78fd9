@file:JvmName("JsonFuncs")

package com.ixlefen.baseutil.ext

/** Plain forms of the [JsonUtilKt] helpers: `getCode(rsp)`, `parseData(rsp, X::class.java)`, ... */

fun getCode(rspJson: String?): Int = JsonUtilKt.getCode(rspJson)

fun getMsg(rspJson: String?): String? = JsonUtilKt.getMsg(rspJson)

fun <T> parseData(jsonStr: String?, classOfT: Class<T>): T? = JsonUtilKt.parseData(jsonStr, classOfT)

fun <T> jsonToObject(json: String?, classOfT: Class<T>): T? = JsonUtilKt.jsonToObject(json, classOfT)
