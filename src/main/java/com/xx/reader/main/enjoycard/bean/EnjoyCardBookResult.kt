/*
 * Wraps a CardRootBean payload under data, which stays null until set.
 */
package com.xx.reader.main.enjoycard.bean

import com.xx.reader.common.IgnoreProguard
import com.xx.reader.main.bookstore.bean.CardRootBean

class EnjoyCardBookResult : IgnoreProguard() {
    var data: CardRootBean? = null

}
