/*
 * Carries the result of a month-ticket vote: a result message, a double-period flag held as an Int
 * rather than a Boolean, an optional Barrage, and author details. Every field is nullable, so
 * callers must handle missing values.
 */
package com.qq.reader.rewardvote.bean.vote

import com.qq.reader.rewardvote.bean.BaseRootBean

class VoteTicketData : BaseRootBean() {

    /**
     * 月票投票结果信息
     */
    var voteResultMsg: String? = null

    /**
     * 是否是双倍时段
     */
    var hasDouble: Int? = null

    /**
     * 分享弹幕信息
     */
    var barrage: Barrage? = null

    /**
     * 作者头像
     */
    var authorIcon: String? = null

    /**
     * 作者动态跳转地址
     */
    var dynamicUrl: String? = null

    var author: String? = null

    var mTicketMsg: String? = null

    var authorThanks: String? = null

    var thankType: Int? = null


}
