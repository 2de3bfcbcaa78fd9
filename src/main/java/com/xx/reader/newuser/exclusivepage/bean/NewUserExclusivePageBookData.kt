/*
 * Book section of the page, joining ad info, the exchange block and grouped columns, each of them
 * nullable.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusivePageBookData : IgnoreProguard(){
    var adInfo : NewUserExclusivePageBookAdInfo? = null
    var exchange : NewUserExclusiveExchange? = null
    var columnGroups : NewUserExclusivePageBookGroups? = null
}
