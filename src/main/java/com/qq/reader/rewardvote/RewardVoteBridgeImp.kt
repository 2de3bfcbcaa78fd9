/*
 * Implements IRewardVoteBridge by handing each request to host-app services: PAG downloads,
 * dark-mode and login checks, toasts, URL routing, the payment flow, typeface lookup and the
 * younger-mode gate. finishReward is the main flow. On success it can show a success dialog whose
 * dismissal first notifies the caller and then schedules a locally built world-news item. It also
 * posts a completion flag on the LiveDataBus for every success. startPay adapts the host
 * IPayCallBack to IRVPayCallBack and records a stat event.
 */
package com.qq.reader.rewardvote

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Typeface

import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.pag.PagDownloadParam
import com.qq.reader.common.pag.PagDownloadUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.rewardvote.inject.DialogDismissParam
import com.qq.reader.rewardvote.inject.IRVPayCallBack
import com.qq.reader.rewardvote.inject.IRewardVoteBridge
import com.qq.reader.rewardvote.inject.RewardFinishParam
import com.qq.reader.rewardvote.inject.VoteTicketFinishParam
import com.qq.reader.utils.YoungerModeUtil
import com.qq.reader.view.OnNightModeDialogDismissListener
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.YoungerModeTipDialog
import com.qq.reader.view.votedialogfragment.RewardVoteSuccessDialog
import com.xx.pay.common.PayTransferInfo
import com.xx.pay.payinject.IPayCallBack
import com.xx.reader.MainBridge
import com.xx.reader.worldnews.WorldNewsCloudEntity
import com.xx.reader.worldnews.WorldNewsManager
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.task.ordinal.ReaderShortTask
import com.ixlefen.component.task.ReaderTaskHandler

class RewardVoteBridgeImp : IRewardVoteBridge {
    /**
     * Does not display text: the url is passed to PagDownloadUtil for download.
     */
    override fun showMessage(url: String) {
        PagDownloadUtil.download(PagDownloadParam(url))
    }

    /**
     * Returns the dark-mode state as this flag, so its value follows the app theme.
     */
    override fun isRewardEnabled(): Boolean {
        return NightModeUtil.isDarkMode()
    }

    override fun isLoggedIn(): Boolean {
        return LoginManager.isLogin()
    }

    override fun finishVoteTicket(p: VoteTicketFinishParam) {
        // A null content shows an empty toast, with duration 0.
        ReaderToast.makeTextWithMessage(Init.context, p.content ?: "", 0).show()
    }

    override fun dismissVoteTicket(p: VoteTicketFinishParam) {
    }

    override fun showDialog(activity: Activity, url: String) {
        URLCenter.excuteURL(activity, url)
    }

    /**
     * Each host pay result goes to the matching IRVPayCallBack method, and all of its detail
     * arguments are dropped.
     */
    override fun startPay(activity: ReaderBaseActivity, origin: Long, callback: IRVPayCallBack) {
        MainBridge.jumpToPay(activity, PayTransferInfo("cz006", origin),
                object : IPayCallBack {
                    override fun onPaySuccess(i: Int, s: String?, v: Float, l: Long, i1: Int, s1: String?) {
                        callback.onPaySuccess()
                    }

                    override fun onPayFailed(i: Int, s: String?, v: Float, l: Long, i1: Int, s1: String?) {
                        callback.onPayFailed()
                    }

                    override fun onPayCancel() {
                        callback.onPayCancelled()
                    }

                })

        // The stat is sent right after the pay page is requested, before any result, with origin
        // as text and type fixed to 2.
        val map = HashMap<String, String>()
        map["origin"] = "$origin"
        map["type"] = "2"
        RDM.stat("event_C244", map, Init.context)
    }

