@file:JvmName("JsonExt")

package com.ixlefen.baseutil.ext

/** Receiver forms of the [JsonUtilKt] helpers: `map.toJson()`, `rsp.getCode()`, ... */

fun Any?.toJson(): String = JsonUtilKt.toJson(this)

fun String?.getCode(): Int = JsonUtilKt.getCode(this)

fun String?.getMsg(): String? = JsonUtilKt.getMsg(this)

fun <T> String?.parseData(classOfT: Class<T>): T? = JsonUtilKt.parseData(this, classOfT)

fun <T> String?.jsonToObject(classOfT: Class<T>): T? = JsonUtilKt.jsonToObject(this, classOfT)
