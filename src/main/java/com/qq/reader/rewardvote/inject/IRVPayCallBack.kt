/*
 * Receives the outcome of startPay in IRewardVoteBridge: success, failure or cancellation.
 */
package com.qq.reader.rewardvote.inject

interface IRVPayCallBack {

    /**
     * 购买打赏心动值成功
     */
    fun onPaySuccess()

    /**
     * 购买打赏心动值失败
     */
    fun onPayFailed()

    /**
     * 购买打赏心动值取消
     */
    fun onPayCancelled()


}
