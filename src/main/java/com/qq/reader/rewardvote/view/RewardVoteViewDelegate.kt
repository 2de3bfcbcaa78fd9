/*
 * Wires up a reward-and-vote screen from an already inflated container view: it builds the bubble
 * barrage, the single-line world barrage and the two-tab pager, then exposes calls that feed
 * barrages and show or hide the tip, the error view and a blurred background. Every view is
 * reached through findViewCached, which keeps lookups by id in viewCache. initBarrage must run
 * before any barrage, pager or destroy method, because those read lateinit properties that only it
 * assigns, and reading one earlier throws. onDestroyView releases both barrage engines and is
 * marked to run on the lifecycle's ON_DESTROY event.
 */
package com.qq.reader.rewardvote.view

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.bumptech.glide.Glide
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.module.bookstore.qweb.InnerNestedViewPager
import com.qq.reader.module.bookstore.qweb.WebAdViewPager
import com.qq.reader.qrbubblebarrage.QRBubbleBarrage
import com.qq.reader.rewardvote.R
import com.qq.reader.rewardvote.RVLogger
import com.qq.reader.rewardvote.RVUtil
import com.qq.reader.rewardvote.model.RVBubbleBarrageItemModel
import com.qq.reader.rewardvote.model.WorldBarrageModel
import com.qq.reader.rewardvote.tab.GiftTabFragment
import com.qq.reader.rewardvote.tab.HandHeartTabFragment
import com.qq.reader.rewardvote.tab.MonthTicketTabFragment
import com.qq.reader.rewardvote.tab.RewardVoteFragmentPageAdapter
import com.qq.reader.rewardvote.tab.RewardVoteMagicIndicatorDelegate
import com.qq.reader.rewardvote.tab.RewardVoteTabInfo
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.EmptyView
import com.qq.reader.widget.TabInfo
import com.qq.reader.worldbarrage.WorldBarrageController
import com.ixlefen.baseutil.YWBitmapUtil
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import java.lang.ref.WeakReference
import java.util.Stack
import net.lucode.hackware.magicindicator.MagicIndicator

/**
 * isHandHeart only decides which pair of tabs setupTabsAndPager creates; context must be a
 * ReaderBaseActivity, since the pager's fragment manager is taken from it by a cast.
 */
class RewardVoteViewDelegate(override val context: Context, override val containerView: View, private var isHandHeart: Boolean) : IViewDelegate {

    private lateinit var bubbleBarrage: QRBubbleBarrage
    private lateinit var worldBarrageController: WorldBarrageController<WorldBarrageModel>
    private lateinit var barrageAdapter: RVBubbleBarrageAdapter

    private lateinit var magicIndicatorDelegate: RewardVoteMagicIndicatorDelegate
    private lateinit var magicIndicator: MagicIndicator
    lateinit var viewPager: WebAdViewPager
    lateinit var pageAdapter: RewardVoteFragmentPageAdapter

    /**
     * Maps a view id to its found view; entries are only added, never removed, so a view replaced
     * inside containerView after its first lookup keeps returning the old instance.
     */
    val viewCache = mutableMapOf<Int, View>()

    /**
     * Filled only by setupTabsAndPager and handed to both the page adapter and the indicator
     * delegate, so all three work from the same tab order.
     */
    private val tabs = arrayListOf<TabInfo>()

    /**
     * Appends two tabs and binds pager and indicator to them; calling it a second time would
     * append two more tabs to the same list. The hand-heart set is hand heart then gift, the other
     * set is gift then month ticket.
     */
    private fun setupTabsAndPager() {
        if (isHandHeart) {
            tabs.add(RewardVoteTabInfo(HandHeartTabFragment::class.java, null, "比心"))
            tabs.add(RewardVoteTabInfo(GiftTabFragment::class.java, null, "送礼物"))
        } else {
            tabs.add(RewardVoteTabInfo(GiftTabFragment::class.java, null, context.getString(R.string.reward_vote_bixin)))
            tabs.add(RewardVoteTabInfo(MonthTicketTabFragment::class.java, null, context.getString(R.string.reward_vote_ticket)))
        }

        magicIndicator = findViewCached(R.id.common_tab_tabs)!! as MagicIndicator
        // The view must really be an InnerNestedViewPager, otherwise this cast throws even though
        // the field is typed as WebAdViewPager.
        viewPager = findViewCached(R.id.common_tab_viewpager)!! as InnerNestedViewPager
        pageAdapter = RewardVoteFragmentPageAdapter((context as ReaderBaseActivity).supportFragmentManager, tabs, viewPager)
        viewPager.addOnPageChangeListener(pageAdapter.getPageChangeListener())
        viewPager.adapter = pageAdapter
        viewPager.setEnableScroll(true)
        // With two tabs the limit is 2, so both tab fragments stay alive while the user swipes
        // between them.
        viewPager.offscreenPageLimit = tabs.size
        viewPager.initViewPager()
        magicIndicatorDelegate = RewardVoteMagicIndicatorDelegate(context, magicIndicator, viewPager, tabs, isHandHeart)
        magicIndicatorDelegate.initNavigator()
    }


    /**
     * Runs the caller's handler first, then reports the click to EventTrackAgent with the same
     * view.
     */
    private fun invokeClick(function: (v: View?) -> Unit, view: View) {
        function.invoke(view)
        EventTrackAgent.onClick(view)
    }

    /**
     * 添加单条热评
     */
    fun addBarrage(barrageModel: RVBubbleBarrageItemModel) {
        // Inserts at the position bubbleBarrage.index reports, not at the end of the list.
        barrageAdapter.addItem(bubbleBarrage.index, barrageModel)
    }

