/*
 * Describes one button and its dialog; btype selects the kind, and the nested Type constants give
 * its values.
 */
package com.qq.reader.rewardvote.bean.bottom

/**
 * 打赏、应援、推荐弹窗
 */
class RewardDialogInfo {
    val dynamicUrl: String? = null
    //类型：1是打赏，2是应援，3是推荐票
    val btype: Int? = null
    val isShowMonthTab: Int? = null
    val bgImgUrl: String? = null
    val imgurl: String? = null
    val activityContent: String? = null
    val buttonTxt: String? = null
    val bigMoney: Int? = null
    val unit: String? = null
    val bottomTxt: String? = null
    val qurl: String? = null
    val id: Long? = null
    val leftRTicket: Int? = null
    val money: Long? = null
    val enable: Int? = null
    private val giveMonthTicket: Int? = null
    val worldMsgInfo: WorldMsgInfo? = null
    /**
     * Defaults to 0, but stays nullable, so deserialized null can still replace it.
     */
    val popularityValue: Int? = 0
    val isHasCF: Int? = null
    /**
     * The only var here, so callers can set it after deserialization.
     */
    var roleId: String? = null

    /**
     * Constants 1, 2 and 3 match the btype comment; SOURCE retention means the annotation is
     * dropped at compile time and only the constants remain.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class Type {
        companion object {
            const val REWARD_BUTTON = 1
            const val CHEER_BUTTON = 2
            const val RECOMMEND_BUTTON = 3
        }
    }
}
