/*
 * Holds a book id, possibly null, with its automatic-purchase flag.
 */
package com.ixlefen.baseutil.livedatabus

data class AutoBuyInfo(
    val bookId: String?,
    val isAuto: Boolean
)
