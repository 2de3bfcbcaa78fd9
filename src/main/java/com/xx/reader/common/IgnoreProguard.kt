package com.xx.reader.common

/**
 * 防止混淆
 */
open class IgnoreProguard
