/*
 * Mutable holder of four nullable fields, each null until it is set.
 */
package com.xx.reader.homepage.listpage

import com.xx.reader.common.IgnoreProguard

class NewUserBean : IgnoreProguard(){
    var isNew : Int? = null
    var countDown : Long? = null
    var cbidList : List<Long>? = null
    var url : String? = null
}
