/*
 * Groups a column's ids, names, intro and image URLs with its NewUserExclusiveBook list; every
 * property is nullable, so an absent list stays null rather than empty.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusiveColumnInfo : IgnoreProguard() {
    var bookList: List<NewUserExclusiveBook>? = null
    var cId: Int? = null
    var cIntro: String? = null
    var cName: String? = null
    var groupId: Int? = null
    var groupName: String? = null
    var iconUrl: String? = null
    var bgUrl: String? = null
    var bgDarkUrl: String? = null
    var unit: String? = null
}
