/*
 * Holds the request URLs for the barrage, popup, heart, reward-pay, vote and ticket endpoints.
 * Each is built once, when the object is first accessed, from FlavorConfig or CommonConstant base
 * addresses, and is exposed through a getter.
 */
package com.qq.reader.rewardvote

import com.qq.reader.common.config.CommonConstant
import com.xx.reader.appconfig.FlavorConfig

/**
 * 与Server端相关的所有请求链接都放到这里统一管理
 */
object ServerUrl {

    /**
     * Read once at initialization, so later changes to FlavorConfig do not reach the URLs below.
     */
    private val BASE_URL = FlavorConfig.serverUrl
    private val HELP_CENTER_BASE_URL = FlavorConfig.oaH5Url + "helpCenter/"

    //弹幕
    private val BARRAGE_URL = "${BASE_URL}business/monthTicket/barrage?cbid="

    /**
     * The barrage and popup URLs end in cbid=, so callers append the cbid value directly.
     */
    private val POPUP_URL = "${BASE_URL}business/monthTicket/popup?cbid="

    private val HEART_POPUP_URL = "${BASE_URL}xxsy/book/role/heart/popup"

    private val HEART_URL="${BASE_URL}xxsy/book/role/heart"

    //角色弹幕
    private val ROLE_BARRAGE_URL = "${BASE_URL}business/monthTicket/role/barrage"

    /**
     * Help-center pages use the oaH5Url base plus helpCenter/, not BASE_URL.
     */
    private val HELP_CENTER_1045_URL = HELP_CENTER_BASE_URL + "detail?id=1045"

    private val HELP_CENTER_5060_URL = HELP_CENTER_BASE_URL + "detail?id=5060"

    private val HELP_CENTER_5064_URL = HELP_CENTER_BASE_URL + "detail?id=5064"

    //打赏
    private val REWARD_PAY_URL = "${BASE_URL}business/monthTicket/rewardPay?"

    //投票
    private val VOTE_URL = "${BASE_URL}business/monthTicket/vote?"

    /**
     * Unlike the others, this URL uses CommonConstant.Config.baseUrl; like the vote and reward-pay
     * URLs it ends in ?, so query pairs are appended as they are.
     */
    private val SEND_TICKET_URL = "${CommonConstant.Config.baseUrl}rticket/send?"

    fun getHelpCenter1045Url(): String{
        return HELP_CENTER_1045_URL
    }

    fun getBarrageUrl(): String {
        return BARRAGE_URL
    }

    fun getPopupUrl(): String {
        return POPUP_URL
    }

    fun getRoleBarrageUrl(): String {
        return ROLE_BARRAGE_URL
    }

    fun getHeartPopupUrl(): String {
        return HEART_POPUP_URL
    }

    fun getHeartUrl():String{
        return HEART_URL
    }

    fun getRewardPayUrl(): String {
        return REWARD_PAY_URL
    }

    fun getVoteUrl(): String {
        return VOTE_URL
    }

    fun getSendTicketUrl(): String {
        return SEND_TICKET_URL
    }
}
