/*
 * Pairs one group's header info with its nullable list of column entries.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusivePageBookGroups  : IgnoreProguard(){
    var groupInfo : NewUserExclusivePageBookGroup? = null
    var columnInfos : MutableList<NewUserExclusiveColumnInfo>? = null
}
