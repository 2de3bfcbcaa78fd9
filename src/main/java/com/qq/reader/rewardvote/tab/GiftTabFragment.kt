/*
 * Builds the gift tab of the reward/vote dialog from a BottomInfoResponse and keeps its bottom
 * action bar in step with the chosen item. generateDialogContainerModel turns the response's
 * reward list into a grid model and accepts exactly six entries. handleSuccessDialogInfo wires the
 * help links and picks a starting item through getSelectedRewardIndex. Recommend-ticket items get
 * a vote button that runs doVoteRecommendTicket, with isVotingRecommendTicket blocking overlapping
 * sends. Other items pass through checkCheerLogin and then open their qurl behind requestLogin.
 * isFromLogin carries state across a login round trip, so the next selectCheerItem opens the
 * item's link once on its own.
 */
package com.qq.reader.rewardvote.tab

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.rewardvote.R
import com.qq.reader.rewardvote.RVLogger
import com.qq.reader.rewardvote.RVUtil
import com.qq.reader.rewardvote.ServerUrl
import com.qq.reader.rewardvote.bean.bottom.BottomInfoResponse
import com.qq.reader.rewardvote.bean.bottom.RewardDialogInfo
import com.qq.reader.rewardvote.bean.vote.VoteTicketResponse
import com.qq.reader.rewardvote.inject.RewardVoteRuntime
import com.qq.reader.rewardvote.inject.VoteTicketFinishParam
import com.qq.reader.rewardvote.model.BottomActionModel
import com.qq.reader.rewardvote.model.ButtonModel
import com.qq.reader.rewardvote.model.DialogContainerModel
import com.qq.reader.rewardvote.model.RewardGiftItemModel
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast

class GiftTabFragment : BaseRewardVoteDialogFragment() {

    /**
     * Set when the login button bound by checkCheerLogin starts a login. The next selectCheerItem
     * run uses it to open the item's link once and then clears it. A login-next-task result of 3
     * clears it without opening anything.
     */
    private var isFromLogin = false
    /**
     * Blocks overlapping vote requests. It is set before the send and cleared in the observer when
     * any response arrives, whether the vote succeeded or failed.
     */
    var isVotingRecommendTicket = false

    /**
     * Returns true only when the runtime bridge reports a login and the response's isLogin()
     * agrees; a null bridge counts as logged out. On false it replaces the bottom bar with a login
     * prompt and binds the action button to start a login. The button label is loginActionString,
     * or the generic login text when that is null.
     */
    private fun checkCheerLogin(dialogInfo: BottomInfoResponse, loginActionString: String? = null): Boolean {
        var checkLogin = RewardVoteRuntime.bridge?.isLoggedIn() == true
        RVLogger.logInfo(
            "BiXinTabFragment",
            "checkCheerLogin | " + "start: checkCheerLogin: $checkLogin  response.isLogin(): ${dialogInfo.isLogin()}"
        )

        checkLogin = checkLogin && dialogInfo.isLogin()
        if (!checkLogin) {
            viewDelegate.bindBottomAction(
                BottomActionModel(
                    getString(R.string.reward_vote_bixin_login_text),
                    loginActionString ?: getString(R.string.reward_vote_login)
                )
            )
            view!!.findViewById<TextView>(R.id.actionButton).setOnClickListener {
                // With no network connection, a tap shows a toast and records the click, and no
                // login starts.
                if (!NetWorkUtil.isNetworkConnected(Init.context)) {
                    ReaderToast.makeText(Init.context, R.string.net_error_toast, Toast.LENGTH_SHORT).show()
                    EventTrackAgent.onClick(it)
                    return@setOnClickListener
                }
                (activity as? ReaderBaseActivity)?.apply {
                    isFromLogin = true
                    setLoginNextTask {
                        // result code 3 resets the pending-login flag
                        if (it == 3) {
                            isFromLogin = false
                        }
                    }
                    startLogin()
                }
                EventTrackAgent.onClick(it)
            }
            statLogin()
        }
        return checkLogin
    }

