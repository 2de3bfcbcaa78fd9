package com.xx.reader.main.usercenter.decorate.readbackground.bean

import java.io.Serializable

/**
 * Non-null defaults keep the list and paging values usable when keys are absent.
 */
class XXReadBackgroundDataBean: Serializable {
    var pageNum : Int = 0
    var pageSize : Int = 0
    var total : Int = 0
    var hasNext:Boolean? = false
    var items:ArrayList<BackDress> = ArrayList()
}
