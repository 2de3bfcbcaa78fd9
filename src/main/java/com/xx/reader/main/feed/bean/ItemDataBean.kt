/*
 * Content of one feed item, and also the whole data section of XXFeedInfoStreamResponseBean.
 * Books, drawers, tags and ads can all be present together, and every field is nullable.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean
import com.xx.reader.main.bookstore.bean.AdItem

@Keep
class ItemDataBean : BaseBean() {
    var bookList: List<BookBean>? = null
    var drawerList: List<ItemDrawerBean>? = null
    var info: Info? = null
    var title: String? = null
    var topDesc: String? = null
    var backgroundImage: String? = null
    var titleImage: String? = null
    /**
     * This position is a plain mapped field, unlike BookBean's, which is derived from stat_params.
     */
    var position: Long? = null
    var qurl: String? = null
    var adList: List<AdItem>? = null
}
