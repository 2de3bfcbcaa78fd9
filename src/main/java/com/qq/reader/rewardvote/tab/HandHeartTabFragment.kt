/*
 * Shows a reward-dialog tab where the user spends points to send hearts at one of several price
 * tiers. setupData observes the view model's tier data and marks each tier enabled when its price
 * fits both the balance and the daily limit. It stores the tiers in levelDataList, redraws the
 * grid with inflateLevel and sets up the bottom bar through handleBottomInfo. Picking a tier runs
 * resetLevelState, which flags the choice, rewrites the bottom text and binds the action button to
 * doSendHeart. A successful send reloads through setupData, posts bus events and may show a
 * success dialog and a local barrage item; backFromWelfareCenter makes onResume reload once.
 */
package com.qq.reader.rewardvote.tab

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.rewardvote.R
import com.qq.reader.rewardvote.ServerUrl
import com.qq.reader.rewardvote.bean.HandHeartLevelInfo
import com.qq.reader.rewardvote.bean.barrage.BarrageBean
import com.qq.reader.rewardvote.bean.bottom.BottomInfoResponse
import com.qq.reader.rewardvote.bean.bottom.RewardDialogInfo
import com.qq.reader.rewardvote.inject.RewardVoteRuntime
import com.qq.reader.rewardvote.model.DialogContainerModel
import com.qq.reader.rewardvote.model.RVBubbleBarrageItemModel
import com.qq.reader.rewardvote.view.HandHeartSuccessDialog
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.view.ReaderToast
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import org.json.JSONObject

class HandHeartTabFragment : BaseRewardVoteDialogFragment() {
    private val TAG = "HandHeartTabFragment"

    /**
     * Shared tier list, refilled in place on every load; the isSelected and isEnable flags on its
     * items decide how inflateLevel draws each cell.
     */
    private var levelDataList: MutableList<HandHeartLevelInfo.LevelInfo> = mutableListOf()

    private var levelGroup: LinearLayout? = null
    private var remindText: TextView? = null
    private var bottomTag1: TextView? = null
    private var bottomTag2: TextView? = null
    private var bottomTag3: TextView? = null
    private var actionButton: TextView? = null
    private var errorLayout: View? = null
    private var levelContainerView: ViewGroup ?= null

    private var bottomLayout: View? = null

    private var retryBtn: View? = null

    /**
     * Set only when the earn-points button actually opened the welfare page, so that returning to
     * this fragment refreshes the balance once.
     */
    private var backFromWelfareCenter = false
    override fun getCurIndex() = 0

    override fun getDynamicPageId(): String = "heart_window"
    override fun getCurFragmentArea() = 1

    override fun generateDialogContainerModel(response: BottomInfoResponse): DialogContainerModel {
        return DialogContainerModel()
    }

    /** 获取奖励弹窗信息 */
    override fun getReward(response: BottomInfoResponse): List<RewardDialogInfo>? {
        return response.data?.reward
    }

