/*
 * Serializable sign-in result in which every field is nullable and null by default.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class SignInInfo : Serializable {
    var text //签到成功标题
            : String? = null
    var qurl: String? = null
    var readTime //短期内连续访问几天
            : Int? = null
    var earnPoints //可以赚到的积分
            : String? = null
    var statusText //签到成功内容描述
            : String? = null
    /**
     * Null until set, so callers must handle a missing status as well as 0 and 1.
     */
    var status //签到返回状态 0开始签到，1 今日已签
            : Int? = null
}
