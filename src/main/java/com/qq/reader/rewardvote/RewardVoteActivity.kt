/*
 * Hosts a tabbed page for sending gifts, month tickets or hand hearts to a book, with bubble and
 * world barrages shown above the tabs. onCreate checks the runtime injection, turns intent extras
 * into a JumpParam shared with the ViewModel, builds the view delegate and subscribes to barrage,
 * bottom-info and vote-result LiveData. Each barrage response goes through onBarrageInfo into
 * world barrages (gift tab only), bubble barrages posted after a delay, and a hint for empty or
 * sparse barrages. Items the user sends are kept in per-tab lists and placed ahead of remote
 * dialogs whenever barrages are rebuilt. Login and cheer broadcasts ask the ViewModel to refresh,
 * and vote or gift results set RESULT_OK with a refresh flag for the caller.
 */
package com.qq.reader.rewardvote

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.rewardvote.bean.barrage.BarrageBean
import com.qq.reader.rewardvote.bean.barrage.BarrageResponse
import com.qq.reader.rewardvote.bean.bottom.BottomInfoResponse
import com.qq.reader.rewardvote.bean.vote.RewardGiftResponse
import com.qq.reader.rewardvote.bean.vote.VoteTicketResponse
import com.qq.reader.rewardvote.inject.RewardVoteRuntime
import com.qq.reader.rewardvote.model.RVBubbleBarrageItemModel
import com.qq.reader.rewardvote.model.WorldBarrageModel
import com.qq.reader.rewardvote.tab.GiftTabFragment
import com.qq.reader.rewardvote.tab.HandHeartTabFragment
import com.qq.reader.rewardvote.tab.MonthTicketTabFragment
import com.qq.reader.rewardvote.view.RewardVoteViewDelegate
import com.qq.reader.rewardvote.viewmodel.RewardVoteViewModel
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.base.mvvm.view.SwipeBackActivity

class RewardVoteActivity : ReaderBaseActivity() {

    /**
     * Assigned only after the RewardVoteRuntime check in onCreate passes; if that check fails,
     * this and the other lateinit fields stay unset.
     */
    private lateinit var viewModel: RewardVoteViewModel
    lateinit var viewDelegate: RewardVoteViewDelegate
    private lateinit var jumpParam: JumpParam
    /**
     * World barrages sent locally on the gift tab; buildWorldItems puts them before remote items,
     * and updateBarrageHint counts them.
     */
    private val worldBarrageList = mutableListOf<WorldBarrageModel>()
    /**
     * Locally sent bubbles, one list per tab; the tab that is current when the callback fires
     * picks the list.
     */
    private val bubbleBarrageList = mutableListOf<RVBubbleBarrageItemModel>()
    private val monthTicketBarrageList = mutableListOf<RVBubbleBarrageItemModel>()
    private val handHeartBarrageList = mutableListOf<RVBubbleBarrageItemModel>()
    /**
     * Last posted bubble runnable, kept so the next scheduleBubbleBarrage can cancel it.
     */
    private var bubbleRunnable: Runnable? = null
    /**
     * Becomes true only after both receivers are registered, so an early finish in onCreate skips
     * unregistering the login receiver.
     */
    private var isReceiverRegistered = false

    /**
     * Raw intent extras; missing numbers become -1, needShowDialog defaults to true, giveToRole to
     * false and roleId to null.
     */
    data class JumpParam(
        val bid: Long,
        val cid: Long,
        val uuid: Long,
        val tab: Int,
        val from: Int,
        val selectGiftId: Long,
        val needShowDialog: Boolean,
        val giveToRole: Boolean,
        val roleId: String?
    )

    private fun parseJumpParam(): JumpParam {
        return JumpParam(
            bid = intent.getLongExtra(BID, -1),
            cid = intent.getLongExtra(CID, -1),
            uuid = intent.getLongExtra(UUID, -1),
            tab = intent.getIntExtra(SHOW_TAB, -1),
            from = intent.getIntExtra(FROM, -1),
            selectGiftId = intent.getLongExtra(SELECT_GIFT_ID, -1),
            needShowDialog = intent.getBooleanExtra(NEED_SHOW_DIALOG, true),
            giveToRole = intent.getBooleanExtra(GIVE_TO_ROLE, false),
            roleId = intent?.getStringExtra(ROLE_ID)
        )
    }

    /**
     * Kept as a single instance, so observing the same LiveData again with this owner adds no
     * second subscription.
     */
    private val barrageObserver = Observer<BarrageResponse> { response ->
        onBarrageInfo(response)
    }

