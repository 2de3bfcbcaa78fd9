/*
 * Turns taps on the comment line into a callback and a statistics event. A tap counts only when
 * the line's lineIndex is 1003 and the point lies between the left and right margins and above the
 * line's bottom 24dp. An accepted tap within one second of the previous accepted tap is consumed
 * but does nothing. Width and margins are read from readConfig on every access, so layout changes
 * apply at once.
 */
package com.xx.reader.read.ui.line.author

import com.qq.reader.common.Init
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.StatisticsUtils
import com.xx.reader.read.internal.ReadConfigAdapter
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.framework.controller.event.impl.AbsLineClickInterceptor
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import java.util.Calendar

/**
 * callback receives the tapped line's page offset and the paragraph number of its paragraph item.
 */
class AuthorWordCommentLineClicker(private val readConfig: ReadConfigAdapter, private val callback: (chapterOffset: Long, chapterId: Int) -> Unit) :
    AbsLineClickInterceptor() {

    /**
     * Set from outside and used only in the statistics payload; null becomes an empty string.
     */
    var chapterId: Long? = null

    private val pageWidth: Float
        get() = readConfig.layoutParamsProvider.getLayoutWidth().toFloat()
    private val leftMargin: Float
        get() = readConfig.layoutParamsProvider.getMarginLeft().toFloat()
    private val rightMargin: Float
        get() = readConfig.layoutParamsProvider.getMarginRight().toFloat()
    /**
     * Starting at 0 makes the first tap always pass the one-second check.
     */
    private var lastClickTime = 0L


    override fun onLineClick(x: Float, y: Float, info: ReadLineInfo?): Boolean {
        if (info == null) return false
        if (info.lineIndex == 1003) {
            val startX = leftMargin
            val endX = pageWidth - rightMargin
            val startY = 0f
            // y is compared from 0, so it is relative to the line top, and the bottom 24dp of the
            // line does not respond.
            val endY = info.lineInfo.textLine.lineHeight -  24.toDimensionInt()
            if (x in startX..endX && y in startY..endY) {
                val chapterOffset = info.pageOffset
                // Falls back to 1 when the line has no paragraph item.
                val chapterId = info.paraItem?.paraNo ?: 1
                val currentTime = Calendar.getInstance().timeInMillis
                // For example, a tap 400ms after the last accepted one is ignored, and a tap after
                // 1200ms fires.
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime // 更新上次点击时间
                    callback(chapterOffset, chapterId)
                    val params = RDMStatMapUtil.getDefaultParams()
                    params["dt"] = "button"
                    params["pdid"] = "new_read_page"
                    params["did"] = ""
                    params["x5"] =
                        StatisticsUtils.buildChapterEndJson(this.chapterId?.toString() ?: "", chapterOffset)
                    RDM.stat("event_A129", params, Init.applicationContext)
                }
                // Returns true even when the debounce skipped the callback, so the tap never
                // passes on to other handlers.
                return true
            }
        }
        return false
    }

    companion object
}
