/*
 * Wrapper for a tag list, reached from ItemDataBean and ItemDrawerBean through their info field.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean
import com.xx.reader.main.bookstore.bean.Tag

@Keep
class Info : BaseBean() {
    var tag: List<Tag>? = null
}
