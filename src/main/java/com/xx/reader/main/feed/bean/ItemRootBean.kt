/*
 * One entry of DataRootBean.dataList, pairing a style string with that item's ItemDataBean
 * content.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean

@Keep
class ItemRootBean : BaseBean() {
    var style: String? = null
    var data: ItemDataBean? = null
}
