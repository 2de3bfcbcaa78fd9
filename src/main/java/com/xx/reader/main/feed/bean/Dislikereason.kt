/*
 * One dislike choice from BookBean.dislikereason, giving its name, id and toast text; each field
 * stays null when absent.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean

@Keep
class Dislikereason : BaseBean() {
    var reason_name: String? = null
    var reason_id: Int? = null
    var toast: String? = null
}
