/*
 * Binds one book card inside a post's detail view. It shows the cover, name, extra info and an
 * optional recommendation text, and it registers tap and exposure statistics. An add-to-shelf
 * button needs a ReaderBaseActivity and a successful login. After the book is added, the button
 * records the new shelf state on the item data and rebinds the whole card, so it appears disabled.
 */
package com.qq.reader.module.booksquare.post.main

import android.app.Activity
import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.stat.spider.AppStaticBookStat
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.bindStat
import com.qq.reader.common.web.js.JSAddToBookShelf
import com.qq.reader.module.booksquare.BookSquareBridge
import com.qq.reader.module.booksquare.post.PostData
import com.qq.reader.module.booksquare.utils.BookUtil
import com.qq.reader.module.booksquare.utils.LoginUtil
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.CollapseExpandTextView
import com.xx.reader.R
import com.ixlefen.baseutil.toDimensionInt as dp2px
import com.ixlefen.baseutil.getColorFromRes as getColorCompat
import com.ixlefen.baseutil.setGone
import com.ixlefen.baseutil.setVisible
import com.ixlefen.reader.zebra.BaseViewBindItem
import org.json.JSONObject

class BookSquarePostDetailBookItemView(viewData: IBookSquareViewData, val postData: PostData) : BaseViewBindItem<BookSquarePostDetailBookItemView.IBookSquareViewData, CommonViewHolder>(viewData) {

    override fun getLayoutId(): Int {
        return R.layout.item_book_square_post_detail_book
    }

    override fun bindView(holder: CommonViewHolder, activity: Activity): Boolean {
        holder.itemView.setOnClickListener {
            // Tapping the card casts itemData to PostData.BookData; any other IBookSquareViewData
            // implementation throws ClassCastException here.
            BookSquareBridge.jumpToBook(activity, itemData as PostData.BookData)
        }

        holder.itemView.bindStat(object : AppStaticBookStat(itemData.bid.toString(), params = itemData.statParams) {
            override fun collect(set: DataSet?) {
                super.collect(set)
                set?.put("cl", "29714")
            }
        })


        holder.getView<View>(R.id.view_bg)?.apply {
            background = BubbleDrawable(getColorCompat(com.xx.pay.R.color.common_color_gray100,activity),dp2px(12))
        }
        holder.getView<View>(R.id.layout_book_cover)?.run {
            BookUtil.bindBookCover(this, itemData.coverUrl, itemData.type, itemData.tagType)
        }
        holder.getView<TextView>(R.id.tv_book_name)?.run {
            text = itemData.name
        }
        holder.getView<TextView>(R.id.tv_book_extra_info)?.run {
            text = itemData.extraInfo
        }
        holder.getView<TextView>(R.id.tv_add_to_shelf)?.apply {
            background = BubbleDrawable(getColorCompat(com.xx.pay.R.color.common_color_gray0,activity), dp2px(14))
            // The enabled state maps to blue500 and every other state to gray400, so the button's
            // text colour follows isEnabled.
            val colorList = ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(getColorCompat(com.xx.pay.R.color.common_color_blue500,activity), getColorCompat(com.xx.pay.R.color.common_color_gray400,activity))
            )
            setTextColor(colorList)
            text = if (itemData.isInShelf) {
                "在书架"
            } else {
                "加书架"
            }
            // Once a book is on the shelf, the button is disabled and gray, so it cannot be added
            // twice.
            isEnabled = !itemData.isInShelf
            setOnClickListener {
                // Outside a ReaderBaseActivity the tap does nothing, not even prompt a login.
                if (activity !is ReaderBaseActivity) return@setOnClickListener
                LoginUtil.requireLogin(activity) {
                    if (it) {
                        // The shelf flag is set right after the add call, not on its result.
                        // Rebinding then re-runs every step above, so the label, enabled state,
                        // listeners and stats are all reapplied.
                        JSAddToBookShelf(activity).addToBookshelf(itemData.bid.toString(), itemData.type.toString(), null, "1")
                        itemData.isInShelf = true
                        this@BookSquarePostDetailBookItemView.bindView(holder, activity)
                    }
                }
            }
            // Identifies the book, topic and post, and is passed as a string to the button's
            // statistics.
            val spiderParams = JSONObject().apply {
                put("bid", itemData.bid.toString())
                put("topicId", postData.topicId)
                put("postId", postData.id)
            }
            bindStat(object : AppStaticButtonStat("add_bookshelf",spiderParams.toString()) {
                override fun collect(set: DataSet?) {
                    super.collect(set)
                    set?.put("param", "stat_params=${itemData.statParams}")
                    set?.put("cl", "29714")
                }
            })
        }
        // An empty recommendation hides the whole group, so no blank text block is left.
        if (itemData.recommend.isEmpty()) {
            holder.getView<androidx.constraintlayout.widget.Group>(R.id.group_recommend)?.run {
                setGone()
            }
        } else {
            holder.getView<androidx.constraintlayout.widget.Group>(R.id.group_recommend)?.run {
                setVisible()
            }
            holder.getView<CollapseExpandTextView>(R.id.tv_recommend)?.apply {
                // Emotion markup in the recommendation is turned into spans sized to the view's
                // current content text size.
                val spannable = EmoUtils.parseEmotion(activity,itemData.recommend, contentTextSize, 0)
                setContentText(spannable)
            }
        }
        return true
    }

    /**
     * Read-only book fields for the card; isInShelf is mutable because the list builders set it
     * and the add button updates it.
     */
    interface IBookSquareViewData {
        val bid: Long
        val coverUrl: String
        val type: Int
        val name: String
        val extraInfo: String
        val tagType: Int
        val recommend: String
        val statParams: String?
        var isInShelf: Boolean

    }
}
