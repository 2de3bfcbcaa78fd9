/*
 * Wraps a GoldenSentenceLine as a layer line whose view is a GoldenSentenceWidget. When the layer
 * is shown, it passes the book, the chapter id and the current role audio bean to that widget.
 */
package com.xx.reader.read.ui.line.goldenSentence

import android.content.Context
import android.view.View
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.role.RoleAudioBean
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.view.GoldenSentenceWidget
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

/**
 * roleAudioBean is mutable so the adder can replace it on an existing instance. The new value
 * reaches the widget on the next onLayerShown.
 */
class GoldenSentenceLineInfo(
    private val bookInfo: BookInfo?,
    var roleAudioBean: RoleAudioBean?,
    private val readConfigAdapter: ReadConfigAdapter
) : XXAbsLayerLineInfo(GoldenSentenceLine("角色金句语音", readConfigAdapter)) {

    override fun onLayerShown(page: QTextPage?, view: View?) {
        super.onLayerShown(page, view)
        // Any view of another type is left untouched.
        if (view is GoldenSentenceWidget) {
            view.updateData(bookInfo, chapterId, roleAudioBean)
        }
    }

    override fun createView(context: Context): View {
        return GoldenSentenceWidget(context)
    }

    /**
     * Always returns null and never makes a copy bound to the given line.
     */
    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? {
        return null
    }
}
