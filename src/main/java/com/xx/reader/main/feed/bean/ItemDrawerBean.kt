/*
 * Drawer nested in ItemDataBean.drawerList with its own books, tags, ads, title and link. Unlike
 * ItemDataBean, it has a cid and no images or nested drawers.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean
import com.xx.reader.main.bookstore.bean.AdItem

@Keep
class ItemDrawerBean : BaseBean() {
    var bookList: List<BookBean>? = null
    var info: Info? = null
    var topDesc: String? = null
    var qurl: String? = null
    var cid: Long? = null
    var title: String? = null
    var adList: List<AdItem>? = null
}
