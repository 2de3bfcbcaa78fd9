/*
 * Supplies and recycles the views for layer lines on content pages. getLayer first reuses a cached
 * view of the same layer type. Otherwise it asks an XXAbsLayerLineInfo to create one, and
 * onLayerRecycled puts views back into that cache. Show and hide events are forwarded only to
 * XXAbsLayerLineInfo lines, and no pre or post layers are ever supplied.
 */
package com.xx.reader.read.internal

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.framework.callback.IOnContentPagePrepareListener
import com.ixlefen.reader.framework.entity.reader.line.AbsLayerLineInfo
import com.ixlefen.reader.framework.entity.reader.line.LineInfoLayerRecycleCache
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

class ReadPagePrepareListener(
    private val context: Context
) : IOnContentPagePrepareListener {

    /**
     * Keyed by layerType and filled only by onLayerRecycled. Views of type 1006 never enter it.
     */
    private var layerCache: LineInfoLayerRecycleCache = LineInfoLayerRecycleCache()

    override fun onLayerHidden(lineInfo: AbsLayerLineInfo, layer: View, renderPage: QTextPage) {
        if (lineInfo is XXAbsLayerLineInfo) {
            lineInfo.onLayerHidden(renderPage, layer)
            return
        }
    }

    override fun preparePreLayers(
        layout: FrameLayout?,
        pageInfo: ReadPageInfo<*>
    ): List<View>? {
        return ArrayList()
    }

    override fun onLayerShown(lineInfo: AbsLayerLineInfo, layer: View, renderPage: QTextPage) {
        if (lineInfo is XXAbsLayerLineInfo) {
            lineInfo.onLayerShown(renderPage, layer)
            return
        }
    }

    override fun onLayerRecycled(lineInfo: AbsLayerLineInfo, layer: View) {
        // layers of type 1006 are not kept for reuse
        if (lineInfo.layerType != 1006) {
            layerCache.addRecycledView(lineInfo.layerType, layer)
        }
    }

    override fun preparePostLayers(
        layout: FrameLayout?,
        pageInfo: ReadPageInfo<*>
    ): List<View>? {
        return ArrayList()
    }

    /**
     * A cached view is handed out without calling createView. Lines of other classes get null when
     * nothing of their type is cached.
     */
    override fun getLayer(lineInfo: AbsLayerLineInfo, renderPage: QTextPage): View? {
        return layerCache.getRecycledView(lineInfo.layerType) ?: if (lineInfo is XXAbsLayerLineInfo) {
            lineInfo.createView(context)
        } else null
    }

}
