/*
 * Shows a one-time bubble popup under an anchor view on the bookstore classify page, naming the
 * sub-tabs of the first tab. tryShowGuidePop copies the tab list and checks every precondition
 * through canShowGuidePop. It then builds and displays the popup in showGuidePop. Only when
 * showGuidePop reports success is the shown flag stored in Config.BookStackConfig, so later calls
 * fail the isAlreadyShown check. If no guide text can be built, nothing is displayed and the flag
 * stays unset.
 */
package com.qq.reader.bookstore.guide

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qq.reader.appconfig.Config
import com.qq.reader.bookstore.fragment.NativeBookStoreStackClassifyFragment
import com.qq.reader.common.utils.YWStringUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.bookstore.qweb.fragment.BaseFragment
import com.qq.reader.module.feed.widget.MaskPopupWindow
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.widget.TabInfo
import com.qq.reader.widget.ZipTabInfo
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

/**
 * 书城分类页引导弹窗逻辑
 */
object BookStackGuidePopHelper {

    /** The helper itself, as its Java callers reach it. */
    @JvmField
    val instance: BookStackGuidePopHelper = this

    fun tryShowGuidePop(fragment: NativeBookStoreStackClassifyFragment, anchorView: View?, tabInfoList: List<TabInfo>) {
        Logger.i(TAG, "tryShowGuidePop", true)

        val infoList = tabInfoList.toMutableList()
        if (canShowGuidePop(fragment, anchorView, infoList)) {
            // canShowGuidePop returns true only when anchorView is non-null, so the !! cannot
            // throw here.
            if (showGuidePop(fragment, anchorView!!, infoList)) {
                // Marking happens only after a successful display, so a false result leaves a
                // later call free to try again.
                Config.BookStackConfig.markGuideShown()
            }
        }
    }

    private fun canShowGuidePop(fragment: NativeBookStoreStackClassifyFragment, anchorView: View?, infoList: List<TabInfo>): Boolean {
        val activity = fragment.activity // Act存活?
        val fragHasCallOnResumed = fragment.hasCallOnResumed()
        val parentFrag = fragment.parentFragment
        // With no parent, or a parent that is not a BaseFragment, the page counts as not resumed,
        // and that blocks the popup.
        val parentFragHasCallOnResumed = if (parentFrag is BaseFragment) { parentFrag.hasCallOnResumed() } else false
        val hasAnchorView = (anchorView != null) // 有锚点view?
        val isAlreadyShown = Config.BookStackConfig.isAlreadyShown() // 已经弹过一次了?
        val isTabListEmpty = infoList.isEmpty()
        // The empty check comes first so that index 0 is never read from an empty list.
        val isFirstTabZip = if (isTabListEmpty) { false } else { infoList.get(0) is ZipTabInfo } // 第一个tab是ZipTabInfo?

        Logger.i(
            TAG,
            "canShowGuidePop | isActAlive = ${activity != null && !activity.isFinishing}" +
                    ", fragmentVisible = $fragHasCallOnResumed" +
                    ", parentFragResume = $parentFragHasCallOnResumed" +
                    ", hasAnchorView = $hasAnchorView" +
                    ", isAlreadyShown = $isAlreadyShown" +
                    ", isTabListEmpty = $isTabListEmpty" +
                    ", isFirstTabZip = $isFirstTabZip",
            true
        )

        // All eight conditions must hold at once. For example, a finishing activity or a first tab
        // that is not a ZipTabInfo alone stops the popup.
        return (activity != null
                && !activity.isFinishing
                && fragHasCallOnResumed
                && parentFragHasCallOnResumed
                && hasAnchorView
                && !isAlreadyShown
                && !isTabListEmpty
                && isFirstTabZip
                )

    }

    private fun showGuidePop(fragment: NativeBookStoreStackClassifyFragment, anchorView: View, infoList: List<TabInfo>): Boolean {
        Logger.i(TAG, "showGuidePop: start", true)
        val helperHost = fragment.activity
        if (helperHost == null) {
            Logger.i(TAG, "showGuidePop: end | activity is null", true)
            return false
        }

        val guidePop = MaskPopupWindow(helperHost).apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isOutsideTouchable = false
            // As a focusable popup window it takes key input, while touches outside it do not
            // dismiss it; the close button below dismisses it.
            isFocusable = true
            setEnabled(false)
            setBackgroundDrawable(null)
        }

        val container = LayoutInflater.from(helperHost).inflate(R.layout.layout_book_stack_first_guide_popup, null)
        container.background = BubbleDrawable(
            ContextCompat.getColor(helperHost, com.xx.pay.R.color.keep_gray800),
            YWCommonUtil.dpToPx(8f),
            1,
            0,
            YWCommonUtil.dpToPx(33f),
            YWCommonUtil.dpToPx(16f),
            YWCommonUtil.dpToPx(8f)
        )

        val guide = container.findViewById<TextView>(R.id.tv_guide)
        val guideText = buildGuideText(infoList)
        // buildGuideText returns null when the first tab is not a ZipTabInfo. In that case the
        // method returns false without showing anything, so tryShowGuidePop does not mark the
        // guide as shown.
        if (TextUtils.isEmpty(guideText)) {
            Logger.i(TAG, "showGuidePop: end | guide text is empty", true)
            return false
        } else {
            guide.text = guideText
        }


        container.findViewById<ImageView>(R.id.iv_close_btn).setOnClickListener { closeView ->
            onCloseClicked(guidePop, closeView)
        }

        guidePop.contentView = container

        // Zero offsets place the popup directly under the anchor's bottom-left corner.
        guidePop.showAsDropDown(anchorView, 0, 0)

        Logger.i(TAG, "showGuidePop: end | success", true)

        return true
    }

    /**
     * Dismisses the popup first, then reports the click on the close view to event tracking.
     */
    private fun onCloseClicked(guidePop: MaskPopupWindow, view: View?) {
        guidePop.dismiss()
        EventTrackAgent.onClick(view)
    }

    private fun buildGuideText(tabList: List<TabInfo>): String? {
        if (tabList.isNotEmpty() && tabList[0] is ZipTabInfo) {
            val parentTab = tabList[0] as ZipTabInfo
            val allTabs = parentTab.innerTabInfoList

            // Example: inner titles "男生" and "出版" give "点击可查看更多内容\n男生小说、出版". Blank titles are
            // skipped and get no separator.
            val dst = YWStringUtil.getBuilderWith("点击可查看更多内容\n")
            allTabs.forEach { tabInfo ->
                var currTitle = tabInfo.title
                if (!TextUtils.isEmpty(currTitle)) {
                    dst.append(currTitle)
                    if ("男生" == currTitle || "女生" == currTitle) dst.append("小说") // 男生/女生 显示为 男生小说/女生小说
                    dst.append("、")
                }
            }
            // This removes the trailing "、" after the last title. If no title was appended, it
            // removes the prefix's trailing newline instead.
            dst.deleteCharAt(dst.length - 1)
            return dst.toString()
        } else {
            return null
        }
    }

    private const val TAG = "BookStackGuidePopHelper"
}
