/*
 * Schedules and shows a one-time guide bubble beside a role paragraph-end signature in the reader.
 * Observers on the view model's nightModeFlag and pageInfoList call checkAndScheduleTip, which
 * posts one reusable Runnable on anchorView after 300 ms. When it runs, it asks the tip
 * controller, scans the current pages for a visible signature whose tag has roleAppear set, and
 * anchors the bubble at that signature's drawn rectangle. Showing the bubble sets tipShown, clears
 * the flag and stores a timestamp, so later checks and later observeTipState calls stop.
 * bookReader and tipController must be set before the Runnable fires, or it shows nothing.
 */
package com.xx.reader.read.ui.paraend

import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.api.bean.ParaCommentSummaryModel
import com.xx.reader.common.ui.widget.FullScreenHintBubbleWindow
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.internal.XXParaEndSignatureManager
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.entity.ParaEndSignature
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

/**
 * 作用：管理段评角色入场引导气泡的调度、显隐。
 *
 * 代码块职责：
 * 1. 监听引导检查标记和页面数据变化，以决定是否显示引导气泡
 * 2. 延迟 300ms 后查找可见的角色段评签名并锚定气泡显示
 * 3. 提供取消和重置接口
 *
 * 对外影响/调用关系：
 * - 通过 XXParaEndSignatureManager 获取段评签名的绘制区域大小，
 *   通过 FullScreenHintBubbleWindow 渲染引导气泡
 */
