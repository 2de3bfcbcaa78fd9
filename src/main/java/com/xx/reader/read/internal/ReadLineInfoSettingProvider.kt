/*
 * Extends the framework's default line settings with four extra line kinds for the author words
 * block, identified by line indexes 1000 to 1003, each pairing a drawer with an optional click
 * interceptor. createSettings builds the default list, bolds lines of type 2, appends the header,
 * bottom, reply and comment settings, stores the list and then passes the current book, handler
 * and reader reference to every drawer and interceptor that implements IReadPageCtxSetter.
 * applyContext can be called again later to replace those values. Clicks reach the app through a
 * weakly held listener, so nothing fires once that listener is gone.
 */
package com.xx.reader.read.internal

import android.graphics.Paint
import android.text.TextPaint
import android.text.TextUtils
import com.qq.reader.common.Init
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.StatisticsUtils
import com.tencent.util.WeakReferenceHandler
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.R
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.ui.line.IReadPageCtxSetter
import com.xx.reader.read.ui.line.author.AuthorWordCommentLineClicker
import com.xx.reader.read.ui.line.author.AuthorWordCommentLineDraw
import com.xx.reader.read.ui.line.author.AuthorWordHeaderLineDraw
import com.xx.reader.read.ui.line.author.AuthorWordLineDraw
import com.xx.reader.read.ui.line.author.AuthorWordReplyLineDraw
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.controller.event.impl.AbsLineClickInterceptor
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.setting.DefReadLineInfoSettingProvider
import com.ixlefen.reader.framework.setting.NoDuplicateSettingList
import com.ixlefen.reader.framework.setting.ReadLineInfoSetting
import format.txt.layout.LineBreakParams
import java.lang.ref.WeakReference

