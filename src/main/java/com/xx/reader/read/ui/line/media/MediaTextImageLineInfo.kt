/*
 * Presents one in-text image as a special layer line in the page engine. The constructor sizes the
 * line from the precomputed draw info. createView builds the widget and attaches statistics data.
 * onLayerShown binds the image bean and draw info to that widget whenever the layer is shown.
 * copyWithLine rebuilds an equivalent instance from the same book, chapter, bean and draw info.
 */
package com.xx.reader.read.ui.line.media

import android.content.Context
import android.graphics.Paint
import android.view.View
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

/**
 * 图片的行
 */
class MediaTextImageLineInfo(
    private val bookInfo: BookInfo?,
    private val chapterId: Long,
    mediaTextImageBean: MediaTextImageBean,
    imageDrawInfo: MediaTextImageDrawInfo,
    private val chapterManager: XXTxtChapterManager,
    private val readConfigAdapter: ReadConfigAdapter
) :
    XXAbsLayerLineInfo(MediaTextImageLine(readConfigAdapter)) {

    var imageBean: MediaTextImageBean
        private set

    private val drawInfo: MediaTextImageDrawInfo

    init {
        this.imageBean = mediaTextImageBean
        this.drawInfo = imageDrawInfo

        val paint = Paint()
        paint.textSize = ReadSettingHolder.pendingIndex.toFloat()
        val titleSpacing: Float = LayoutSetting.getTitleSpacing(paint)
        // The line height is the drawn image height plus the title spacing measured at the pending
        // text size; for example, a draw height of 900 and spacing of 40 give 940.
        textLine.setLineHeight(imageDrawInfo.drawHeight + titleSpacing)
    }

    /**
     * The kind is the bean id as text, so lines for different images report different kinds.
     */
    override fun getLineKind(): String = imageBean.id.toString()

    /**
     * The copy does not reuse the passed textLine; its constructor creates a new line and
     * recomputes its height.
     */
    override fun copyWithLine(textLine: QTextLine?): QTextSpecialLineInfo {
        return MediaTextImageLineInfo(
            bookInfo,
            chapterId,
            imageBean,
            drawInfo,
            chapterManager,
            readConfigAdapter
        )
    }

    override fun createView(context: Context): View {
        val mediaTextImageWidget = MediaTextImageWidget(context, chapterManager)
        // When no global reader exists, the widget is returned without one.
        ReaderModule.bookReader?.let {
            mediaTextImageWidget.setBookReader(it)
        }
        StatisticsBinder.bindStatistical(mediaTextImageWidget) { dataSet ->
            dataSet.setData("pdid", "new_read_page_illustration")
            dataSet.setData("x2", "1")
            // x5 pairs the book id with the chapter id; a null bookInfo turns the id into the text
            // "null".
            dataSet.setData(
                "x5",
                StatisticsUtils.buildChapterJson(
                    bookInfo?.id.toString(), chapterId
                )
            )
        }
        return mediaTextImageWidget
    }

    override fun onLayerShown(page: QTextPage?, view: View?) {
        super.onLayerShown(page, view)

        (view as? MediaTextImageWidget)?.let {
            // Binding happens on show rather than on creation, and only when the view really is a
            // MediaTextImageWidget.
            it.bind(bookInfo, chapterId, imageBean, drawInfo)
        }
    }
}