class RoleParaEndTipHelper(
    private val context: Context,
    private val anchorView: View?,
    private val paraEndSignatureManager: XXParaEndSignatureManager
) {

    /**
     * Supplied through setTipController; canShow is asked twice, once when the delayed Runnable
     * runs and again in showBubbleAt just before the bubble appears.
     */
    interface IParaEndTipController {
        fun canShow(): Boolean
    }

    /**
     * Pairs a matched signature with its page, because the anchor position needs the page's
     * offsetY as well as the signature's padding.
     */
    class PageAndParaEndSignature(
        val pageInfo: ReadPageInfo<*>,
        val signature: ParaEndSignature
    )

    /**
     * The single Runnable posted on anchorView; cancelScheduledShow removes it from the queue but
     * keeps the reference, so the next schedule reposts the same object, and it is cleared only
     * after showing or on reset.
     */
    private var pendingShow: Runnable? = null
    private var bubbleWindow: FullScreenHintBubbleWindow? = null
    private var bookReader: YWBookReader? = null
    private var configAdapter: ReadConfigAdapter? = null
    private var tipController: IParaEndTipController? = null
    /**
     * Guard against showing twice; it is seeded from the stored timestamp in observeTipState and
     * set in showBubbleAt.
     */
    private var tipShown = false
    private var viewModel: ReaderViewModel? = null

    /**
     * Only a ReaderActivity context yields a view model; otherwise viewModel stays null,
     * checkAndScheduleTip always reads false and observeTipState registers nothing.
     */
    init {
        if (context is ReaderActivity) {
            viewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
    }

    fun setBookReader(bookReader: YWBookReader?) {
        this.bookReader = bookReader
    }

    fun setConfigAdapter(adapter: ReadConfigAdapter?) {
        this.configAdapter = adapter
    }

    fun setTipController(controller: IParaEndTipController?) {
        this.tipController = controller
    }

    fun checkAndScheduleTip() {
        // A null view model or an unset flag counts as false, so nothing is scheduled.
        val tipCheck = viewModel?.nightModeFlag?.value ?: false
        Logger.i(TAG, "showParaEndRoleTipBubbleWithCheck tipCheck:$tipCheck paraEndRoleTipBubbleHasShown:$tipShown")
        if (tipCheck && !tipShown) {
            // Removing the earlier post first keeps at most one copy queued, so repeated calls
            // push the show back to 300 ms after the latest call instead of stacking.
            cancelScheduledShow()
            val r = pendingShow ?: Runnable {
                val controller = tipController
                if (controller?.canShow() == true) {
                    val target = findVisibleSignature()
                    if (target != null) {
                        val anchorRect = computeAnchorRect(target.signature, target.pageInfo)
                        showBubbleAt(anchorRect)
                    }
                }
            }.also { pendingShow = it }
            // View.postDelayed runs the Runnable on the main thread, which showBubbleAt relies on
            // when it sets the LiveData value; with a null anchorView nothing is posted.
            anchorView?.postDelayed(r, DELAY_SHOW)
        }
    }

    fun observeTipState() {
        // Any stored timestamp above zero means the bubble was shown in an earlier session, so no
        // observers are added.
        tipShown = ReaderConfig.getLastHintParaEndRoleTimeStamp() > 0L
        Logger.i(TAG, "observeParaEndRoleTip paraEndRoleTipBubbleHasShown:$tipShown")
        if (tipShown || context !is LifecycleOwner) return
        viewModel?.nightModeFlag?.observe(
            context
        ) { isNight ->
            if (isNight == true) {
                // The immediate call runs the check 300 ms later; the call posted at 1000 ms
                // retries at about 1300 ms if the first found no visible signature, and does
                // nothing if the bubble already appeared, because tipShown is then true.
                checkAndScheduleTip()
                anchorView?.postDelayed({ checkAndScheduleTip() }, DELAY_SHOW_ONE_SEC)
            }
        }
        // Each new page list re-checks while the flag stays true, so a signature that scrolls into
        // view later can still get the bubble.
        viewModel?.pageInfoList?.observe(
            context
        ) { pageList ->
            if (pageList != null) checkAndScheduleTip()
        }
    }

    /**
     * A Runnable already queued still runs after this but shows nothing, since tipController is
     * then null and canShow cannot be true; the bubble window is rebuilt on the next show.
     */
    fun reset() {
        bookReader = null
        configAdapter = null
        tipController = null
        pendingShow = null
        bubbleWindow = null
    }

    fun cancelPendingTip() {
        cancelScheduledShow()
    }

    private fun findVisibleSignature(): PageAndParaEndSignature? {
        // Pages are scanned in list order and the first matching signature wins; a missing reader
        // or an empty list yields null.
        val pageList: MutableList<ReadPageInfo<*>> = bookReader?.viewController?.getCurrentPageList() ?: return null
        if (pageList.isEmpty()) return null
        // The title offset marks the top of the readable area; without an adapter it is 0, so a
        // signature right at the top edge counts.
        val headerHeight = configAdapter?.layoutParamsProvider?.getTitleOffset() ?: 0
        Logger.i(TAG, "findVisibleParaEndSignatureThenShowBubble pageSize:${pageList.size} headerHeight:$headerHeight")
        for (page in pageList) {
            // Only pages with isLastPage set are searched for signatures.
            if (!page.isLastPage) {
                Logger.i(TAG, "findVisibleParaEndSignatureThenShowBubble readPageInfo.isBindParaEndSignature is false")
                continue
            }
            val signatureList = page.paraEndSignatures
            Logger.i(TAG, "findVisibleParaEndSignatureThenShowBubble signatureSize:${signatureList.size}")
            for (sig in signatureList) {
                if (isVisibleRoleSignature(sig, page, headerHeight)) {
                    return PageAndParaEndSignature(page, sig)
                }
            }
        }
        return null
    }

    private fun isVisibleRoleSignature(sig: ParaEndSignature, page: ReadPageInfo<*>, headerHeight: Int): Boolean {
        val tag = sig.tag
        if (tag is ParaCommentSummaryModel) {
            Logger.i(TAG, "isVisibleRoleParaEndSignature paragraphOffset:${tag.paragraphOffset} count:${tag.count} visible:${tag.drawnSoVisible}")
        }
        // Example: endPadding 400 on a page with offsetY -150 gives paraEndY 250, which is visible
        // with headerHeight 120 and screenHeight 2000; with offsetY -300 it would be 100 and fall
        // under the header.
        val paraEndY = sig.endPadding + page.offsetY
        val visible = tag is ParaCommentSummaryModel &&
                tag.drawnSoVisible &&
                paraEndY >= headerHeight &&
                paraEndY <= CommonConstant.screenHeight
        if (!visible) return false
        val t = sig.tag
        // A visible signature whose tag lacks roleAppear still returns false.
        if (t is ParaCommentSummaryModel && t.roleAppear) {
            Logger.i(TAG, "isVisibleRoleParaEndSignature roleAppear")
            return true
        }
        return false
    }

    /**
     * Example: startPadding 40, endPadding 400, offsetY -150 and a 100 x 50 destRect give Rect(40,
     * 250, 140, 300); every signature gets the same anchor size from the manager's shared
     * destRect.
     */
    private fun computeAnchorRect(sig: ParaEndSignature, page: ReadPageInfo<*>): Rect {
        val l = sig.startPadding
        val t = sig.endPadding + page.offsetY
        val r = l + paraEndSignatureManager.destRect.width()
        val b = t + paraEndSignatureManager.destRect.height()
        return Rect(l, t, r, b)
    }

    private fun showBubbleAt(anchorRect: Rect) {
        val canShow = tipController?.canShow() ?: false
        Logger.i(TAG, "realShowParaEndRoleBubbleTip anchorRect:$anchorRect canShow:$canShow")
        if (!canShow) return

        // State is updated before showing: tipShown blocks later checks, the false flag reaches
        // the observer as a no-op, and the timestamp keeps observeTipState from re-arming in later
        // sessions.
        tipShown = true
        viewModel?.nightModeFlag?.value = false
        ReaderConfig.setLastHintParaEndRoleTimeStamp(System.currentTimeMillis())
        val bubble = getBubbleView()
        bubble?.show(anchorView, anchorRect)
        // Clearing the Runnable here means any later schedule builds a new one.
        pendingShow = null
    }

    private fun cancelScheduledShow() {
        val r = pendingShow
        if (r != null) {
            anchorView?.removeCallbacks(r)
        }
    }

    /**
     * Built once and cached until reset; the text uses the theme's background color and the bubble
     * its text color, so the bubble appears inverted against the page.
     */
    private fun getBubbleView(): FullScreenHintBubbleWindow? {
        if (bubbleWindow != null) return bubbleWindow
        bubbleWindow = object : FullScreenHintBubbleWindow(context) {
            override fun createContentView(
                ctx: Context,
                window: FullScreenHintBubbleWindow
            ): View? {
                val root = LayoutInflater.from(ctx)
                    .inflate(R.layout.xx_paraend_role_tip_bubble_layout, null)
                val closeLayout: View = root.findViewById(R.id.bubble_hint_close)
                val bubbleText: TextView = root.findViewById(R.id.bubble_hint_text)
                val emoji: TextView = root.findViewById(R.id.bubble_hint_close)
                val textColor = ReadResUtils.resolveColor(
                    ctx,
                    ReadSettingHolder.theme.styleRes,
                    ReadSettingHolder.theme.id,
                    R.attr.colorBackground
                )
                bubbleText.setTextColor(textColor)
                emoji.setTextColor(textColor)
                closeLayout.background =
                    ColorDrawableUtils.ShapeDrawableBuilder()
                        .setStrokeColor(textColor)
                        .setStrokeWidth(YWResUtil.getDimension2(ctx, R.dimen.common_dp_0_5).toInt())
                        .setCornerRadius(YWResUtil.getDimension2(ctx, R.dimen.common_dp_8).toInt())
                        .build()
                // Dismisses the window and reports the click to the tracking agent.
                closeLayout.setOnClickListener {
                    window.dismiss()
                    EventTrackAgent.onClick(it)
                }
                return root
            }
        }
        bubbleWindow?.setDismissOnClick(true)
        val color = ReadResUtils.resolveColor(
            context,
            ReadSettingHolder.theme.styleRes,
            ReadSettingHolder.theme.id,
            R.attr.colorText
        )
        bubbleWindow?.setBubbleColor(color)
        return bubbleWindow
    }

    companion object {
        /**
         * DELAY_SHOW delays every scheduled check; DELAY_SHOW_ONE_SEC is used only for the retry
         * posted when the flag turns true.
         */
        private const val DELAY_SHOW = 300L
        private const val DELAY_SHOW_ONE_SEC = 1000L
        private const val TAG = "RoleParaEndHelper"
    }
}