internal class ReadLineInfoSettingProvider(
    private var handler: WeakReferenceHandler,
    private val configAdapter: ReadConfigAdapter,
    val authorWordsSrcManager: AuthorWordsSrcManager,
    val clickListenerRef: WeakReference<ReadLineInfoClickListener?>?
) : DefReadLineInfoSettingProvider() {

    /**
     * Last non-null book given to applyContext. It feeds the header hit width, the reply
     * statistics and the comment clicker's chapterId.
     */
    private var bookInfo: BookInfo? = null
    private var bookReaderRef: WeakReference<YWBookReader>? = null
    /**
     * Set only by createSettings. While it is null, applyContext updates its own fields and the
     * comment clicker but no drawers.
     */
    private var settingList: NoDuplicateSettingList<ReadLineInfoSetting>? = null

    /**
     * Every callback is reached through clickListenerRef, so none is called when that reference is
     * null or has been cleared.
     */
    interface ReadLineInfoClickListener {
        fun onHeaderClick()
        fun onReplyClick(chapterId: Long, paraNo: Int, title: String)
        fun onCommentClick(chapterId: Long, paraNo: Int)
    }

    /**
     * These margins are read from the layout params provider on each access, so the click checks
     * follow layout changes without a rebuild.
     */
    private val marginTop: Int get() = configAdapter.layoutParamsProvider.marginTop

    private val marginBottom: Int get() = configAdapter.layoutParamsProvider.marginBottom

    private val leftMargin: Int get() = configAdapter.layoutParamsProvider.marginLeft

    private val rightMargin: Int get() = configAdapter.layoutParamsProvider.marginRight

    /**
     * Works on a copy of the given paint with letter spacing cleared and a 16dp text size, so the
     * caller's paint is not changed. The offsets are fixed when this runs: if toDimensionInt(16)
     * gives 48 and the left margin is 20, startOffset is 68. lineCount and spaceNo pass straight
     * through.
     */
    private fun createLineBreakParams(paint: TextPaint, lineCount: Int, spaceNo: Int): LineBreakParams {
        val newPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            set(paint)
            letterSpacing = 0f
            textSize = YWResUtil.getDimension2(Init.applicationContext, R.dimen.common_dp_16).toFloat()
        }

        val paddingStart = toDimensionInt(16) + leftMargin
        val paddingEnd = toDimensionInt(16) + rightMargin

        return LineBreakParams(newPaint, lineCount, spaceNo).apply {
            startOffset = paddingStart
            endOffset = paddingEnd
            isEnabled = false
            lineHeight = toDimensionInt(24).toFloat()
            letterSpacing = toDimensionInt(24).toFloat()
        }
    }

    override fun createSettings(drawStateManager: DrawStateManager): NoDuplicateSettingList<ReadLineInfoSetting> {
        val list = super.createSettings(drawStateManager)
        // Only the default settings are present at this point, so the four settings added below
        // are not bolded. The drawer's paint is changed in place.
        list.forEach { lineSetting ->
            if (lineSetting.lineType == 2) {
                lineSetting.drawer.paint.isFakeBoldText = true
            }
        }

        // author words header line; a click on the author area notifies the listener
        val headerSetting = ReadLineInfoSetting(
            1000,
            null,
            AuthorWordHeaderLineDraw(),
            object : AbsLineClickInterceptor() {
                override fun onLineClick(x: Float, y: Float, lineInfo: ReadLineInfo?): Boolean {
                    val isHit = lineInfo?.lineIndex == 1000
                    if (isHit) {
                        val headerPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                            textSize = YWResUtil.getDimension2(Init.applicationContext, R.dimen.common_dp_14).toFloat()
                            isFakeBoldText = true
                        }
                        // A null or empty author gives a width of zero, so the box shrinks to a
                        // square one header-height wide.
                        val authorLen = if (!TextUtils.isEmpty(bookInfo?.author)) headerPaint.measureText(bookInfo?.author ?: "").toInt() else 0
                        val startX = leftMargin + toDimensionInt(16)
                        val startY = toDimensionInt(16)
                        val headerHeight = toDimensionInt(24)
                        return (x in startX.toFloat()..((startX + headerHeight + authorLen).toFloat()) && y in startY.toFloat()..((startY + headerHeight).toFloat()))
                            .also {
                                // The listener is notified only on a hit, and a miss returns false
                                // so the touch is not consumed.
                                if (it) { clickListenerRef?.get()?.onHeaderClick() }
                            }
                    }
                    return false
                }
            }
        )

        // Index 1001 has no click interceptor. It is the only added setting that carries its own
        // line-break params, built from the margins as they are when createSettings runs.
        val bottomSetting = ReadLineInfoSetting(
            1001,
            createLineBreakParams(TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = ReadSettingHolder.pendingIndex.toFloat() }, marginBottom, marginTop),
            AuthorWordLineDraw(),
            null
        )

        val replySetting = ReadLineInfoSetting(
            1002,
            null,
            AuthorWordReplyLineDraw(),
            object : AbsLineClickInterceptor() {
                override fun onLineClick(x: Float, y: Float, lineInfo: ReadLineInfo?): Boolean {
                    if (lineInfo == null) return false

                    // A hit needs x between the left margin and layoutWidth minus the right
                    // margin. y must run from 0 to the line height minus 24 units, so the bottom
                    // strip of the line does not respond. For example, a 200px line with 72 for 24
                    // accepts y up to 128.
                    val isHit = lineInfo.lineIndex == 1002 &&
                            x in leftMargin.toFloat()..(configAdapter.layoutParamsProvider.layoutWidth.toFloat() - rightMargin) &&
                            y in 0f..(lineInfo.lineInfo.textLine.height - toDimensionInt(24).toFloat())

                    if (!isHit) return false

                    // The line's pageOffset serves as the chapter id for both the listener and the
                    // author words lookup. A missing paragraph item falls back to paragraph 1.
                    val chapterId = lineInfo.pageOffset
                    val paraNo = lineInfo.paraItem?.paraNo ?: 1
                    var title = ""
                    // The title is looked up only while a listener is alive. A chapter with no
                    // stored author words gives an empty title.
                    clickListenerRef?.get()?.let { listener ->
                        title = authorWordsSrcManager.getAuthorWordsSrc(chapterId)?.content ?: ""
                        listener.onReplyClick(chapterId, paraNo, title)
                    }

                    // The statistics event is sent on every hit, even with no listener. An unknown
                    // book gives an empty bookId.
                    val dataMap = RDMStatMapUtil.getDefaultParams().apply {
                        put("dt", "button")
                        put("pdid", "new_read_page")
                        put("did", "")
                        val bookId: String = bookInfo?.id?.toString() ?: ""
                        val x5 = StatisticsUtils.buildChapterEndJson(bookId, chapterId)
                        put("x5", x5)
                    }
                    RDM.stat("event_A128", dataMap, Init.applicationContext)

                    return true
                }
            }
        )

        // The same lazy clicker instance serves every createSettings call, so the chapterId set by
        // applyContext reaches the clicker in use.
        val authorCommentSetting = ReadLineInfoSetting(
            1003,
            null,
            AuthorWordCommentLineDraw(authorWordsSrcManager),
            authorCommentLineClicker
        )

        list.apply {
            add(headerSetting)
            add(bottomSetting)
            add(replySetting)
            add(authorCommentSetting)
        }
        settingList = list
        // Passing the stored fields back in applies the current context to the new list.
        // applyContext skips null arguments and keeps the existing values.
        applyContext(bookInfo, handler, bookReaderRef)
        return list
    }

    private val authorCommentLineClicker by lazy {
        // The callback reads clickListenerRef on each click, so a cleared listener just drops the
        // comment click.
        AuthorWordCommentLineClicker(configAdapter) { chapterId, paraNo ->
            clickListenerRef?.get()?.onCommentClick(chapterId, paraNo)
        }
    }

    /**
     * A null argument leaves the current value in place, so these values can never be reset to
     * null here. Each stored setting whose drawer or interceptor implements IReadPageCtxSetter
     * gets all three values. Then the comment clicker's chapterId becomes the book id, or null
     * while there is no book.
     */
    fun applyContext(
        newBook: BookInfo?,
        newHandler: WeakReferenceHandler?,
        newBookReader: WeakReference<YWBookReader>?
    ) {
        newBook?.let {  bookInfo = it }
        newHandler?.let { handler = it }
        newBookReader?.let { bookReaderRef = it }
        settingList?.forEach {
            (it.drawer as? IReadPageCtxSetter)?.apply {
                setBookInfo(bookInfo)
                setHandler(handler)
                setBookReader(bookReaderRef)
            }
            (it.clickInterceptor as? IReadPageCtxSetter)?.apply {
                setBookInfo(bookInfo)
                setHandler(handler)
                setBookReader(bookReaderRef)
            }
        }
        authorCommentLineClicker.chapterId = bookInfo?.id
    }
}
