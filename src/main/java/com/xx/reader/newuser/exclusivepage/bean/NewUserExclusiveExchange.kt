/*
 * Groups the exchangeable book list with two image URLs, one light and one black.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusiveExchange : IgnoreProguard() {
    var bookList: MutableList<NewUserExclusiveArbitraryBook>? = null
    var lightImgUrl: String? = null
    var blackImgUrl: String? = null
}
