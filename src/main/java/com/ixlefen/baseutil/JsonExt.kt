package com.ixlefen.baseutil

/** This object as JSON, through the shared Gson of JsonUtilKt. */
fun Any?.toJson2(): String = JsonUtilKt.toJson(this)

/** Parses this JSON string into a T; null when it is not valid JSON for T. */
inline fun <reified T> String?.toObject(): T? = JsonUtilKt.toObject(this, T::class.java)
