package com.xx.reader.main.usercenter.decorate.avatardress.bean

import com.xx.reader.common.IgnoreProguard

class AvatarDressListData : IgnoreProguard() {

    /**
     * Paging fields are nullable, so a null hasNext does not mean false.
     */
    var hasNext : Boolean? = null
    var items : List<AvatarDressListItem>? = null
    var pageNum : Int? = null
    var pageSize : Int? = null
    var total : Int? = null
    var totalPage : Int? = null
    var user : AvatarDressListUser? = null

}
