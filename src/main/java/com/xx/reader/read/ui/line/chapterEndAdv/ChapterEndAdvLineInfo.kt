/*
 * Wraps a ChapterEndAdvLine as a layered line whose view is a ChapterEndAdvWidget. The widget is
 * bound to the manager's current ad config both when it is created and each time the layer is
 * shown.
 */
package com.xx.reader.read.ui.line.chapterEndAdv

import android.content.Context
import android.view.View
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.view.ChapterEndAdvWidget
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class ChapterEndAdvLineInfo(
    private var manager: ChapterEndAdvManager
) : XXAbsLayerLineInfo(ChapterEndAdvLine()) {

    override fun createView(context: Context): View? {
        return ChapterEndAdvWidget(context, manager).also {
            it.bindAd(manager.getBookAdConfig())
        }
    }

    override fun onLayerShown(page: QTextPage?, view: View?) {
        // Binding again here picks up any config set on the shared manager after the widget was
        // first created.
        super.onLayerShown(page, view)
        if (view is ChapterEndAdvWidget) {
            view.bindAd(manager.getBookAdConfig())
        }
    }

    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? {
        return null
    }
}