    /**
     * Does not log in by itself: outside younger mode the listener runs at once; in younger mode a
     * tip dialog is shown, and the listener runs only if the dialog reports code 0.
     */
    override fun requestLogin(activity: Activity, listener: () -> Unit) {
        if (!YoungerModeUtil.isYoungerModeOn()) {
            listener()
        } else {
            val youngerModeTipDialog = YoungerModeTipDialog(activity, { code ->
                if (code == 0) {
                    listener.invoke()
                }
            })
            youngerModeTipDialog.setModeState("tip_mode_close")
            youngerModeTipDialog.setContentText("为呵护青少年健康成长，该模式下无法使用送礼物功能。")
            youngerModeTipDialog.show()
        }

    }

    override fun loadTypeface(fondId: String, bold: Boolean): Typeface? {
        return Utility.getTypefaceById(fondId, bold)
    }

    /**
     * Branches three ways on rewardCode: 0 is success, -1109313 shows the forbidden-vote toast,
     * and any other code shows a generic error toast; z only controls whether the success dialog
     * appears.
     */
    override fun finishReward(p: RewardFinishParam, z: Boolean) {
        if (0 == p.rewardCode) {
            if (z) {
                val param = RewardVoteSuccessDialog.Param(
                        p.dialog, p.resMsg1, p.resMsg2,
                        p.authorName, p.bid, p.drawable,
                        p.animationUrl, p.bigMoney, p.firstRewardRole, p.giftRoleID
                )

                val dialog = RewardVoteSuccessDialog(param)
                dialog.setOnDismissListener(object : OnNightModeDialogDismissListener() {
                    override fun getNightModeUtil(): NightModeUtil {
                        return dialog.nightModeUtil
                    }

                    // Runs in this order on dismissal: the base night-mode handling, then the
                    // caller's dismissListener, then the fake world-news dispatch.
                    override fun onDismiss(di: DialogInterface?) {
                        super.onDismiss(di)
                        p.dismissListener?.invoke(DialogDismissParam())
                        dispatchFakeWorldNews(p)
                    }
                })
                dialog.show()
            }
            // Posted for every successful reward, even when no dialog was shown.
            LiveDataBus.getInstance().with("xx_gift_reward_done").postValue(true)
        } else if ((-1109313 == p.rewardCode)) {
            ReaderToast.makeText(p.dialog, com.xx.reader.R.string.vote_toast_forbidden, 0).show()
        } else {
            ReaderToast.makeTextWithMessage(p.dialog, "打赏出错", 0).show()
        }
    }

    /**
     * Does nothing when worldMsgType is null. Otherwise builds a WorldNewsCloudEntity from the
     * current login user and the reward fields, passing imageUrl to both User and Gift, and queues
     * it as a short task with a delay argument of 1_000.
     */
    private fun dispatchFakeWorldNews(p: RewardFinishParam) {
        if (p.worldMsgType == null) {
            return
        }

        val worldNews = WorldNewsCloudEntity()
        worldNews.id = p.uuid
        val user = LoginManager.getLoginUser()
        worldNews.user = WorldNewsCloudEntity.User(user.nickname, user.displayName, p.imageUrl)
        worldNews.book = WorldNewsCloudEntity.Book(p.bid, p.bookName, p.authorName)
        worldNews.gift = WorldNewsCloudEntity.Gift(p.rewardInfoBtnTxt, 0, p.imageUrl, p.animationUrl)
        // p.worldMsgType belongs to another object, so no smart cast applies; the early return
        // above has already excluded null.
        worldNews.type = p.worldMsgType!!

        ReaderTaskHandler.getInstance().addTask(object : ReaderShortTask() {
            override fun run() {
                super.run()
                // Runs later on the task handler: shows the entity with p.dialog as context, then
                // tags the manager with the book's bid.
                WorldNewsManager.displayFakeNews(p.dialog, worldNews)
                WorldNewsManager.setTag(p.bid)
            }

            override fun getTaskName(): String {
                return "delayed_fake_world_news"
            }
        }, 1_000)
    }
}
