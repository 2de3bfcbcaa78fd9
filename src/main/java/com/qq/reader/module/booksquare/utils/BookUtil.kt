/*
 * Formats related-book data for book-square posts and fills a book cover layout. buildInfoText
 * picks the fields to join with "·" from the book's numeric type. bindBookCover loads the cover
 * image and toggles icons from the same type values, so type 2 shows the audio play icon and type
 * 3 the comic icon.
 */
package com.qq.reader.module.booksquare.utils

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.common.utils.YWStringUtil
import com.qq.reader.common.utils.loadImage
import com.qq.reader.module.booksquare.post.PostData
import com.xx.reader.R
import com.ixlefen.baseutil.setGone as hide
import com.ixlefen.baseutil.setVisible as show

object BookUtil {
    /**
     * Source-only marker placed on bindBookCover's type parameter; it enforces no range of values.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class BookType

    //如果类型类的关联书籍，返回对应正文文本
    fun buildInfoText(bookData: PostData.BookData): String {
        // Any null result from this when becomes an empty string, and unknown types also give an
        // empty string.
        return when (bookData.type) {
            // For type 1 with form 1, only the author name and third-level category are joined.
            1 -> if(bookData.form == 1){
                YWStringUtil.join(
                    "·",
                    bookData.authorName,
                    bookData.category3Name
                )
            }else{
                // Otherwise the text joins the second-level category, finished or serializing
                // status, the formatted word count, and every tag spread as separate arguments;
                // two tags add two more segments.
                YWStringUtil.join(
                    "·",
                    bookData.category2Name,
                    if (bookData.finished == 1) "完结" else "连载",
                    StringFormatUtil.formatWordCount(bookData.wordCount),
                    *Array(bookData.tagList.size){index->bookData.tagList[index]}
                )
            }

            // For type 2, the readCount segment is passed only when readCount is at least 100, so
            // 99 passes null in its place.
            2 -> {
                YWStringUtil.join(
                    "·",
                    bookData.category3Name,
                    bookData.chapterCount.toString() + "集",
                    if (bookData.readCount >= 100) StringFormatUtil.formatCount(bookData.readCount) + "播放" else null
                )
            }
            // Type 3 follows the type 2 pattern, with different suffixes for the chapter count and
            // the read count.
            3 -> {
                YWStringUtil.join(
                    "·",
                    bookData.category3Name,
                    bookData.chapterCount.toString() + "话",
                    if (bookData.readCount >= 100) StringFormatUtil.formatCount(bookData.readCount) + "读过" else null
                )
            }
            else -> ""
        } ?: ""
    }

    //填充选择后的书籍布局
    fun bindBookCover(bookCoverLayout: View, coverUrl: String, @BookType type: Int, tagType: Int) {
        bookCoverLayout.findViewById<ImageView>(R.id.iv_book_cover)?.let {
            it.loadImage(coverUrl, YWImageOptionUtil.getInstance().bookStoreCoverConfig())
        }
        // The audio and comic icons are mutually exclusive; any type other than 2 or 3 hides both.
        bookCoverLayout.findViewById<ImageView>(R.id.iv_audio_play)?.apply {
            if (type == 2) show() else hide()
        }

        bookCoverLayout.findViewById<ImageView>(R.id.iv_comic_icon)?.apply {
            if (type == 3) show() else hide()
        }

        bookCoverLayout.findViewById<TextView>(R.id.tv_book_tag)?.apply {
            Utility.BookTagUtils.setBookTag(this, tagType)
        }
    }

}
