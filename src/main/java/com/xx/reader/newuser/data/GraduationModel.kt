package com.xx.reader.newuser.data

/**
 * All three values start null until they are set.
 */
class GraduationModel {
    var totalDays: Int? = null//总减免的天数
    var rewardAmount: Int? = null//总金额
    var progress: Int? = null//连续签到的天数
}
