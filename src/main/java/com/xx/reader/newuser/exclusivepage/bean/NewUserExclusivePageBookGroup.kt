/*
 * Id, name and intro of one book group, each of them nullable.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.xx.reader.common.IgnoreProguard

class NewUserExclusivePageBookGroup : IgnoreProguard(){
    var gId : Int? = null
    var gName : String? = null
    var gIntro : String? = null
}
