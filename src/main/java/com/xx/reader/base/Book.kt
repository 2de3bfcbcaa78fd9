package com.xx.reader.base

import com.xx.reader.common.IgnoreProguard

/**
 * A book as the server's comment and message entries carry it.
 */
open class Book : IgnoreProguard() {
    var cbid: Long = 0L
    var name: String? = null
}
