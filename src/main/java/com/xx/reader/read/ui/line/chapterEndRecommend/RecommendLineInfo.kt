/*
 * Wraps a RecommendLine as a layered line whose view is a RecommendWidget showing up to three
 * books taken from the shared manager. The books are fetched once and cached, and the same list is
 * bound when the view is created and each time the layer is shown. A new fetch happens only while
 * the cached list is empty.
 */
package com.xx.reader.read.ui.line.chapterEndRecommend

import android.content.Context
import android.view.View
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.view.RecommendWidget
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

/**
 * 章尾推荐行信息
 */
class RecommendLineInfo(
    private val bookInfo: BookInfo?,
    private var manager: ChapterEndRecommendManager
): XXAbsLayerLineInfo(RecommendLine("章尾推书")) {
    private val name = "RecommendLineInfo"
    private var recommendBooks: List<ChapterEndRecommendInfo.RecommendBookItem>? = null

    /**
     * Rotates the manager only when nothing is cached or the cache is empty, so two line infos
     * shown in turn get different books.
     */
    private fun loadRecommendBooks(): List<ChapterEndRecommendInfo.RecommendBookItem> {
        recommendBooks?.let {
            if (it.isEmpty()) {
                recommendBooks = manager.rotateBooks(3)
            }
        } ?: let {
            recommendBooks = manager.rotateBooks(3)
        }
        // The cast cannot fail, since both branches above leave a non-null list.
        return recommendBooks as List<ChapterEndRecommendInfo.RecommendBookItem>
    }

    override fun createView(context: Context): View {
        return RecommendWidget(context, bookInfo).also {
            it.updateRecommend(chapterId, loadRecommendBooks())
        }
    }

    // 展示时刷新推荐数据
    override fun onLayerShown(page: QTextPage?, view: View?) {
        // With a non-empty cache this binds the same books again. Only an empty cache triggers a
        // new rotation.
        super.onLayerShown(page, view)
        if (view is RecommendWidget) {
            view.updateRecommend(chapterId, loadRecommendBooks())
        }
    }

    override fun getLineKind(): String {
        return name
    }

    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? {
        return null
    }
}
