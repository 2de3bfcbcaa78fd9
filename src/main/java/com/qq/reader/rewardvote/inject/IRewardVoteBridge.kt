/*
 * Declares the host-reader services that the reward and vote code reaches through
 * RewardVoteRuntime.bridge. These cover typefaces, payment, login, messages, dialogs and finish
 * notifications.
 */
package com.qq.reader.rewardvote.inject

import android.app.Activity
import android.graphics.Typeface
import com.qq.reader.activity.ReaderBaseActivity

/**
 * 这个接口是阅读器中的功能集合，这里面的方法是有需求使用阅读器更底层的方法
 */
interface IRewardVoteBridge {

    fun loadTypeface(fileName: String, isBold: Boolean): Typeface?
    fun startPay(activity: ReaderBaseActivity, userCount: Long, bridge: IRVPayCallBack)
    fun requestLogin(activity: Activity, onLoginSuccess: () -> Unit)
    fun showMessage(message: String)
    fun showDialog(activity: Activity, message: String)
    fun isRewardEnabled(): Boolean
    fun isLoggedIn(): Boolean

    /**
     * onFail defaults to false, so callers may pass only the RewardFinishParam.
     */
    fun finishReward(onSuccess: RewardFinishParam, onFail: Boolean = false)

    fun finishVoteTicket(onSuccess: VoteTicketFinishParam)

    fun dismissVoteTicket(onSuccess: VoteTicketFinishParam)


}
