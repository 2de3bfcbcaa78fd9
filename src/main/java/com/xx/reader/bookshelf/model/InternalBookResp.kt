/*
 * Wraps a code, message and book list; their defaults are 0, empty and null.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

data class InternalBookResp(val code: Int? = 0, val msg: String? = "", val data: List<InternalBook>? = null)
    : IgnoreProguard()
