/*
 * Drives the month-ticket tab of a reward and vote dialog. generateDialogContainerModel turns the
 * bottom-info response into a container model: either a text-only message state or six ticket
 * choices. After the base class has run, handleSuccessDialogInfo wires the login button, the ad
 * tip, the bottom action bar and the ticket and vote click handlers. The chosen position is kept
 * in selectedMTicketIndex, where 0 to 4 mean one to five tickets and 5 means all available
 * tickets. Voting goes through doVoteMonthTicket, which uses isVotingTicket to allow one request
 * at a time; on success it notifies the runtime bridge, shows a local barrage and asks for a
 * bottom refresh.
 */
package com.qq.reader.rewardvote.tab

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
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
import com.qq.reader.rewardvote.bean.bottom.BottomInfoResponse
import com.qq.reader.rewardvote.bean.bottom.RewardDialogInfo
import com.qq.reader.rewardvote.bean.bottom.Ticket
import com.qq.reader.rewardvote.bean.vote.VoteTicketData
import com.qq.reader.rewardvote.bean.vote.VoteTicketResponse
import com.qq.reader.rewardvote.inject.DialogDismissParam
import com.qq.reader.rewardvote.inject.RewardVoteRuntime
import com.qq.reader.rewardvote.inject.VoteTicketFinishParam
import com.qq.reader.rewardvote.model.BottomActionModel
import com.qq.reader.rewardvote.model.ButtonModel
import com.qq.reader.rewardvote.model.DialogContainerModel
import com.qq.reader.rewardvote.model.MonthTicketItemModel
import com.qq.reader.rewardvote.model.RVBubbleBarrageItemModel
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.votedialogfragment.CustomTypefaceSpan
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.rdm.RDM

class MonthTicketTabFragment : BaseRewardVoteDialogFragment() {
    /**
     * Selected ticket position: 0 to 4 stand for 1 to 5 tickets and 5 for all available tickets.
     * It outlives a single response, so handleSuccessDialogInfo reselects it each time it runs.
     */
    var selectedMTicketIndex = 0
    /**
     * True while a vote request is in flight, so repeated taps on the action button are ignored.
     * It is cleared when the response arrives.
     */
    var isVotingTicket = false
    override fun getCurIndex(): Int = 1
    override fun getCurFragmentArea(): Int = 2
    override fun getDynamicPageId(): String = "monthly_window"

