package com.xx.reader.newuser.data

/**
 * All three values start null, so each getter returns null until its matching setter has run.
 */
class GraduationModel {
    private var totalDays: Int? = null//总减免的天数
    private var rewardAmount: Int? = null//总金额
    private var progress: Int? = null//连续签到的天数

    fun getProgress(): Int? {
        return progress
    }

    fun getTotalDays(): Int? {
        return totalDays
    }

    fun getRewardAmount(): Int? {
        return rewardAmount
    }

    fun setProgress(value: Int?) {
        progress = value
    }

    fun setTotalDays(value: Int?) {
        totalDays = value
    }

    fun setRewardAmount(value: Int?) {
        rewardAmount = value
    }

}
