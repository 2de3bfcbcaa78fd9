/*
 * Immutable bundle of book id, book name, current page info and page callback; every field
 * defaults to null, and context stays private.
 */
package com.ixlefen.reader.framework.view.pageflip.scrollpage

import android.content.Context
import com.ixlefen.reader.framework.contract.IPageCallback
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

data class ContentConfig(
    private val context: Context? = null,
    val bookId: String? = null,
    val bookName: String? = null,
    val curPageInfo: ReadPageInfo<*>? = null,
    val callBack: IPageCallback? = null
)
