/*
 * Builds the reward grid for this dialog tab from a BottomInfoResponse and drives the bottom
 * action bar for whichever gift is selected. generateDialogContainerModel turns the reward list
 * into exactly six gift items or an error state. handleSuccessDialogInfo wires the help and retry
 * links, then either selects an initial gift or shows an empty pay bar. Selecting a gift goes
 * through selectOtherGift: type 3 items take the recommend-ticket path, which ends in a vote
 * request, and every other item takes the cheer path, which opens the item's jumpUrl. The two
 * mutable flags carry state across login round trips and in-flight vote requests.
 */
package com.qq.reader.rewardvote.tab

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer

import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.login.ILoginNextTask
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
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
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.ReaderToast

class BiXinTabFragment : BaseRewardVoteDialogFragment() {

    /**
     * Set to true when the action button starts a login from checkCheerLogin. It is reset to false
     * if doTask reports state 3, or once selectCheerItem has used it to open the jump URL straight
     * away.
     */
    private var isFromLogin: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the dialog exposure statistic to the root view, using the stat params derived from
        // viewModel.jumpParam.
        StatisticsBinder.bind(
            view, AppStaticDialogStat(
                "give_gift_window",
                RVUtil.getStatParams(viewModel.jumpParam)
            )
        )
    }

    /**
     * Blocks doVoteRecommendTicket from starting a second request while one is pending; it is
     * cleared when the LiveData delivers a response.
     */
    var isVotingRecommendTicket = false

    override fun getCurFragmentArea() = 1

    override fun getDynamicPageId(): String? {
        return "heart_window"
    }

    override fun getCurIndex(): Int {
        return 0
    }

    override fun generateDialogContainerModel(
        response: BottomInfoResponse
    ): DialogContainerModel {
        val model = DialogContainerModel()
        // Only an explicit false gives error state 3; a null data, status or flag falls through to
        // the list checks.
        if (response.data?.status?.isSupportBiXin == false) {
            model.state = 3
            model.errorText = getString(R.string.reward_vote_not_support_bixin)
            return model
        }

        // With no reward list the model is returned with its default state and no items.
        val reward = getReward(response) ?: return model

        // Any list that does not hold exactly six entries gets the same error as unsupported, e.g.
        // five entries gives state 3.
        if (reward.size != 6) {
            model.state = 3
            model.errorText = getString(R.string.reward_vote_not_support_bixin)
            return model
        }

        // Items are created one per reward, in list order, so item positions match the indexes
        // used by getSelectedRewardIndex and selectOtherGift.
        model.state = 1
        model.items =
            reward
                .mapIndexed { _, rewardInfo ->
                    if (rewardInfo.type == 3) {
                        // Type 3 items build their label from amount plus unit, e.g. amount 2 and
                        // unit " tickets" gives "2 tickets"; a missing amount shows "0". They also
                        // get the reward_vote_free tag text and true as the fourth argument.
                        val subCount = getString(
                            R.string.reward_vote_free
                        )
                        val subCountTagBackground = Init.application.resources.getDrawable(
                            R.drawable.bg_item_tag_red
                        )
                        RewardGiftItemModel(
                            true,
                            rewardInfo.iconUrl ?: "",
                            (rewardInfo.amount ?: 0).toString() +
                                (rewardInfo.unit ?: ""),
                            true,
                            subCount,
                            subCountTagBackground,
                            rewardInfo.detailText
                        )
                    } else {
                        // Other items build their label from count plus unit, so a missing count
                        // leaves only the unit. They use subTitle as the tag text and also pass
                        // extraText.
                        RewardGiftItemModel(
                            true,
                            rewardInfo.iconUrl ?: "",
                            (rewardInfo.count ?: "").toString() +
                                    (rewardInfo.unit ?: ""),
                            false,
                            rewardInfo.subTitle,
                            Init.application.resources.getDrawable(
                                R.drawable.bg_item_tag_red
                            ),
                            rewardInfo.detailText,
                            rewardInfo.extraText
                        )
                    }
                }

        return model
    }

    override fun handleSuccessDialogInfo(response: BottomInfoResponse) {
        super.handleSuccessDialogInfo(response)

        val data = response.data
        // Only when both support flags are explicitly false is the bottom group hidden and the
        // method left early, with no listeners or selection set.
        if (data?.status?.isSupportBiXin == false) {
            if (response.data?.status?.isSupportRecommend == false) {
                val contentGroup = requireView().findViewById<Group>(R.id.bottomContainerGroup)
                contentGroup.visibility = View.GONE
                return
            }
        }

        viewDelegate.setVoteNetworkErrorRetryListener {
            activity?.run {
                RewardVoteRuntime.getBridge().openUrl(this, ServerUrl.getNetworkErrorUrl())
            }
        }

        // The help icon opens helpUrl only when it is present, but the click is tracked either
        // way.
        val helpTipIV = requireView().findViewById<ImageView>(R.id.ivBottomHelpTip)
        helpTipIV.setOnClickListener {
            activity?.let { activity ->
                response.data?.helpUrl?.let { url ->
                    RewardVoteRuntime.getBridge().openUrl(activity, url)
                }
            }

            EventTrackAgent.onClick(it)
        }

        // A non-negative index selects that gift. Otherwise, if checkBottomLogin passes, the bar
        // shows a pay amount of "0", the balance and the present button built with false.
        val selectedRewardIndex = getSelectedRewardIndex(response)

        if (selectedRewardIndex >= 0) {
            selectGift(response, selectedRewardIndex)
        } else {
            if (checkBottomLogin(response)) {
                viewDelegate.setBottomActionModel(
                    BottomActionModel(
                        RVUtil.buildPayText(
                            getString(R.string.reward_vote_pay),
                            "0",
                            getString(R.string.reward_vote_coin)
                        ),
                        RVUtil.buildBalanceText(
                            getString(R.string.reward_vote_balance),
                            response.data?.balance.toString(),
                            getString(R.string.reward_vote_coin)
                        ),
                        ButtonModel(
                            getString(R.string.reward_vote_present),
                            false
                        ),
                        true

                    )
                )
            }
        }
    }

    /**
     * The index is chosen in this order: the reward whose giftId matches jumpParam.giftId, then 1
     * when the user is logged in, the first reward's amount is 0 and nothing was selected before,
     * then the earlier selectedRewardIndex, and finally -1. For example, giftId 42 at position 4
     * gives 4.
     */
    private fun getSelectedRewardIndex(
        response: BottomInfoResponse
    ): Int {
        val rewardList = getReward(response) ?: return selectedRewardIndex ?: -1

        if (rewardList.isEmpty()) {
            return selectedRewardIndex ?: -1
        }

        // A missing jump giftId becomes -1L, so it can only match a reward whose giftId is -1.
        // Rewards with a null giftId are skipped.
        val returnGiftId = viewModel.jumpParam?.giftId ?: -1L
        rewardList.forEachIndexed { index, rewardItem ->
            rewardItem.giftId?.let { giftId ->
                if (giftId == returnGiftId) {
                    return index
                }
            }
        }

        // The list was checked as non-empty above, so index 0 exists here.
        val firstItemAmount = rewardList[0].amount
        if (response.isLogin && firstItemAmount == 0 && selectedRewardIndex == null) {
            return 1
        }

        return selectedRewardIndex ?: -1
    }

    override fun selectOtherGift(response: BottomInfoResponse, index: Int) {
        val rewardList = getReward(response) ?: return
        // The elvis operator only covers a null element; the index itself is used as passed.
        val rewardItem = rewardList[index] ?: return

        if (rewardItem.type != 3) {
            selectCheerItem(rewardItem, response)
        } else {
            selectRTicketItem(rewardItem, response)
        }
    }

    /**
     * The checks run in order: support flag, then login, then the bar is filled in. Only an
     * explicit true support flag lets the method continue.
     */
    private fun selectCheerItem(rewardItem: RewardDialogInfo, response: BottomInfoResponse) {
        val isSupported = response.data?.status?.isSupportBiXin == true
        if (!isSupported) {
            viewDelegate.setBottomActionModel(
                BottomActionModel(
                    getString(R.string.reward_vote_not_support_bixin)
                )
            )
            return
        }

        if (!checkCheerLogin(response, getString(R.string.reward_vote_login_cheer))) {
            return
        }

        // The button label is reward_vote_support when isHasCF is 1, and
        // reward_vote_initiate_cheer for any other value, including null.
        viewDelegate.setBottomActionModel(
            BottomActionModel(
                rewardItem.description,
                getString(
                    if (rewardItem.isHasCF in listOf(1)) {
                        R.string.reward_vote_support
                    } else {
                        R.string.reward_vote_initiate_cheer
                    }
                )
            )
        )

        activity?.apply {
            // Right after a login that was started from this path, the jump URL is opened once
            // without a click, and then the flag is cleared.
            if (isFromLogin) {
                RewardVoteRuntime.getBridge().runAfterCheck(this) {
                    URLCenter.excuteURL(this, rewardItem.jumpUrl)
                }
                isFromLogin = false
            }

            // Each selection replaces the action button's listener, so a click always opens the
            // jumpUrl of the item selected most recently.
            requireView().findViewById<TextView>(R.id.actionButton).setOnClickListener {
                RewardVoteRuntime.getBridge().runAfterCheck(this) {
                    URLCenter.excuteURL(this, rewardItem.jumpUrl)
                }
                EventTrackAgent.onClick(it)
            }

            statSupport()
        }

    }

    /**
     * Both the server-side response.isLogin and the bridge's isLogin must be true; a null bridge
     * result counts as logged out. Otherwise the bar becomes a login prompt and the method returns
     * false.
     */
    private fun checkCheerLogin(response: BottomInfoResponse, tips: String? = null): Boolean {
        val isLogin = RewardVoteRuntime.getBridge()?.isLogin() ?: false
        RVLogger.log(
            "BiXinTabFragment",
            "checkCheerLogin | start: checkCheerLogin: $isLogin  response.isLogin(): ${response.isLogin}"
        )
        return if (!(response.isLogin && isLogin)) {
            viewDelegate.setBottomActionModel(
                BottomActionModel(
                    getString(R.string.reward_vote_bixin_login_text),
                    tips ?: getString(R.string.reward_vote_login)
                )
            )

            requireView().findViewById<TextView>(R.id.actionButton).setOnClickListener {
                (activity as? ReaderBaseActivity)?.let {
                    isFromLogin = true
                    // The next-task callback is registered before startLogin so that it can see
                    // the result of this login.
                    it.setLoginNextTask(object : ILoginNextTask {
                        override fun doTask(loginState: Int) {
                            // 3: login was not completed
                            if (loginState == 3) {
                                isFromLogin = false
                            }
                        }
                    })
                    it.startLogin()
                }
                EventTrackAgent.onClick(it)
            }
            // Rebinds the action button's click statistic to "login", replacing any support
            // binding made for an earlier selection.
            statLogin()
            false
        } else true
    }

    private fun statLogin() {
        StatisticsBinder.bindClick(
            requireView().findViewById<TextView>(R.id.actionButton),
            AppStaticButtonStat("login", RVUtil.getStatParams(viewModel.jumpParam))
        )
    }

    private fun statSupport() {
        StatisticsBinder.bindClick(
            requireView().findViewById<TextView>(R.id.actionButton),
            StatSupport
        )
    }

    /**
     * A stateless singleton that always reports dt=button and did=support.
     */
    private object StatSupport : IStatistical {
        override fun collect(dataSet: DataSet) {
            dataSet.apply {
                put("dt", "button")
                put("did", "support")
            }
        }
    }

    /**
     * The checks run in order: support flag, login through checkBottomLogin, then ticket count.
     * Only after all three pass are the vote buttons shown.
     */
    private fun selectRTicketItem(rewardItem: RewardDialogInfo, response: BottomInfoResponse) {
        val isSupported = response.data?.status?.isSupportRecommend ?: false
        // A missing ticket count is treated as 0, which leads to the reward_vote_ticket_0 message
        // below.
        val wholeTicket = response.data?.recommendTicket?.ticketCount ?: 0
        if (!isSupported) {
            viewDelegate.setBottomActionModel(
                BottomActionModel(
                    getString(R.string.reward_vote_not_support_recommend)
                )
            )
            return
        }
        if (!checkBottomLogin(response)) {
            return
        }

        if (wholeTicket == 0) {
            viewDelegate.setBottomActionModel(
                BottomActionModel(
                    getString(R.string.reward_vote_ticket_0)
                )
            )
            return
        }

        // Builds four enable flags; each of the first three is on when the count exceeds its
        // index. For example, wholeTicket 2 gives [true, true, false, true].
        viewDelegate.setBottomActionModel(
            BottomActionModel(
                Array(4) {
                    // the last button votes all remaining tickets
                    if (it == 3) wholeTicket > 0 else wholeTicket > it
                }
            )
        )

        // vote1 to vote3 map to 1 to 3 tickets; any other view id votes the wholeTicket value
        // captured when this item was selected.
        viewDelegate.setVoteClickListener {
            val voteCount = when (it.id) {
                R.id.vote1 -> 1
                R.id.vote2 -> 2
                R.id.vote3 -> 3
                else -> wholeTicket
            }
            doVoteRecommendTicket(rewardItem, voteCount, wholeTicket)
        }
    }

    private fun doVoteRecommendTicket(rewardItem: RewardDialogInfo, voteCount: Int, wholeTicket: Int) {
        if (isVotingRecommendTicket) return

        isVotingRecommendTicket = true
        RVLogger.log("BiXinTabFragment", "doVoteRecommendTicket | start: voteCount: $voteCount  wholeTicket: $wholeTicket")
        // Each call gets its own LiveData. The observer removes itself on the first value, so
        // exactly one response is handled for each request, tied to the view's lifecycle.
        val liveData = viewModel.voteRecommendTicket(voteCount)
        liveData.observe(viewLifecycleOwner, object : Observer<VoteTicketResponse> {
            override fun onChanged(it: VoteTicketResponse) {
                liveData.removeObserver(this)
                RVLogger.log("BiXinTabFragment", "doVoteRecommendTicket | finish: ${it.code}, ${it.msg}")
                isVotingRecommendTicket = false
                // A failure only shows a toast. A success notifies the bridge with an empty
                // VoteTicketFinishParam and then calls viewModel.refresh.
                if (!it.isSuccess) {
                    ReaderToast.makeText(Init.context, getString(R.string.reward_vote_internet_error_text), Toast.LENGTH_SHORT).show()
                } else {
                    RewardVoteRuntime.getBridge().onVoteTicketFinish(VoteTicketFinishParam(""))
                    viewModel.refresh()
                }
            }

        })
    }

    /**
     * Returns null when response.data is null. Callers treat that as no rewards.
     */
    override fun getReward(response: BottomInfoResponse): List<RewardDialogInfo>? {
        return response.data?.rewardList
    }
}
