/*
 * Sign-in task data held by RootBean. All fields are nullable and null until set.
 */
package com.xx.reader.api.bean

import com.xx.reader.common.IgnoreProguard

class Task : IgnoreProguard() {
    //Status - 签到情况(-1,不签到，0,今天还没签到，1,今天已签到)。
    var status: Int? = null
    var readerTxt //阅读软件
            : String? = null
    var txt1 //签到状况
            : String? = null
    var txt2 //积分记录
            : String? = null
    var txt3: String? = null
    var qurl: String? = null
    var experience //可获得的最大经验值
            : Int? = null
    var achieve //当前已获得的经验值
            : Int? = null
    var score //书币或积分
            : Int? = null
    var type: Int? = null
    /**
     * Null rather than empty when not set, so check it before iterating.
     */
    var list: List<TaskBean>? = null
}