    /**
     * 添加多条热评
     */
    fun addBarrages(barrageModels: List<RVBubbleBarrageItemModel>) {
        // The whole list goes in at bubbleBarrage.index, keeping its own order.
        barrageAdapter.addItems(bubbleBarrage.index, barrageModels)
    }

    /**
     * 添加单条全局热评
     */
    fun addWorldBarrage(barrageModel: WorldBarrageModel) {
        // Inserting at currentIndex puts the new item where the controller is now positioned,
        // whereas addWorldBarrages appends to the end; start() is called after every insertion.
        worldBarrageController.barrages.add(worldBarrageController.currentIndex, barrageModel)
        worldBarrageController.start()
    }

    /**
     * 添加多条全局热评
     */
    fun addWorldBarrages(barrageModels: List<WorldBarrageModel>) {
        worldBarrageController.barrages.addAll(barrageModels)
        worldBarrageController.start()
    }

    /**
     * 清空热评
     */
    fun clearBarrages() {
        barrageAdapter.clearItems()
    }

    /**
     * Only the world barrage is cleared; the bubble barrage keeps its items.
     */
    fun stopWorldBarrages() {
        worldBarrageController.clear()
    }

    fun hideBarrageTip() {
        (findViewCached(R.id.tvBarrageTip)!! as TextView).visibility = View.GONE
    }

    fun hideErrorView() {
        (findViewCached(R.id.errorView)!! as EmptyView).visibility = View.GONE
    }

    /**
     * Releases both barrage engines; the annotation has effect only while this object is
     * registered as an observer of a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroyView() {
        bubbleBarrage.release()
        worldBarrageController.release()
    }

    override fun initBarrage(lifecycle: LifecycleOwner) {
        super.initBarrage(lifecycle)
        // Gives every bubble row a wrapped size and an 8dp top margin inside llBarrageContainer.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.topMargin = YWCommonUtil.dpToPx(8f)
        barrageAdapter = RVBubbleBarrageAdapter(context)
        // At most four bubbles show at once, cycling and looping through the adapter's items.
        bubbleBarrage = QRBubbleBarrage.Builder(context)
            .setBarrageContainer((findViewCached(R.id.llBarrageContainer)!! as LinearLayout))
            .setAdapter(barrageAdapter)
            .setMaxCount(4) // 显示4条
            .setDuration2(1600L)
            .setLayoutParams(layoutParams)
            .setCyclic(true) // 支持循环
            .setLoop(true).build()

        // The controller animates the vGWorldBarrage view, WorldBarrageBindView fills it for each
        // item, and the slide distance is set to the screen width.
        worldBarrageController = WorldBarrageController()
        worldBarrageController.dismissOnSingle = true // 单条滚动后消失
        worldBarrageController.targetView = findViewCached(R.id.vGWorldBarrage)!!
        worldBarrageController.onBindView = WorldBarrageBindView(findViewCached(R.id.vGWorldBarrage))
        worldBarrageController.slideDistance = YWDeviceUtil.getScreenWidth()
        worldBarrageController.loop = true

        // Tabs and pager are built last, so the pager is ready only once initBarrage has run.
        setupTabsAndPager()
    }

    fun showBarrageTip(tip: String) {
        (findViewCached(R.id.tvBarrageTip)!! as TextView).visibility = View.VISIBLE
        (findViewCached(R.id.tvBarrageTip)!! as TextView).text = tip
    }

    /**
     * Captures the window of the activity just below the top of the stack, e.g. index 1 of a
     * three-entry stack; with fewer than two entries, or when the capture throws or yields null, a
     * pool bitmap of a quarter of the screen size is used instead, e.g. 1080 by 2340 becomes 270
     * by 585.
     */
    fun setBlurBackground(mActivityStack: Stack<WeakReference<Activity>>) {
        var bitmap: Bitmap? = null
        if (mActivityStack.size - 2 >= 0) {
            val activity = mActivityStack[mActivityStack.size - 2].get()
            try {
                bitmap = RVUtil.captureWindowBitmap(activity, 4)
            } catch (e: Exception) {
                RVLogger.logError("setBlurBackground", "failure: ${e.message}")
            }
        }

        if (bitmap == null) {
            val bitmapPool = Glide.get(Init.applicationContext).bitmapPool
            val width = CommonConstant.screenWidth / 4
            val height = CommonConstant.screenHeight / 4
            bitmap = bitmapPool[width, height, Bitmap.Config.ARGB_8888]
        }
        // A black overlay with alpha 0xCC (204 of 255) darkens the image before YWBitmapUtil.blur
        // runs on it, and the result becomes the rvRootView background.
        val canvas = Canvas(bitmap!!)
        canvas.drawColor(Color.parseColor("#CC000000"))
        YWBitmapUtil.blur(bitmap, 6, true)
        (findViewCached(R.id.rvRootView)!! as ConstraintLayout).background = BitmapDrawable(context.resources, bitmap)
    }

    /**
     * Passing null removes any listener; otherwise each click goes through invokeClick, so it is
     * also tracked.
     */
    fun setErrorClickListener(function: ((v: View?) -> Unit)?) {
        (findViewCached(R.id.errorView)!! as EmptyView).setOnClickListener(
            if (function != null) View.OnClickListener { invokeClick(function, it) } else null
        )
    }

    fun showErrorView() {
        (findViewCached(R.id.errorView)!! as EmptyView).visibility = View.VISIBLE
    }

    /**
     * Returns the cached view or searches containerView; a null result is not cached, so a missing
     * id is searched again on every call, and callers that apply !! throw for it.
     */
    fun findViewCached(id: Int): View? {
        val view = viewCache[id]
        return if (view != null) view else {
            val foundView = containerView.findViewById<View>(id)
            if (foundView != null) viewCache[id] = foundView
            return foundView
        }
    }
}