    /**
     * Checks run in this order: month ticket unsupported, then logged out, and both return a type
     * 3 model carrying only text. Ticket items are therefore built only for a logged-in user with
     * month tickets enabled. A non-empty side-chapter label overrides the title and records an ad
     * exposure.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    override fun generateDialogContainerModel(response: BottomInfoResponse): DialogContainerModel {
        val model = DialogContainerModel()
        // Only an explicit false stops here; a missing status falls through to the login check.
        if (response.data?.status?.monthTicket == false) {
            model.type = 3
            model.subtitle = getString(R.string.reward_vote_not_support_ticket)
            return model
        }
        //未登录
        if (response.isLogin().not()) {
            model.type = 3
            model.subtitle = getString(R.string.reward_vote_ticket_login_text)
            model.footer = getString(R.string.reward_vote_login)
            return model
        }
        // 月票可用时设置dialog标题
        if (response.data?.status?.monthTicket == true) {
            model.title = "投出你的漫画票，重新定义“神仙好文"
        }

        // With a single entry in the map, this yields the side-chapter content when it is
        // non-empty, or null otherwise.
        val ticketLabel = mapOf(
            "sideChapter" to response.data?.mTicket?.sideChapter?.content
        ).values.find { !it.isNullOrEmpty() }
        // 有广告才显示广告tip
        if (!ticketLabel.isNullOrEmpty()) {
            model.title = ticketLabel
            statAdvTipExposure()
        }

        if (isMonthTicketEnable(response)) {
            model.type = 2
            //月票区域
            val available = response.data?.mTicket?.userMonthTicketInfo?.available ?: 0
            // Six flags, passed as selected: index i (0 to 4) is true when more than i tickets are
            // available, and index 5, the all option, when any ticket is. Example: available = 3
            // gives true, true, true, false, false, true.
            val list = listOf(
                available > 0,
                available > 1,
                available > 2,
                available > 3,
                available > 4,
                //全部选中规则特殊判定, 全部为大于0就行
                available > 0
            ).mapIndexed { index, selected ->
                if (index == 5) {
                    // The all item uses plain text and its own text size instead of the styled
                    // number from getTicketNum.
                    MonthTicketItemModel(
                        getString(R.string.reward_vote_all),// 全选文案
                        selected,
                        false,
                        response.data?.mTicket?.hasDouble == 1,
                        Init.application.resources.getDimension(R.dimen.text_size_class_4)// 全选文案字号
                    )
                } else {
                    // Each label is index + 1, a space and the unit string, so the item at index 2
                    // reads as 3 of the unit.
                    MonthTicketItemModel(
                        getTicketNum("${index + 1} ${getString(R.string.reward_vote_zhang)}"),
                        selected,
                        false,
                        response.data?.mTicket?.hasDouble == 1
                    )
                }
            }
            model.monthTicketItems = list
        }
        return model
    }

    /**
     * 给票数中的数字部分设置字号、粗体和字体
     */
    private fun getTicketNum(string: String): CharSequence {
        // The spans cover everything from the start up to the last digit. For a label starting
        // with 3, the last digit is at 0 and n = 1. With no digit, n is 0 and the spans are empty.
        val chars = string.toCharArray()
        val index: Int = chars.indexOfLast {
            Character.isDigit(it)
        }

        val n = index + 1
        val textSize = Init.application.resources.getDimension(R.dimen.text_size_class_8).toInt()
        return SpannableString(string).apply {
            setSpan(AbsoluteSizeSpan(textSize), 0, n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD), 0, n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The typeface span is added only when the bridge returns a typeface; size and bold
            // apply either way.
            val typeface = RewardVoteRuntime.bridge.loadTypeface("100", true)
            if (typeface != null) {
                val typefaceSpan = CustomTypefaceSpan(typeface)
                setSpan(typefaceSpan, 0, n, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * Splits the rewards into entries without worldMsgInfo and entries with it, then pads the two
     * groups to exactly 5 and 3 with empty RewardDialogInfo. The result is the two groups joined,
     * so positions 0 to 4 hold the first group and 5 to 7 the second. Example: 2 and 1 entries get
     * 3 and 2 blanks. Returns null when there is no reward list or when either group already
     * exceeds its size.
     */
    override fun getReward(response: BottomInfoResponse): List<RewardDialogInfo>? {
        val mTicketReward = response.data?.mTicket?.reward ?: return null

        val greyReward = ArrayList<RewardDialogInfo>()
        val blueReward = ArrayList<RewardDialogInfo>()

        mTicketReward.forEachIndexed { index, rewardDialogInfo ->
            if (rewardDialogInfo.worldMsgInfo == null) {
                greyReward.add(rewardDialogInfo)
            } else {
                blueReward.add(rewardDialogInfo)
            }
        }

        // 现在框架仅支持月票5个，年票3个, 礼物数不够时填充空数据
        // 留给填充数据的话，只能分模块，分别处理各自的数据
        if (greyReward.size < 5) {
            val count = 5 - greyReward.size
            repeat(count) {
                greyReward.add(RewardDialogInfo())
            }
        }
        if (blueReward.size < 3) {
            val count = 3 - blueReward.size
            repeat(count) {
                blueReward.add(RewardDialogInfo())
            }
        }
        if (greyReward.size != 5 || blueReward.size != 3) return null
        return ArrayList<RewardDialogInfo>().apply {
            addAll(greyReward)
            addAll(blueReward)
        }
    }

    /**
     * 当前选中的礼物可打赏时返回其位置，否则返回第一个可打赏礼物的位置
     */
    private fun getEnableRewardStartIndex(response: BottomInfoResponse): Int {
        // A null selectedRewardIndex counts as 0. An out-of-range or disabled selection falls back
        // to the first entry with enable == 1, and to 0 when none is enabled or getReward returns
        // null.
        val reward = getReward(response) ?: return 0
        if ((selectedRewardIndex ?: 0) < reward.size && reward[selectedRewardIndex ?: 0].enable == 1) {
            return selectedRewardIndex ?: 0
        }
        reward.withIndex().forEach {
            if (it.value.enable == 1) return it.index
        }
        return 0
    }

    private fun isMonthTicketEnable(response: BottomInfoResponse): Boolean {
        return response.data?.status?.monthTicket == true
    }

    /**
     * Follows the same branch order as generateDialogContainerModel, so each early return here
     * matches the text-only model built there. The level group is hidden in both message states.
     */
    override fun handleSuccessDialogInfo(response: BottomInfoResponse) {
        super.handleSuccessDialogInfo(response)

        if (response.data?.status?.monthTicket == false) {
            requireView().findViewById<FrameLayout>(R.id.reward_vote_level_group).visibility = View.GONE
            return
        }
        //未登录
        if (response.isLogin().not()) {
            // A toast is shown when the network is unavailable. Otherwise login starts only if the
            // host is a ReaderBaseActivity.
            requireView().findViewById<TextView>(R.id.ivEmptyBtn).setOnClickListener {
                if (NetWorkUtil.isNetworkAvailable(Init.appContext).not()) {
                    ReaderToast.makeText(Init.appContext, R.string.net_error_toast, Toast.LENGTH_SHORT)
                        .show()
                } else {
                    val activity = activity
                    // 跳转到登录页
                    if (activity is ReaderBaseActivity) {
                        activity.startLogin()
                    }
                }
            }
            requireView().findViewById<FrameLayout>(R.id.reward_vote_level_group).visibility = View.GONE
            // 登录按钮上报
            statLogin()

            return
        }
        //广告
        val ticket = response.data?.mTicket
        // The tip handler is set when recommend tickets are on or a side-chapter url exists. At
        // click time the side-chapter url wins over mTicketAd.destUrl, and only that path records
        // a click.
        if (response.data?.status?.recommendTicket == true || ticket?.sideChapter?.url.isNullOrEmpty().not()) {
            // Returning here also skips the month-ticket setup below, which needs ticket anyway.
            if (ticket == null) return

            requireView().findViewById<TextView>(R.id.advTip).setOnClickListener {
                val activity = activity ?: return@setOnClickListener
                var url = ticket.mTicketAd?.destUrl
                if (ticket.sideChapter?.url.isNullOrEmpty().not()) {
                    url = ticket.sideChapter?.url
                    // 广告点击统计
                    statAdvTipClick()
                }

                if (url.isNullOrEmpty()) return@setOnClickListener
                URLCenter.excuteURL(activity, url)
            }
        }

        //月票区域
        if (isMonthTicketEnable(response).not()) return
        // Any missing piece stops setup before the bottom bar and the click handlers are bound.
        val monthTicket = ticket ?: return
        val info = monthTicket.userMonthTicketInfo ?: return
        val available = info.available ?: 0
        val voteLimit = info.voteLimit
        val voteLimitMsg = info.voteLimitMsg ?: ""

        val selectedTicketIndex = selectedMTicketIndex
        // Example: with available = 2, index 2 (three tickets) gives false, while index 5 gives
        // true and the button offers 2.
        val enable: Boolean = if (selectedTicketIndex < 5) {// 是否够第i+1张票
            available >= selectedTicketIndex + 1
        } else { //是全选
            available > 0
        }
        val buttonMessage = if (enable) {
            getString(
                R.string.reward_vote_present_n,
                if (selectedTicketIndex < 5) {
                    selectedTicketIndex + 1
                } else {
                    available
                }
            )
        } else {
            getString(R.string.reward_vote_present)
        }
        val actionButtonModel = ButtonModel(buttonMessage, enable)

        // A non-empty voteLimitMsg replaces the available and remaining-this-month counts with
        // that single message.
        val model = if (TextUtils.isEmpty(voteLimitMsg)) {
            val total = RVUtil.buildHighlightedText(
                getString(R.string.reward_vote_currently_available),
                "$available",
                getString(R.string.reward_vote_zhang),
            )

            val totalThisMonth = RVUtil.buildColoredText(
                getString(R.string.reward_vote_remaining_this_month),
                "${info.left ?: 0}",
                getString(R.string.reward_vote_zhang),
            )

            BottomActionModel(
                total,
                totalThisMonth,
                actionButtonModel,
                true
            )
        } else {
            BottomActionModel(voteLimitMsg, actionButtonModel)
        }
        viewDelegate.bindBottomAction(model)

        // The help dialog opens only when the response carries ticketHelpUrl and the fragment is
        // still attached.
        requireView().findViewById<ImageView>(R.id.ivBottomHelpTip).setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            response.data?.ticketHelpUrl?.let { RewardVoteRuntime.bridge.showDialog(activity, it) }
        }


        // Uses the available count and hasDouble captured from this response when the handler was
        // set.
        requireView().findViewById<TextView>(R.id.actionButton).setOnClickListener {
            val hasDouble = response.data?.mTicket?.hasDouble == 1
            doVoteMonthTicket(available, monthTicket, hasDouble)
        }

        // Stores the new position, then recomputes the button text and enable flag with the same
        // rule as above. It also rebinds the give statistics for the new state.
        viewDelegate.setTicketClickListener { _, position ->
            selectedMTicketIndex = position

            viewDelegate.selectTicketByIndex(selectedMTicketIndex)

            val string = getString(
                R.string.reward_vote_present_n,
                if (position < 5) {
                    position + 1
                } else {
                    available
                }
            )
            val enable = if (position < 5) available >= position + 1 else available > 0
            viewDelegate.bindActionButton(ButtonModel(string, enable))

            statMTicket()
        }
        // Brings the view in line with selectedMTicketIndex on each call, including the first one.
        viewDelegate.selectTicketByIndex(selectedMTicketIndex)

        //上报埋点
        statMTicket()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 给礼物控件的那个icon宽高设置一下
        for (i in 0 until 5) {
            // Sets the gift icon of the first five gift buttons to 76 by 64 dp; a missing button
            // or icon is skipped.
            viewDelegate.getGiftButton(i)?.findViewById<ImageView>(R.id.ivGift)?.apply {
                val params = layoutParams
                params.width = YWCommonUtil.dpToPx(76F)
                params.height = YWCommonUtil.dpToPx(64F)
                layoutParams = params
            }
        }

        StatisticsBinder.bindPageStatistical(
            view, AppStaticDialogStat(
                "read_page_vote_window",
                RVUtil.buildJumpParamJson(viewModel.jumpParam)
            )
        )
    }

    private fun doVoteMonthTicket(available: Int, ticket: Ticket, hasDouble: Boolean) {
        if (isVotingTicket) return
        isVotingTicket = true
        // The count comes from the view's current selection rather than selectedMTicketIndex:
        // position 5 sends all available tickets, any other position sends position + 1.
        var curIndex = viewDelegate.getSelectedTicketIndex()
        // 选中全选时投出全部可用票，否则投出选中位置对应的张数
        val selectedMTicketCount = if (curIndex == 5) {
            available
        } else {
            curIndex + 1
        }
        RVLogger.logInfo(
            "MonthTicketTabFragment",
            "doVoteMonthTicket | start: voteCount: $selectedMTicketCount"
        )

        val liveData = viewModel.sendMonthTicket(selectedMTicketCount)
        // The observer removes itself on the first value, so one request gives one callback. That
        // callback is where isVotingTicket is cleared.
        liveData.observe(viewLifecycleOwner, object : Observer<VoteTicketResponse> {
            override fun onChanged(t: VoteTicketResponse) {
                RVLogger.logInfo(
                    "MonthTicketTabFragment",
                    "doVoteMonthTicket | finish: params: ${t.code}, ${t.errorMsg}"
                )

                liveData.removeObserver(this)
                isVotingTicket = false
                if (!t.isSuccess) {
                    ReaderToast.makeTextWithMessage(
                        Init.appContext,
                        getString(R.string.reward_vote_internet_error_text),
                        Toast.LENGTH_SHORT
                    )
                        .show()
                } else {
                    val dataResult = t.data
                    RewardVoteRuntime.bridge.finishVoteTicket(
                        VoteTicketFinishParam(
                            content = dataResult?.voteResultMsg
                        )
                    )

                    // The barrage count is doubled when hasDouble was set at click time, so 3
                    // tickets show as 6.
                    if (dataResult != null) {
                        sendFakeMonthTicketBarrage(
                            if (hasDouble) {
                                selectedMTicketCount * 2
                            } else {
                                selectedMTicketCount
                            },
                            dataResult
                        )
                    }

                    // Refreshes the bottom area only after a successful vote; failures just show a
                    // toast.
                    viewModel.sendBottomRefreshBroadcast()
                }
            }
        })
    }

    /**
     * 发送假弹幕
     */
    private fun sendFakeMonthTicketBarrage(count: Int, dataResult: VoteTicketData) {
        val logger = RVLogger
        logger.logInfo("MonthTicketTabFragment", "sendFakeMonthTicketBarrage | start count: $count")

        // Nothing is shown for a negative count or missing barrage data. A missing icon, name or
        // content becomes an empty string.
        if (count < 0) {
            logger.logError("MonthTicketTabFragment", "sendFakeMonthTicketBarrage | count < 0")
            return
        }
        val barrage = dataResult.barrage
        if (barrage == null) {
            logger.logError(
                "MonthTicketTabFragment",
                "sendFakeMonthTicketBarrage | dataResult.barrage == null"
            )
            return
        }
        // Passes this tab's index from getCurIndex with an owner-marked item; no call is made when
        // the callback is null.
        viewModel.bubbleBarrageCallback?.invoke(
            getCurIndex(), RVBubbleBarrageItemModel(
                userIcon = barrage.icon.orEmpty(),
                userName = barrage.nickName.orEmpty(),
                content = barrage.barrageContent.orEmpty(),
                isOwner = true,
                ticketCount = count
            )
        )
        logger.logInfo("MonthTicketTabFragment", "sendFakeMonthTicketBarrage | finish")
    }

    /**
     * 给赠送按钮绑定上报数据
     */
    private fun statMTicket() {
        // Rebound on each selection change and after each response, so the give button carries the
        // current jump parameters.
        val dataMap = AppStaticButtonStat(
            "give",
            RVUtil.buildJumpParamJson(viewModel.jumpParam)
        )
        StatisticsBinder.bindStatistical(requireView().findViewById<TextView>(R.id.actionButton), dataMap)
    }


    private fun statLogin() {
        val btnLogin = requireView().findViewById<TextView>(R.id.ivEmptyBtn)
        // Tags the login button with button and login identifiers for statistics.
        StatisticsBinder.bindStatistical(btnLogin) {
            it["dt"] = "button"
            it["did"] = "login"
        }
    }

    /**
     * 日常月票选票区域的广告曝光统计
     */
    private fun statAdvTipExposure() {
        // 曝光
        val powerDataMap = mapOf(
            "pdid" to dynamicPageId,
            "x2" to "3",
            "x5" to "{\"bid\":${viewModel.jumpParam?.bid},\"UUID\":${viewModel.jumpParam?.uuid}}",
        )
        // Triggered from generateDialogContainerModel whenever a side-chapter label becomes the
        // title.
        RDM.stat("event_P179", powerDataMap, context)
    }

    /**
     * 日常月票选票区域的广告点击统计
     */
    private fun statAdvTipClick() {
        // 点击
        val powerDataMap = mapOf(
            "pdid" to dynamicPageId,
            "x2" to "3",
            "x5" to "{\"bid\":${viewModel.jumpParam?.bid},\"UUID\":${viewModel.jumpParam?.uuid}}",
        )
        // Triggered only when a tip click resolves to the side-chapter url.
        RDM.stat("event_P180", powerDataMap, context)
    }

    override fun sendFakeRewardBarrage(
        rewardDialogInfo: RewardDialogInfo,
        params: DialogDismissParam?
    ) {
        // Only delegates to the base class implementation.
        super.sendFakeRewardBarrage(rewardDialogInfo, params)
    }
}
