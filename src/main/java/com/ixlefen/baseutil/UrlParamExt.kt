package com.ixlefen.baseutil

import com.qq.reader.common.utils.YWUrlUtil

/** Appends key=value (url-encoded) to this address with the right separator; a null value is left out. */
fun String.appendParam(key: String, value: Any?): String =
    YWUrlUtil.from(this).addParam(key, value?.toString()).toString()

@JvmName("appendParamTo")
fun appendParam(url: String, key: String, value: Any?): String = url.appendParam(key, value)