    override fun handleSuccessDialogInfo(response: BottomInfoResponse) {
        super.handleSuccessDialogInfo(response)

        // A null status or null field counts as not false, so the help links are wired; the level
        // group is hidden only when both reward and recommendTicket are explicitly false.
        if (response.data?.status?.reward != false
            || response.data?.status?.recommendTicket != false ) {
            viewDelegate.setTipClickListener {
                var activity = activity ?: return@setTipClickListener
                RewardVoteRuntime.bridge.showDialog(activity, ServerUrl.getHelpCenter1045Url())
            }
            requireView().findViewById<ImageView>(R.id.ivBottomHelpTip).let {
                it.setOnClickListener {
                    activity?.run {
                        response.data?.rewardHelpUrl?.let { url ->
                            RewardVoteRuntime.bridge.showDialog(this, url)
                        }
                    }

                    EventTrackAgent.onClick(it)
                }
            }
        } else {
            requireView().findViewById<FrameLayout>(R.id.reward_vote_level_group).visibility = View.GONE
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layoutInflater.inflate(R.layout.fragment_hand_heart, null)
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before reloading, so later resumes without a welfare visit do not
        // fetch again.
        if (backFromWelfareCenter) {
            backFromWelfareCenter = false
            setupData()
        }
    }

    override fun onViewCreated(contentView: View, savedInstanceState: Bundle?) {
        //初始化控件
        this.remindText = contentView.findViewById(R.id.hand_heart_remind_text)
        this.levelGroup = contentView.findViewById(R.id.hand_heart_level_group)
        this.levelContainerView = contentView.findViewById(R.id.hand_heart_level_container)
        this.bottomTag1 = contentView.findViewById(R.id.tvTag1) //expressed in words
        this.bottomTag2 = contentView.findViewById(R.id.tvTag2) //balance
        this.bottomTag3 = contentView.findViewById(R.id.tvTag3) //unused
        this.actionButton = contentView.findViewById(R.id.actionButton)
        this.errorLayout = contentView.findViewById(R.id.hand_heart_net_error_layout)
        this.retryBtn = contentView.findViewById(R.id.hand_heart_retry_btn)
        this.bottomLayout = contentView.findViewById(R.id.hand_heart_bottom_layout)

        // Retry re-runs the full load; on success setupData hides the error view again.
        this.retryBtn?.setOnClickListener {
            setupData()
            EventTrackAgent.onClick(it)
        }

        setupData()

        //埋点
        StatisticsBinder.bind(contentView, AppStaticPageStat("give_heart_window"))

        val statJson = JSONObject()
        // JSONObject.put with a null value removes the key, so a missing jumpParam leaves bid or
        // role_id out of the stat payload.
        statJson.put("bid", viewModel.jumpParam?.bid)
        statJson.put("role_id", viewModel.jumpParam?.roleId)
        StatisticsBinder.bind(actionButton, AppStaticButtonStat("give_heart", statJson.toString()))
    }

    /** 设置数据 */
    private fun setupData() {
        // The observer is bound to viewLifecycleOwner, so it stops delivering once the fragment's
        // view is destroyed.
        viewModel.getHandHeartLevelInfo().observe(viewLifecycleOwner) {
            if ((it == null)
                || (it.code != 0)) {
                switchErrorView(true)
            } else {
                // A response with no popupList is treated the same as a failed request.
                if (it.data?.popupList == null) {switchErrorView(true); return@observe}

                switchErrorView(false)
                // A tier is enabled only when its score is no more than both the balance and
                // today's limit; with balance 50 and limit 30, a 20-point tier is enabled, while
                // 40 and 60 are not. A null score or limit counts as 0.
                it.data?.popupList?.forEach { info ->
                    info.isEnable = (info.score <= (it.data?.score?:0))
                            &&((it.data?.limit?:0) >= info.score)
                }

                levelDataList.clear(); levelDataList.addAll(it.data?.popupList?:mutableListOf())

                // The grid is drawn here with the selection flags as received; handleBottomInfo
                // may then select the first tier and draw it again.
                inflateLevel()

                handleBottomInfo(it.data)
            }
        }
    }

    /** 处理底部布局 */
    private fun handleBottomInfo(info: HandHeartLevelInfo?) {
        if (info == null) return
        //设置人气词
        remindText?.text = info.popularityValueText
        // The button is re-enabled and shown on every load because the daily-limit branch below
        // disables it.
        actionButton?.apply {
            isEnabled = true
            visibility = View.VISIBLE
        }

        // 未登录的情况
        if (info.isLogin == 0) {
            bottomTag1?.text = "登录后才可以比心哦"
            bottomTag2?.visibility = View.GONE
            actionButton?.text = "立即登录"
            actionButton?.setOnClickListener {
                Logger.i(TAG, "not login. go to login", true)

                (activity as? ReaderBaseActivity)?.setLoginNextTask { loginResultCode ->
                    if (1 == loginResultCode) setupData()
                }

                (activity as? ReaderBaseActivity)?.startLogin()
                EventTrackAgent.onClick(it)
            }

            return
        }

        // 已登录的情况
        val score = info.score
        val limit = info.limit

        bottomTag2?.text = "余额${score}积分"
        bottomTag2?.visibility = View.VISIBLE

        //查看今日上限与积分
        if (limit == 0) { //今日已达上限, 明日再来
            bottomTag1?.text = "今日比心已达上限，明日再来"
            actionButton?.isEnabled = false
            actionButton?.text = "比心"

            return
        }

        // The welfare page opens only when an activity exists and welfareUrl is non-empty, and the
        // reload flag is set only in that case.
        if (score == 0) { //暂无可用积分
            bottomTag1?.text = "暂无可用积分"
            actionButton?.text = "去赚积分"
            actionButton?.setOnClickListener {
                Logger.i(TAG, "not enough score. go to earn score", true)
                if (activity!=null&& !TextUtils.isEmpty(info.welfareUrl)) {
                    RewardVoteRuntime.bridge.showDialog(requireActivity(), info.welfareUrl?:"")
                    backFromWelfareCenter = true
                }
                EventTrackAgent.onClick(it)
            }
            return
        }

        //刷新档位选中信息
        if (levelDataList.isNotEmpty()) {
            resetLevelState(levelDataList[0])
            inflateLevel()
        }
    }

    /** 处理档位UI */
    private fun inflateLevel() {
        // Rebuilds the grid in rows of three. A cell joins the current row while index / 3 equals
        // the number of rows already attached; otherwise the current row is attached and a new one
        // started. With 7 tiers, indices 0–2 fill row A; index 3 attaches A and starts B; index 6
        // attaches B and starts C. C is attached after the loop, giving rows of 3, 3 and 1.
        levelGroup?.removeAllViews()

        var levelLayout: LinearLayout = HookLinearLayout(context)
        levelDataList.forEachIndexed { index, levelInfo ->
            if (index / 3 == levelGroup?.childCount) {
                val view = View.inflate(context, R.layout.hand_heart_level_item_layout, null)
                val title = view.findViewById<TextView>(R.id.hand_heart_level_title)
                val credit = view.findViewById<TextView>(R.id.hand_heart_level_credit)

                title.text = "×${levelInfo.heart}"
                credit.text = "${levelInfo.score}积分"

                // Width 0 with weight 1 makes the cells in a row share its width equally, so a
                // lone last cell spans the whole row.
                val layoutHeight = YWResUtil.getDimension2(context, R.dimen.common_dp_96)
                val layoutParams = LinearLayout.LayoutParams(0, layoutHeight.toInt())

                (layoutParams as LinearLayout.LayoutParams).weight = 1f
                val margin = YWResUtil.getDimension2(context, R.dimen.common_dp_6).toInt()
                layoutParams.setMargins(margin, margin, margin, margin)

                if (levelInfo.isSelected) {
                    view.setBackgroundResource(R.drawable.shape_selected_hand_heart_level_item)
                } else {
                    view.setBackgroundResource(R.drawable.shape_normal_hand_heart_level_item)
                }

                // A disabled view does not deliver taps to the click listener set below, so
                // unaffordable tiers cannot be picked.
                if (!levelInfo.isEnable) {
                    val disableTextColor = YWResUtil.getColor(context, R.color.disabled_content)
                    title.alpha = 0.2f
                    credit.setTextColor(disableTextColor)
                    view.isEnabled = false
                }


                // A tap rebuilds the whole grid from the updated flags instead of swapping two
                // backgrounds.
                view.setOnClickListener {
                    resetLevelState(levelInfo)
                    inflateLevel()

                    EventTrackAgent.onClick(it)
                }

                levelLayout.addView(view, layoutParams)
            } else {
                // Attaching the finished row raises levelGroup's child count, which is what the
                // index / 3 comparison checks for the following cells.
                levelGroup?.addView(levelLayout, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ))

                levelLayout = HookLinearLayout(context)

                val view = View.inflate(context, R.layout.hand_heart_level_item_layout, null)
                val title = view.findViewById<TextView>(R.id.hand_heart_level_title)
                val credit = view.findViewById<TextView>(R.id.hand_heart_level_credit)

                title.text = "×${levelInfo.heart}"
                credit.text = "${levelInfo.score}积分"

                val layoutHeight = YWResUtil.getDimension2(context, R.dimen.common_dp_96)
                val layoutParams = LinearLayout.LayoutParams(0, layoutHeight.toInt())
                layoutParams.weight = 1f
                val margin = YWResUtil.getDimension2(context, R.dimen.common_dp_6).toInt()
                layoutParams.setMargins(margin, margin, margin, margin)

                if (levelInfo.isSelected) {
                    view.setBackgroundResource(R.drawable.shape_selected_hand_heart_level_item)
                } else {
                    view.setBackgroundResource(R.drawable.shape_normal_hand_heart_level_item)
                }

                if (!levelInfo.isEnable) {
                    val disableTextColor = YWResUtil.getColor(context, R.color.disabled_content)
                    title.alpha = 0.2f
                    credit.setTextColor(disableTextColor)
                    view.isEnabled = false
                }

                view.setOnClickListener {
                    resetLevelState(levelInfo)
                    inflateLevel()
                    EventTrackAgent.onClick(it)
                }

                levelLayout.addView(view, layoutParams)
            }
        }

        // The last row is added only if the loop did not already attach it and it holds at least
        // one cell, so an empty tier list adds nothing.
        if (levelGroup?.indexOfChild(levelLayout) == -1 && levelLayout.childCount != 0) {
            levelGroup?.addView(levelLayout, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
        }
    }

    /** 刷新当前挑选信息 */
    private fun refreshPickedInfo(levelInfo:HandHeartLevelInfo.LevelInfo?) {
        // Without a tier the bottom bar and button keep their previous text and listener.
        if (levelInfo == null) return
        actionButton?.text = "赠送${levelInfo.popularityValue}人气值"
        actionButton?.visibility = View.VISIBLE

        bottomTag1?.visibility = View.VISIBLE
        bottomTag2?.visibility = View.VISIBLE

        //“实付”之后的积分部分单独设置字号与颜色
        val spannableString = SpannableStringBuilder("实付")
        spannableString.append("${levelInfo.score}积分")
        //获取dimen资源文件里设置的size值
        val dimension2 = YWResUtil.getDimension2(context, R.dimen.common_dp_16)
        // Both spans start at offset 2, the length of "实付", so only the price part is restyled;
        // for a score of 30 the text is "实付30积分" and the spans cover "30积分". The dimension is
        // passed to AbsoluteSizeSpan as a pixel size.
        dimension2.let { spannableString.setSpan(AbsoluteSizeSpan(it.toInt()), 2, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
        //获取了color文件里的颜色值
        val color = YWResUtil.getColor(context, R.color.primary_content)
        color.let { spannableString.setSpan(ForegroundColorSpan(it), 2, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) }
        bottomTag1?.text = spannableString

        // The listener captures this tier's heart count, so the button always sends the amount
        // that was last picked.
        actionButton?.setOnClickListener {
            doSendHeart(levelInfo.heart); EventTrackAgent.onClick(it)
        }
    }

    /** 重置档位状态 */
    private fun resetLevelState(targetInfo: HandHeartLevelInfo.LevelInfo) {
        // Clears every other tier and selects the target only if it is enabled; the match uses ==,
        // which relies on LevelInfo's equals.
        levelDataList.forEachIndexed { _, item ->
            item.isSelected = (targetInfo == item) && item.isEnable
        }

        //刷新其它部件更改信息
        refreshPickedInfo(targetInfo)
    }

    /** 发送爱心 */
    private fun doSendHeart(heart: Int) {
        if (context == null) return
        // Offline sends stop here with a toast, before any loading overlay is added.
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(context, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show()
            return
        }

        // The overlay fills levelContainerView, and its clickable frame absorbs taps on the tiers
        // while the request runs.
        val loadingToast = getLoadingToast()
        levelContainerView?.addView(loadingToast, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT,
        ))

        // The overlay is removed on the first result, whether it succeeds or fails; on failure the
        // server's msg is shown, or a default network message when it is empty.
        viewModel.sendHandHeart(heart).observe(viewLifecycleOwner) {
            //移除等待view
            levelContainerView?.removeView(loadingToast)
            if (it == null || it.code != 0 || it.data == null) {
                ReaderToast.makeTextWithMessage(context, if (TextUtils.isEmpty(it?.msg)) "网络异常，请稍后再试" else it?.msg, Toast.LENGTH_SHORT).show()
            } else {
                // 选择不弹窗时不展示成功弹窗
                val param = viewModel.jumpParam
                // The success dialog is skipped only when jumpParam exists and its needShowDialog
                // is false.
                if (param == null || param.needShowDialog) {
                    showInviteDialog(it.data?.roleIcon, it.data?.totalHeart, it.data?.addPopularityValue)
                }

                //赠送成功后重新获取余额与状态
                setupData()

                // 通知比心成功
                LiveDataBus.getInstance().with("livedata_role_heart_success").postValue(true)

                // 发送弹幕
                sendFakeBarrage(it.data?.barrage)
            }
        }
    }

    /**
     * Builds a barrage item from the send response, with null user icon, name and content replaced
     * by empty strings, and hands it to the view model's callback with position 0.
     */
    private fun sendFakeBarrage(barrageBean: BarrageBean?) {
        if (barrageBean == null) return
        viewModel.bubbleBarrageCallback?.invoke(0, RVBubbleBarrageItemModel(barrageBean.userIcon ?: "", barrageBean.userName ?: "", barrageBean.content
            ?: "", barrageBean.giftUrl, true))
    }

    /**
     * The error layout and the bottom bar, remind text and tier grid are shown as opposites.
     */
    private fun switchErrorView(showErrorView: Boolean) {
        if (showErrorView) {
            errorLayout?.visibility = View.VISIBLE
            bottomLayout?.visibility = View.GONE
            remindText?.visibility = View.GONE
            levelGroup?.visibility = View.GONE
        } else {
            errorLayout?.visibility = View.GONE
            bottomLayout?.visibility = View.VISIBLE
            remindText?.visibility = View.VISIBLE
            levelGroup?.visibility = View.VISIBLE
        }
    }

    /**
     * Returns early without a context, because the dialog is built from requireContext.
     */
    private fun showInviteDialog(url:String?, heart:Int?, popularValue: Int?) {
        if (context == null) return

        val dialog = HandHeartSuccessDialog(requireContext())
        // Confirming closes the dialog, finishes the host activity and posts the give-heart event
        // on the bus.
        dialog.setButtonClickListener { view ->
            dialog.dismiss()
            activity?.finish()

            //通知已送出比心
            LiveDataBus.getInstance().with("livedata_role_give_heart").postValue(true)
            EventTrackAgent.onClick(view)
        }

        dialog.setData(viewModel.jumpParam?.bid?.toString(), viewModel.jumpParam?.roleId, url, heart, popularValue)
        // Any exception from show is caught and printed, so a failed show does not crash the send
        // flow.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the sending overlay: a centered 14dp label (unit 1 is dip) on a rounded background,
     * wrapped in a clickable frame that is returned; the result is null when there is no context.
     */
    fun getLoadingToast(): View? {
        context?.let {
            return HookTextView(it).also {
                it.text = "赠送中，请稍后..."
                it.setBackgroundResource(R.drawable.shape_round_solid_r8_extension_scrimstrong_p72)
                it.setTextSize(1, 14f)
                val textColor = YWResUtil.getColor(context, R.color.neutral_nonadaptive_content_on_inverse)
                it.setTextColor(textColor)

                val paddingH = YWResUtil.getDimension2(context, R.dimen.common_dp_16).toInt()
                val paddingV = YWResUtil.getDimension2(context, R.dimen.common_dp_12).toInt()
                it.setPadding(paddingH, paddingV, paddingH, paddingV)

                val contentViewContainer = HookFrameLayout(requireContext())
                contentViewContainer.addView(it, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.CENTER })

                contentViewContainer.isClickable = true
                return contentViewContainer
            }
        }

        return null
    }
}