    /**
     * Type 3 shows the not-supported subtitle and type 1 shows the gift grid. A non-empty
     * popularityValueText becomes the title in every case. Type 3 is used when rewards are
     * disabled, or when the list size is not exactly six (for example five or seven entries).
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun generateDialogContainerModel(response: BottomInfoResponse): DialogContainerModel {
        val containerModel = DialogContainerModel()
        if (!TextUtils.isEmpty(response.data?.popularityValueText)) {
            containerModel.title = response.data?.popularityValueText
        }
        if (response.data?.status?.reward == false) {
            containerModel.type = 3
            containerModel.subtitle = getString(R.string.reward_vote_not_support_bixin)
            return containerModel
        }
        // A null reward list returns the model with only the title possibly set and no type
        // assigned.
        val data = getReward(response) ?: return containerModel
        if (data.size != 6) {
            containerModel.type = 3
            containerModel.subtitle = getString(R.string.reward_vote_not_support_bixin)
            return containerModel
        }
        containerModel.type = 1
        val items = mutableListOf<RewardGiftItemModel>()

        // For btype 3 items the amount text is the tickets left plus the unit, with a null count
        // shown as 0 (a count of 5 gives "5" followed by the unit), and the tag is the fixed free
        // label. All other items show money plus unit, use activityContent as the tag and also
        // pass bgImgUrl.
        data.forEach {
            if (it.btype == 3) {
                items.add(
                    RewardGiftItemModel(
                        true,
                        it.buttonTxt ?: "",
                        "${it.leftRTicket ?: 0}${it.unit ?: ""}",
                        true,
                        getString(R.string.reward_vote_free),
                        Init.application.resources.getDrawable(R.drawable.bg_item_tag_red),
                        it.imgurl
                    )
                )
            } else {
                items.add(
                    RewardGiftItemModel(
                        true,
                        it.buttonTxt ?: "",
                        "${it.money ?: ""}${it.unit ?: ""}",
                        false,
                        it.activityContent,
                        Init.application.resources.getDrawable(R.drawable.bg_item_tag_red),
                        it.imgurl,
                        it.bgImgUrl
                    )
                )
            }
        }
        containerModel.rewardGiftItems = items
        return containerModel
    }

    override fun getDynamicPageId(): String {
        return "heart_window"
    }

    /**
     * Sends voteCount tickets through the view model and observes the result. The observer removes
     * itself on the first emission, so success or failure is handled only once. Success dismisses
     * the ticket view and broadcasts a bottom refresh. Failure shows a network error toast. The
     * observation is tied to the view's lifecycle.
     */
    private fun doVoteRecommendTicket(info: RewardDialogInfo, voteCount: Int, wholeTicket: Int) {
        if (isVotingRecommendTicket) return
        isVotingRecommendTicket = true
        RVLogger.logInfo("BiXinTabFragment", "doVoteRecommendTicket | start: voteCount: " + voteCount + "  wholeTicket: " + wholeTicket)
        val liveData = viewModel.sendRecommendTicket(voteCount)
        val observer = object : Observer<VoteTicketResponse> {
            override fun onChanged(it: VoteTicketResponse) {
                liveData.removeObserver(this)
                RVLogger.logInfo("BiXinTabFragment", "doVoteRecommendTicket | finish: " + it.code + ", " + it.errorMsg)
                isVotingRecommendTicket = false
                if (it.isSuccess) {
                    RewardVoteRuntime.bridge.dismissVoteTicket(VoteTicketFinishParam(""))
                    viewModel.sendBottomRefreshBroadcast()
                } else {
                    ReaderToast.makeTextWithMessage(
                        Init.context,
                        getString(R.string.reward_vote_internet_error_text),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        liveData.observe(viewLifecycleOwner, observer)
    }

    /**
     * Chooses the starting item, where -1 means none. A null or empty list falls back to
     * selectedRewardIndex. Otherwise a gift whose id matches the jump param's selectGiftId wins;
     * without a jump param the target id is -1L. Failing that, a logged-in user whose first item
     * has 0 tickets left and who has no earlier choice gets index 1. Any other case uses
     * selectedRewardIndex.
     */
    private fun getSelectedRewardIndex(info: BottomInfoResponse): Int {
        getReward(info)?.let {
            return when {
                it.isEmpty() -> {
                    selectedRewardIndex ?: -1
                }
                else -> {
                    val defaultGiftService = viewModel.jumpParam
                    val selectGiftId = defaultGiftService?.selectGiftId ?: -1L
                    for ((index, value) in it.withIndex()) {
                        if (value.id == selectGiftId) {
                            return index
                        }
                    }

                    val initCount = it[0].leftRTicket
                    if (info.isLogin() && initCount == 0 && selectedRewardIndex == null) {
                        return 1
                    }
                    selectedRewardIndex ?: -1
                }
            }

        } ?: return (selectedRewardIndex ?: -1)
    }

    /**
     * After the base handling, the level group is hidden and the method stops when rewards are not
     * enabled (null counts as disabled) and recommendTicket is exactly false. A null
     * recommendTicket therefore still goes on.
     */
    override fun handleSuccessDialogInfo(response: BottomInfoResponse) {
        super.handleSuccessDialogInfo(response)
        if (!(response.data?.status?.reward ?: false) && response.data?.status?.recommendTicket == false) {
            view!!.findViewById<FrameLayout>(R.id.reward_vote_level_group).visibility =
                View.GONE
            return
        }
        // The tip opens the fixed help-center page. The bottom help icon opens rewardHelpUrl only
        // when the response has one, and it records every click either way.
        viewDelegate.setTipClickListener {
            activity?.let {
                RewardVoteRuntime.bridge.showDialog(
                    it, ServerUrl.getHelpCenter1045Url()
                )
            }
        }
        view!!.findViewById<ImageView>(R.id.ivBottomHelpTip).setOnClickListener { clickedView ->
            activity?.let { act ->
                response.data?.rewardHelpUrl?.let {
                    RewardVoteRuntime.bridge.showDialog(act, it)
                }
            }
            EventTrackAgent.onClick(clickedView)
        }

        // A non-negative index selects that gift. Otherwise, if checkBottomLogin passes, the bar
        // shows a zero-coin pay line, the current balance and a present button whose flag is
        // false.
        getSelectedRewardIndex(response).let {
            if(it >= 0) {
                selectGift(response, it)
            } else {
                if (checkBottomLogin(response)) {
                    viewDelegate.bindBottomAction(
                        BottomActionModel(
                            RVUtil.buildHighlightedText(
                                getString(R.string.reward_vote_pay),
                                "0",
                                getString(R.string.reward_vote_coin)
                            ),
                            RVUtil.buildColoredText(
                                getString(R.string.reward_vote_balance),
                                "${response.data?.balance}",
                                getString(R.string.reward_vote_coin)
                            ),
                            ButtonModel(getString(R.string.reward_vote_present), false),
                            true
                        )
                    )
                }
            }
        }
    }

    override fun getCurIndex(): Int {
        return 0
    }

    override fun getCurFragmentArea(): Int {
        return 1
    }

    override fun getReward(response: BottomInfoResponse): List<RewardDialogInfo>? {
        return response.data?.reward
    }

    /**
     * Sends the item at index to the ticket bar when its btype is the recommend-button type, and
     * to the cheer bar for any other type. index must lie within the reward list.
     */
    override fun selectOtherGift(response: BottomInfoResponse, index: Int) {
        getReward(response)?.let {
            it[index]?.let {
                if (it.btype == RewardDialogInfo.Type.RECOMMEND_BUTTON) {
                    selectRTicketItem(it, response)
                } else {
                    selectCheerItem(it, response)
                }
            }
        }
    }

    /**
     * The recommend ticket: the tickets left (leftRTicket) and a button that votes them all through
     * doVoteRecommendTicket.
     */
    private fun selectRTicketItem(info: RewardDialogInfo, response: BottomInfoResponse) {
        // Recommend tickets must be explicitly enabled; a null status counts as unsupported here.
        if (response.data?.status?.recommendTicket != true) {
            viewDelegate.bindBottomAction(BottomActionModel(getString(R.string.reward_vote_not_support_ticket)))
            return
        }
        if (!checkBottomLogin(response)) return
        // The bar offers every remaining ticket at once. With 4 left, the label is the present-4
        // text and the button flag is true. With 0 left, it falls back to the plain present label
        // and the flag is false.
        val wholeTicket = info.leftRTicket ?: 0
        viewDelegate.bindBottomAction(
            BottomActionModel(
                RVUtil.buildHighlightedText(
                    getString(R.string.reward_vote_currently_available),
                    "$wholeTicket",
                    getString(R.string.reward_vote_zhang)
                ),
                "",
                ButtonModel(
                    if (wholeTicket > 0) getString(R.string.reward_vote_present_n, wholeTicket)
                    else getString(R.string.reward_vote_present),
                    wholeTicket > 0
                ),
                false
            )
        )
        // wholeTicket is captured when the bar is bound, so a tap votes that count even if info
        // changes later.
        view!!.findViewById<TextView>(R.id.actionButton).setOnClickListener {
            doVoteRecommendTicket(info, wholeTicket, wholeTicket)
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * Requires rewards to be enabled, with null counting as disabled, and a pass from
     * checkCheerLogin using the cheer-specific login label. The button reads support when isHasCF
     * is 1 and initiate-cheer otherwise.
     */
    private fun selectCheerItem(info: RewardDialogInfo, response: BottomInfoResponse) {
        if (!(response.data?.status?.reward ?: false)) {
            viewDelegate.bindBottomAction(
                BottomActionModel(getString(R.string.reward_vote_not_support_bixin))
            )
            return
        }
        if (!checkCheerLogin(response, getString(R.string.reward_vote_login_cheer))) return
        viewDelegate.bindBottomAction(
            BottomActionModel(
                info.bottomTxt,
                getString(
                    if (info.isHasCF == 1) R.string.reward_vote_support
                    else R.string.reward_vote_initiate_cheer
                )
            )
        )
        // Without an attached activity, only the label is bound: no click handler and no support
        // stat.
        val act = activity ?: return
        // Right after a login started from this tab, the item's qurl is opened once through
        // requestLogin without a tap. The flag is cleared so a later selection does not repeat it.
        if (isFromLogin) {
            RewardVoteRuntime.bridge.requestLogin(act) {
                URLCenter.excuteURL(act, info.qurl)
            }
            isFromLogin = false
        }
        val btnText = view!!.findViewById<TextView>(R.id.actionButton)
        // Each tap also goes through requestLogin before the qurl runs.
        btnText.setOnClickListener {
            RewardVoteRuntime.bridge.requestLogin(act) {
                URLCenter.excuteURL(act, info.qurl)
            }
            EventTrackAgent.onClick(it)
        }
        statSupport()
    }

    private fun statSupport() {
        // Tags the action button for statistics as a button with id support.
        val statButton = view!!.findViewById<TextView>(R.id.actionButton)
        StatisticsBinder.bindStatistical(statButton) {
            it.setData("dt", "button")
            it.setData("did", "support")
        }
    }

    private fun statLogin() {
        // Tags the action button as a login click, carrying the jump params as JSON.
        val statButton = view!!.findViewById<TextView>(R.id.actionButton)
        StatisticsBinder.bindStatistical(
            statButton,
            AppStaticButtonStat("login", RVUtil.buildJumpParamJson(viewModel.jumpParam))
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Page-level statistics for the gift window are bound once the view exists, carrying the
        // jump params as JSON.
        super.onViewCreated(view, savedInstanceState)
        StatisticsBinder.bindPageStatistical(
            view,
            AppStaticDialogStat("give_gift_window", RVUtil.buildJumpParamJson(viewModel.jumpParam))
        )
    }
}
