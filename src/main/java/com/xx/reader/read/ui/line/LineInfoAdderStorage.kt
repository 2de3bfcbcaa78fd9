/*
 * Lazily builds, once, the ordered list of thirteen adders that ChapterFormatInterceptor consults.
 * It also owns the four managers that those adders share with the interceptor's setters. Updates
 * written into a manager reach adders that already exist, because both hold the same instance.
 * Book info and the reader, by contrast, are given to adders only when the list is built. So
 * setBookInfo and setBookReader affect adders only if they are called before the first
 * getLineInfoAdders.
 */
package com.xx.reader.read.ui.line

import android.content.Context

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.ui.line.author.AuthorWordCommentLineAdder
import com.xx.reader.read.ui.line.author.AuthorWordHeaderLineAdder
import com.xx.reader.read.ui.line.author.AuthorWordLineAdder
import com.xx.reader.read.ui.line.author.AuthorWordReplyLineAdder
import com.xx.reader.read.ui.line.chapterEndAdv.ChapterEndAdvLineInfoAdder
import com.xx.reader.read.ui.line.chapterEndAdv.ChapterEndAdvManager
import com.xx.reader.read.ui.line.chapterEndRecommend.ChapterEndRecommendManager
import com.xx.reader.read.ui.line.chapterEndRecommend.RecommendLineInfoAdder
import com.xx.reader.read.ui.line.chapterend.ChapterEndWidgetLineInfoAdder
import com.xx.reader.read.ui.line.chapterend.ChapterOverInfoManager
import com.xx.reader.read.ui.line.club.ChapterEndClubWidgetLineInfoAdder
import com.xx.reader.read.ui.line.endpage.BookEndPageAdder
import com.xx.reader.read.ui.line.goldenSentence.GoldenSentenceLineInfoAdder
import com.xx.reader.read.ui.line.headpage.BookIntroAdder
import com.xx.reader.read.ui.line.interactiveComment.InteractiveCommentLineInfoAdder
import com.xx.reader.read.ui.line.interactiveComment.InteractiveCommentManager
import com.xx.reader.read.ui.line.media.MediaTextImageLineInfoAdder
import com.ixlefen.reader.framework.YWBookReader

import java.util.concurrent.CopyOnWriteArrayList

class LineInfoAdderStorage(
    private val context: Context,
    private val authorWordsSrcManager: AuthorWordsSrcManager,
    private val readConfigAdapter: ReadConfigAdapter,
    private var bookReader: YWBookReader? = null,
    private var bookInfo: BookInfo? = null,
    private val chapterManager: XXTxtChapterManager
) {
    /**
     * CopyOnWriteArrayList lets callers iterate while another thread fills it, and iteration works
     * on a snapshot.
     */
    private val lineInfoAdders = CopyOnWriteArrayList<ILineInfoAdder>()
    /**
     * chapterOverInfoManager goes to both ChapterEndClubWidgetLineInfoAdder and
     * ChapterEndWidgetLineInfoAdder. chapterEndRecommendManager goes to both
     * RecommendLineInfoAdder and ChapterEndAdvLineInfoAdder.
     */
    val chapterOverInfoManager = ChapterOverInfoManager()
    val chapterEndRecommendManager = ChapterEndRecommendManager()
    val chapterEndAdvManager = ChapterEndAdvManager()
    val interactiveCommentManager = InteractiveCommentManager()

    /**
     * Double-checked filling. The unlocked emptiness test skips the lock once the list is filled,
     * and the second test under the lock stops two threads from both adding the adders. Insertion
     * order here is the order in which lines are collected, from the four author-word adders first
     * to InteractiveCommentLineInfoAdder last.
     */
    fun getLineInfoAdders(): List<ILineInfoAdder> {
        if (lineInfoAdders.isEmpty()) {
            synchronized(this) {
                if (lineInfoAdders.isEmpty()) {
                    lineInfoAdders.add(AuthorWordHeaderLineAdder(authorWordsSrcManager))
                    lineInfoAdders.add(AuthorWordLineAdder(authorWordsSrcManager))
                    lineInfoAdders.add(AuthorWordReplyLineAdder(authorWordsSrcManager))
                    lineInfoAdders.add(AuthorWordCommentLineAdder(authorWordsSrcManager))
                    lineInfoAdders.add(BookIntroAdder(bookReader, bookInfo))

                    lineInfoAdders.add(
                        ChapterEndClubWidgetLineInfoAdder(
                            context,
                            bookReader,
                            bookInfo,
                            chapterOverInfoManager
                        )
                    )
                    lineInfoAdders.add(
                        ChapterEndWidgetLineInfoAdder(
                            bookReader, bookInfo, chapterOverInfoManager
                        )
                    )
                    lineInfoAdders.add(
                        RecommendLineInfoAdder(
                            bookInfo,
                            chapterEndRecommendManager
                        )
                    )
                    lineInfoAdders.add(
                        ChapterEndAdvLineInfoAdder(
                            context,
                            bookInfo,
                            chapterEndAdvManager,
                            chapterEndRecommendManager
                        )
                    )
                    lineInfoAdders.add(BookEndPageAdder(context, bookReader, bookInfo))
                    lineInfoAdders.add(
                        GoldenSentenceLineInfoAdder(
                            context,
                            bookInfo,
                            readConfigAdapter
                        )
                    )
                    lineInfoAdders.add(
                        MediaTextImageLineInfoAdder(
                            context, bookInfo, chapterManager,
                            readConfigAdapter
                        )
                    )
                    lineInfoAdders.add(InteractiveCommentLineInfoAdder(interactiveCommentManager, readConfigAdapter))
                }
            }
        }
        // Returns the live list, not a copy. Nothing here removes from it, so after the first fill
        // its contents stay fixed.
        return synchronized(this) { lineInfoAdders }
    }

    /**
     * Only changes the value used when the adder list is first built.
     */
    fun setBookInfo(bookInfo: BookInfo?) {
        this.bookInfo = bookInfo
    }

    fun setBookReader(bookReader: YWBookReader?) {
        this.bookReader = bookReader
    }
}
