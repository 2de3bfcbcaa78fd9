/*
 * Pairs a comment bean with a layer line built from InteractiveCommentLine with a fixed label. The
 * layer's view is an InteractiveCommentWidget, and the current commentBean is pushed into it each
 * time the layer is shown.
 */
package com.xx.reader.read.ui.line.interactiveComment

import android.content.Context
import android.view.View
import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.view.InteractiveCommentWidget
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

/**
 * A reassigned commentBean takes effect at the next onLayerShown.
 */
class InteractiveCommentLineInfo(
    var commentBean: InteractiveCommentBean?,
    readConfigAdapter: ReadConfigAdapter
) : XXAbsLayerLineInfo(
    InteractiveCommentLine(
       "作家/角色互动段评"
    ,readConfigAdapter)
) {

    override fun createView(context: Context): View = InteractiveCommentWidget(context)

    override fun onLayerShown(qTextPage: QTextPage?, v: View?) {
        super.onLayerShown(qTextPage, v)
        if(v is InteractiveCommentWidget){
            v.updateData(commentBean)
        }
    }

    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? {
        return null
    }

}
