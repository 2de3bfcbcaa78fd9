/*
 * Works out how tall the chapter-end widget line is on the page, using the current shelf and
 * chapter-over state. The constructor gives the line type 1005, which is the type the adder asks
 * history for, and sizes the line straight away. When the adder reuses a stored line, it calls
 * refreshHeight again so the height follows changes in the shared ChapterOverInfoManager.
 */
package com.xx.reader.read.ui.line.chapterend

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.engine.QTextLine

class ChapterEndWidgetLine(
    lineText: String,
    private val bookInfo: BookInfo?,
    private val chapterOverInfoManager: ChapterOverInfoManager?
) :
    QTextLine(lineText) {

    private val logTag = "ChapterEndWidgetLine"

    init {
        setLineType(1005)
        refreshHeight()
    }

    fun refreshHeight() {
        //判断是否加入书架
        val isInBookShelf =
            YWRouter.getProvider(IBookshelfApi::class.java)
                ?.isBookOnShelf(bookInfo?.id.toString()) == true


        // Elvis binds tighter than the comparison, so this reads as (size ?: 0) > 0, which is true
        // only when a role list with at least one entry exists.
        val roleInfo =
            chapterOverInfoManager?.getRoleInfo()?.roleList?.size ?: 0 > 0


        val chapterOverInfo = chapterOverInfoManager?.getOverInfo()


        //判断是否展示打赏
        val showReward = chapterOverInfo?.rewardRecord?.canReward ?: false
        //判断是否展示月票
        val showMonthTicket = chapterOverInfo?.mTicketInfo?.isVote ?: false


        // This case wins over the others: a shelved book with a dirty manager gets 70dp even when
        // reward or vote would show.
        if (isInBookShelf && chapterOverInfoManager?.isDirty() == true) {
            setLineHeight(YWCommonUtil.dpToPx(70f).toFloat())
        } else if (!roleInfo && !showReward && !showMonthTicket) {
            setLineHeight(YWCommonUtil.dpToPx(56f).toFloat())
            Logger.i(
                logTag,
                "chapterOverInfo:${chapterOverInfoManager?.getOverInfo()}",
                true
            )
        } else {
            //FIXME 固定高度
            setLineHeight(YWCommonUtil.dpToPx(126f).toFloat())
        }
        Logger.i(
            logTag,
            "lineH:${getLineHeight()},inBookshelf:${isInBookShelf},showReward:${showReward},showVote:${showMonthTicket}",
            true
        )
    }
}
