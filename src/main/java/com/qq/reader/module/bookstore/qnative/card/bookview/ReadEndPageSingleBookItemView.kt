/*
 * Shows one recommended book as a row with a left cover, its name and its author. The layout is
 * inflated once, at construction, into this HookRelativeLayout. setData fills the row, loads the
 * cover when a URL is present, and makes a tap open the book's detail page and report the click.
 */
package com.qq.reader.module.bookstore.qnative.card.bookview

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.module.readpage.business.endpage.view.ReadEndPageRecommendDialog
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookRelativeLayout
import com.ixlefen.component.imageloader.YWImageLoader
import com.xx.reader.R

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, with null attrs and 0
 * style as defaults.
 */
class ReadEndPageSingleBookItemView @JvmOverloads constructor(context: Context,attrs:AttributeSet?=null,defStyleAttr:Int=0):HookRelativeLayout(context,attrs,defStyleAttr){

    init {
        LayoutInflater.from(context).inflate(R.layout.qr_layout_left_cover_book_view_end_page, this, true)
    }

    /**
     * Shows one recommended book (cover, name, author) of the end-of-book recommendations; a tap
     * opens its detail page.
     */
    fun setData(book: ReadEndPageRecommendDialog.RecommendBook, activity: Activity) {
        findViewById<TextView>(R.id.concept_title).text = book.bookName()
        findViewById<TextView>(R.id.item_title).text = book.getAuthor()
        // With an empty or null cover URL nothing is loaded, so the ImageView keeps whatever it
        // showed before, such as a previous book's cover if the view is reused.
        if (!TextUtils.isEmpty(book.coverUrl())) {
            YWImageLoader.displayImageWithConfig(
                findViewById<ImageView>(R.id.iv_book_cover), book.coverUrl(),
                YWImageOptionUtil.getInstance().defaultConfig()
            )
        }
        // Each call replaces the earlier listener. The book id is passed on as a string.
        setOnClickListener {
            JumpActivityUtil.jumpToBookDetail(activity, book.bookId().toString())
            EventTrackAgent.onClick(it)
        }
    }
}