    /**
     * Fires on the local "broadcast_cheer_success" broadcast and only refreshes the bottom info.
     */
    private val cheerSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            viewModel.sendBottomRefreshBroadcast()
        }
    }

    /**
     * After a login, both barrages and bottom info are requested again, since both depend on the
     * user.
     */
    private val loginSuccessReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            viewModel.sendBarrageRefreshBroadcast()
            viewModel.sendBottomRefreshBroadcast()
        }
    }

    private val bottomInfoObserver = Observer<BottomInfoResponse> { response ->
        onBottomInfo(response)
    }

    /**
     * Intent extra keys that callers must use when starting this activity.
     */
    companion object {
        const val BID = "bid"
        const val CID = "cid"
        const val UUID = "uuid"
        const val SHOW_TAB = "showTab"
        const val FROM = "isFrom"
        const val SELECT_GIFT_ID = "select_gift_id"
        const val NEED_SHOW_DIALOG = "need_show_dialog"
        const val GIVE_TO_ROLE = "give_to_role"
        const val ROLE_ID = "ROLE_ID"
        const val RESULT_CODE = 18
    }

    override fun isLayoutFillWindow(): Boolean = false

    /**
     * Reports the interaction to SilentCallMonitor before normal handling.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    override fun showProgress(@StringRes messageId: Int) {
        ProgressDialogHelper.show(this, messageId)
    }

    /**
     * Passing 0 as the enter animation and the slide-out as the exit makes the page leave
     * downward; it is set after super so it applies to this finish.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, R.anim.rv_slide_out_bottom)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.rv_slide_out_bottom)
    }

    /**
     * Order matters: the runtime check comes first, then jumpParam must reach the ViewModel before
     * the delegate and observers use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disableUseAnimation()
        setContentView(R.layout.activity_reward_vote_barrage)
        // Without the injected runtime, the page logs and closes before any field is set up.
        if (!RewardVoteRuntime.isInitialized) {
            RVLogger.logError(
                "RewardVoteActivity",
                "Error | Please check whether the bridge class is injected before starting RewardVoteActivity"
            )
            finish()
            return
        }
        // 解析跳转参数
        jumpParam = parseJumpParam()
        // Scoped to this activity, so the ViewModel and its jumpParam outlive configuration
        // changes.
        viewModel = ViewModelProvider(this).get(RewardVoteViewModel::class.java)
        viewModel.jumpParam = jumpParam

        // 初始化ViewDelegate
        viewDelegate = RewardVoteViewDelegate(this, window.decorView, jumpParam.giveToRole)
        viewDelegate.initBarrage(this)
        viewDelegate.setBlurBackground(SwipeBackActivity.mActivityStack)

        // Shares the root view's background drawable through the ViewModel.
        viewModel.drawable = findViewById<ConstraintLayout>(R.id.rvRootView).background
        // Set before the observers so the tab checks see the requested tab on the first response;
        // ViewPager clamps out-of-range values, so the default -1 selects tab 0.
        viewDelegate.viewPager.currentItem = jumpParam.tab

        RVLogger.logInfo("RewardVoteActivity", "start | jumpParam: $jumpParam")
        registerPageChangeListener()
        observeBarrageInfo()
        observeBottomInfo()
        setBarrageTouchListener()
        configSendBarrage()
        // 注册localBroadcastReceiver
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(cheerSuccessReceiver, IntentFilter("broadcast_cheer_success"))
        // The login receiver is registered as a global broadcast receiver through ReceiverMonitor,
        // unlike the local cheer receiver.
        ReceiverMonitor.registerReceiver(
            this,
            loginSuccessReceiver,
            IntentFilter("com.xx.reader.loginok")
        )
        isReceiverRegistered = true
        // Retry from the error view asks for bottom info and barrages again.
        viewDelegate.setErrorClickListener {
            // 重新请求数据
            viewModel.sendBottomRefreshBroadcast()
            viewModel.sendBarrageRefreshBroadcast()
        }

        (viewDelegate.findViewCached(R.id.ivClose) as ImageView)
            .setOnClickListener(this::onCloseClick)
        observeVoteResults()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setBarrageTouchListener() {
        findViewById<LinearLayout>(R.id.llBarrageContainer)
            .setOnTouchListener(this::onBarrageTouch)
    }

    /**
     * Any touch on the barrage area closes the page; returning false leaves the event unconsumed.
     */
    private fun onBarrageTouch(v: View, event: MotionEvent): Boolean {
        finish()
        return false
    }

    /**
     * On failure, barrages already on screen are left as they are and only the hint is recomputed.
     */
    private fun onBarrageInfo(response: BarrageResponse) {
        RVLogger.logInfo(
            "RewardVoteActivity",
            "barrageInfoObserver | isSuccess:${response.isSuccess} errorMsg: ${response.errorMsg}"
        )
        if (response.isSuccess) {
            handleWorldBarrage(response)
            scheduleBubbleBarrage(response)
            updateBarrageHint(response)
        } else {
            updateBarrageHint(response)
        }
    }

    private fun onBottomInfo(response: BottomInfoResponse) {
        RVLogger.logInfo(
            "RewardVoteActivity",
            "bottomDialogInfoObserver | isSuccess:${response.isSuccess} isDiskCache:${response.isDiskCache} errorMsg: ${response.errorMsg}"
        )
        // Both conditions are required; for example, isSuccess true with code "1" still shows the
        // error view.
        if (response.isSuccess && response.code == "0") {
            viewDelegate.hideErrorView()
        } else {
            viewDelegate.showErrorView()
        }
    }

    /**
     * Gift-tab example: 1 remote reward dialog and 0 local bubbles give 1 <= 1, so the
     * few-barrages tip shows even when world barrages exist. Month-ticket example: 0 remote and 1
     * local give exactly 1, so the tip shows.
     */
    private fun updateBarrageHint(response: BarrageResponse) {
        //按页签分别判断，展示无弹幕时或弹幕过少时的提示
        if (isGiftTab()) {
            if (response.data?.reward?.dialogs.isNullOrEmpty() && response.data?.worldMsg?.dialogs.isNullOrEmpty() && worldBarrageList.isEmpty() && bubbleBarrageList.isEmpty()) {
                viewDelegate.showBarrageTip(getString(R.string.reward_vote_no_gift_text))
            } else {
                if ((response.data?.reward?.dialogs?.size ?: 0) + bubbleBarrageList.size <= 1) {
                    viewDelegate.showBarrageTip(getString(R.string.reward_vote_less_barrage_text))
                } else {
                    viewDelegate.hideBarrageTip()
                }
            }
        } else if (isMonthTicketTab()) {
            if (response.data?.monthTicket?.dialogs.isNullOrEmpty() && monthTicketBarrageList.isEmpty()) {
                viewDelegate.showBarrageTip(getString(R.string.reward_vote_no_gift_text))
            } else {
                if ((response.data?.monthTicket?.dialogs?.size ?: 0) + monthTicketBarrageList.size == 1) {
                    viewDelegate.showBarrageTip(getString(R.string.reward_vote_less_barrage_text))
                } else {
                    viewDelegate.hideBarrageTip()
                }
            }
        } else {
            //其他页签不展示提示
            viewDelegate.hideBarrageTip()
        }
    }

    /**
     * The tab checks read currentItem, so responses handled after a swipe go through the new tab's
     * branches; observers are also re-attached on each selection.
     */
    private fun registerPageChangeListener() {
        viewDelegate.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                RVLogger.logInfo(
                    "RewardVoteActivity",
                    "onPageSelected | position: $position"
                )
                observeBarrageInfo()
                observeBottomInfo()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    // 配置点亮成功和发送弹幕监听
    private fun configSendBarrage() {
        // A sent bubble is stored in the current tab's list, shown at once, and the hint is
        // recomputed from the last barrage response, if there is one.
        viewModel.bubbleBarrageCallback = { _, rewardModel ->
            if (isGiftTab()) {
                bubbleBarrageList.add(rewardModel)
            } else if (isMonthTicketTab()) {
                monthTicketBarrageList.add(rewardModel)
            } else if (isHandHeartTab()) {
                handHeartBarrageList.add(rewardModel)
            }
            viewDelegate.addBarrage(rewardModel)
            viewModel.barrageLiveData?.value?.let {
                updateBarrageHint(it)
            }
        }

        // World barrages sent while another tab is current are dropped, not stored.
        viewModel.worldBarrageCallback = { _, worldGiftItemModel ->
            if (isGiftTab()) {
                worldBarrageList.add(worldGiftItemModel)
                viewDelegate.addWorldBarrage(worldGiftItemModel)
                viewModel.barrageLiveData?.value?.let {
                    updateBarrageHint(it)
                }
            }
        }
    }

    /**
     * Local items come first, then remote dialogs. The gift tab keeps giftUrl, the month-ticket
     * tab maps count to ticketCount without giftUrl, and the hand-heart tab keeps both giftUrl and
     * count as heartCount. On any other tab the result is empty.
     */
    private fun buildBubbleItems(dialogs: List<BarrageBean>?): List<RVBubbleBarrageItemModel> {
        val result = mutableListOf<RVBubbleBarrageItemModel>()

        if (isGiftTab()) {
            // Add any local gift items first
            bubbleBarrageList.forEach { result.add(it) }

            // Then append remote dialogs
            dialogs?.forEach { bean ->
                result.add(
                    RVBubbleBarrageItemModel(
                        userIcon = bean.userIcon.orEmpty(),
                        userName = bean.userName.orEmpty(),
                        content = bean.content.orEmpty(),
                        giftUrl = bean.giftUrl,
                        isOwner = bean.owner == 1
                    )
                )
            }
        } else if (isMonthTicketTab()) {
            monthTicketBarrageList.forEach { result.add(it) }
            dialogs?.forEach { bean ->
                result.add(
                    RVBubbleBarrageItemModel(
                        userIcon = bean.userIcon.orEmpty(),
                        userName = bean.userName.orEmpty(),
                        content = bean.content.orEmpty(),
                        isOwner = bean.owner == 1,
                        ticketCount = bean.count
                    )
                )
            }
        } else if (isHandHeartTab()) {
            handHeartBarrageList.forEach { result.add(it) }
            dialogs?.forEach { bean ->
                result.add(
                    RVBubbleBarrageItemModel(
                        userIcon = bean.userIcon.orEmpty(),
                        userName = bean.userName.orEmpty(),
                        content = bean.content.orEmpty(),
                        giftUrl = bean.giftUrl,
                        isOwner = bean.owner == 1,
                        heartCount = bean.count
                    )
                )
            }
        }

        return result
    }

    /**
     * Locally sent items come first; each remote dialog gets a name-plus-content span colored with
     * its fontColor.
     */
    private fun buildWorldItems(dialogs: List<BarrageBean>?): List<WorldBarrageModel> {
        val items = mutableListOf<WorldBarrageModel>()
        worldBarrageList.forEach { m -> items.add(m) }
        dialogs?.forEach { bean ->
            val name = bean.userName.orEmpty()
            val content = bean.content.orEmpty()
            val spannable = RVUtil.buildUserNameSpan(name, content, bean.fontColor)

            val type = resolveBarrageType(bean)
            val model = WorldBarrageModel(
                type,
                bean.userIcon.orEmpty(),
                spannable,
                bean.giftUrl.orEmpty(),
                bean.icons,
                bean.rewardLeftColorValue,
                bean.rewardRightColorValue
            )
            items.add(model)
        }
        return items
    }

    /**
     * Examples: type 5 gives 3 whatever worldMsgType is; type 0 with worldMsgType 1 gives 1; type
     * 0 with worldMsgType 0 gives 2.
     */
    private fun resolveBarrageType(bean: BarrageBean): Int {
        // type为5时优先，否则根据worldMsgType判断
        return when (bean.type) {
            5 -> 3
            else -> when (bean.worldMsgType) {
                1 -> 1
                else -> 2
            }
        }
    }

    /**
     * Bubbles on screen are cleared right away; the rebuilt set appears 1000 ms later.
     */
    private fun scheduleBubbleBarrage(response: BarrageResponse) {
        viewDelegate.clearBarrages()
        // A new runnable is created on each call. Removing the previous one before
        // posting keeps at most one pending run, so repeated calls push the run back by another
        // 1000 ms.
        bubbleRunnable?.let { handler.removeCallbacks(it) }
        val runnable = Runnable { handleBubbleBarrage(response) }.also {
            bubbleRunnable = it
        }
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, 1000)
    }

    /**
     * The tab is read when the runnable runs, one second after scheduling, so a swipe in between
     * changes which section is used. Remote dialogs are used only when that section's isSupported
     * is true; otherwise only local items are shown.
     */
    private fun handleBubbleBarrage(barrageResponse: BarrageResponse) {
        var dialogs: List<BarrageBean>? = null
        //根据tab页签区分泡泡的数据来源，设置对应的弹幕模型类型
        if (isGiftTab()) {
            RVLogger.logInfo(
                "RewardVoteActivity",
                "handleBubbleBarrage | reward isSupported: ${barrageResponse.data?.reward?.isSupported} size: ${barrageResponse.data?.reward?.dialogs?.size}"
            )
            barrageResponse.data?.reward?.takeIf { it.isSupported == true }?.let {
                dialogs = it.dialogs
            }
        } else if (isMonthTicketTab()) {
            RVLogger.logInfo(
                "RewardVoteActivity",
                "handleBubbleBarrage | monthTicket isSupported: ${barrageResponse.data?.monthTicket?.isSupported}"
            )
            barrageResponse.data?.monthTicket?.takeIf { it.isSupported == true }?.let {
                dialogs = it.dialogs
            }
        } else if (isHandHeartTab()) {
            barrageResponse.data?.heart?.takeIf { it.isSupported == true }?.let {
                dialogs = it.dialogs
            }
        }

        // This local shadows the field of the same name, which buildBubbleItems reads.
        val bubbleBarrageList = buildBubbleItems(dialogs)
        if (bubbleBarrageList.isNotEmpty()) {
            viewDelegate.addBarrages(bubbleBarrageList)
        } else {
            // Reached only when there are neither local items nor supported remote dialogs.
            RVLogger.logError(
                "RewardVoteActivity",
                "handleBubbleBarrage | error: ${barrageResponse.errorMsg}"
            )
        }
    }

    private fun handleWorldBarrage(barrageResponse: BarrageResponse) {
        // World barrages stop on every response, so tabs other than the gift tab show none.
        viewDelegate.stopWorldBarrages()
        if (!isGiftTab()) return
        RVLogger.logInfo(
            "RewardVoteActivity",
            "handleWorldBarrage | " + "isSupported: ${barrageResponse.data?.worldMsg?.isSupported} size: ${barrageResponse.data?.worldMsg?.dialogs?.size} "
        )
        val dialogs = barrageResponse.data?.worldMsg?.dialogs
        if (barrageResponse.data?.worldMsg?.isSupported == true) {
            viewDelegate.addWorldBarrages(buildWorldItems(dialogs))
        } else {
            RVLogger.logError(
                "RewardVoteActivity",
                "handleWorldBarrage | error: ${barrageResponse.errorMsg}"
            )
        }
    }

    /**
     * The tab checks compare the fragment class of the current page, so they follow the adapter's
     * tab order, not a fixed index.
     */
    private fun isHandHeartTab(): Boolean {
        return viewDelegate.pageAdapter.getTabInfo(viewDelegate.viewPager.currentItem).cls == HandHeartTabFragment::class.java
    }

    private fun isGiftTab(): Boolean {
        return viewDelegate.pageAdapter.getTabInfo(viewDelegate.viewPager.currentItem).cls == GiftTabFragment::class.java
    }

    private fun isMonthTicketTab(): Boolean {
        return viewDelegate.pageAdapter.getTabInfo(viewDelegate.viewPager.currentItem).cls == MonthTicketTabFragment::class.java
    }

    /**
     * Closes first, then reports the click to tracking.
     */
    private fun onCloseClick(view: View?) {
        finish()
        EventTrackAgent.onClick(view)
    }

    private fun observeBarrageInfo() {
        viewModel.getBarrageInfo().observe(this, barrageObserver)
    }

    private fun observeBottomInfo() {
        viewModel.getBottomInfo().observe(this, bottomInfoObserver)
    }

    private fun observeVoteResults() {
        viewModel.voteTicketLiveData.observe(this) { voteTicketResponse ->
            onVoteTicketChanged(voteTicketResponse)
        }
        viewModel.rewardGiftLiveData.observe(this) { rewardGiftResponse ->
            onRewardGiftChanged(rewardGiftResponse)
        }
    }

    /**
     * Any emission, even null, marks the caller for refresh; the response content is not
     * inspected.
     */
    private fun onVoteTicketChanged(it: VoteTicketResponse?) {
        notifyRefreshResult("do vote")
    }

    private fun onRewardGiftChanged(it: RewardGiftResponse?) {
        notifyRefreshResult("do reward")
    }

    /**
     * The result stays set until the activity finishes; further calls set the same values again.
     */
    private fun notifyRefreshResult(reason: String) {
        RVLogger.logInfo("setActivityResultToRefresh", reason)
        // 通知调用方需要刷新
        Intent().also {
            it.putExtra("result_need_refresh", true)
            setResult(Activity.RESULT_OK, it)
        }
    }

    /**
     * The login receiver is unregistered only if it was registered; the cheer receiver is
     * unregistered from the local broadcast manager.
     */
    private fun destroyReceiverIfNeeded() {
        if (isReceiverRegistered) {
            ReceiverMonitor.unregisterReceiver(this, loginSuccessReceiver)
        }
        LocalBroadcastManager.getInstance(this).also {
            ReceiverMonitor.unregisterReceiver(it, cheerSuccessReceiver)
        }
    }

    /**
     * Receivers are released when the activity is destroyed, after super.onDestroy().
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyReceiverIfNeeded()
    }

}
