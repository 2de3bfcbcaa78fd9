/*
 * Binds one cell of a bookshelf grid RecyclerView in one of three shapes, picked by the type code
 * passed to bind: a single book (Mark, type 1), a group of books (BookShelfBookCategory, type 3),
 * or an add-book tile (any other type). bind shows one of the three layouts, loads covers through
 * Glide, fills the title and status text, and installs tap and long-press handlers. Those handlers
 * forward to the listeners stored by setNodeClickListener and setEditClickListener. The lambdas
 * read those fields when the click fires, so listeners may be set before or after bind. In edit
 * mode, selection toggling replaces the normal actions, and StatisticsBinder receives different
 * data built by the two JSON helpers.
 */
package com.xx.reader.bookshelf.holder

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.appconfig.Config
import com.xx.reader.bookshelf.api.OnBookshelfNodeClickListener
import com.xx.reader.bookshelf.api.OnEditClickListener
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.Mark
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.baseutil.adjustColorAlpha
import org.json.JSONException
import org.json.JSONObject

/**
 * view is the root of one grid cell. Every child below is looked up once, at construction, and
 * forced non-null with !!, so a layout missing any of these ids throws NullPointerException when
 * the holder is created.
 */
class BookshelfGridViewHolder(private val context: Context, private val view: View) :
    RecyclerView.ViewHolder(view) {
    private val coverLayout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.bookshelf_grid_cover_rl)!!
    private val cover: ImageView = view.findViewById<ImageView>(R.id.bookshelf_grid_cover)!!
    private val groupLayout: ConstraintLayout = view.findViewById<ConstraintLayout>(R.id.bookshelf_grid_group)!!
    private val addLayout: RelativeLayout = view.findViewById<RelativeLayout>(R.id.bookshelf_grid_add)!!
    private val groupCover0: ImageView = view.findViewById<ImageView>(R.id.bookshelf_grid_group_0)!!
    private val groupCover1: ImageView = view.findViewById<ImageView>(R.id.bookshelf_grid_group_1)!!
    private val groupCover2: ImageView = view.findViewById<ImageView>(R.id.bookshelf_grid_group_2)!!
    private val groupCover3: ImageView = view.findViewById<ImageView>(R.id.bookshelf_grid_group_3)!!
    private val bookNameView: TextView = view.findViewById<TextView>(R.id.bookshelf_grid_book_name)!!
    private val updateInfoView: View = view.findViewById<View>(R.id.bookshelf_grid_update_info)!!
    private val discountTimeView: TextView = view.findViewById<TextView>(R.id.bookshelf_discount_remain_time)!!
    private val bookTopStatusView: TextView = view.findViewById<TextView>(R.id.tv_book_top_status)!!
    private val groupTopStatusView: TextView = view.findViewById<TextView>(R.id.tv_group_top_status)!!
    private val tagView: TextView = view.findViewById<TextView>(R.id.bookshelf_grid_tag)!!
    private val moreView: ImageView = view.findViewById<ImageView>(R.id.bookshelf_grid_more)!!
    private val groupMoreView: ImageView = view.findViewById<ImageView>(R.id.group_bookshelf_grid_more)!!
    private val editSelectAllView: ImageView = view.findViewById<ImageView>(R.id.edit_selected_all_iv)!!
    private val groupEditSelectAllView: ImageView = view.findViewById<ImageView>(R.id.group_edit_selected_all_iv)!!
    private val chapterUpdateInfoView: TextView = view.findViewById<TextView>(R.id.bookshelf_chapter_update_info)!!
    private val updateRedPointView: ImageView = view.findViewById<ImageView>(R.id.bookshelf_update_redpoint)!!



    /**
     * Both listeners are nullable, and each call site uses ?. so a tap does nothing when no
     * listener is set. They are read at click time, not at bind time.
     */
    private var nodeClickListener: OnBookshelfNodeClickListener? = null
    private var editClickListener: OnEditClickListener? = null

    /**
     * Fills up to four group thumbnails with the first marks of the group, in order, each with 2dp
     * rounded corners. It loads nothing unless exactly four views are given and the list is
     * non-empty.
     */
    private fun loadCovers(images: List<ImageView>, coverList: List<Mark>) {
        if (images.size != 4) {
            return
        }
        if (coverList.isEmpty()) {
            return
        }
        for (index in 0 until images.size) {
            // The list may be shorter than four: with two marks, slots 0 and 1 are loaded and the
            // loop returns at index 2, so slots 2 and 3 keep the empty drawable bind set before
            // calling this.
            if (index < coverList.size) {
                val coverUrl = coverList[index]
                Glide.with(context).load(coverUrl.imageURI)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(YWCommonUtil.dpToPx(2F))))
                    .into(images[index])
            } else {
                return
            }
        }
    }

    /**
     * Builds the grey or red line under a book title and decides whether the red update dot shows.
     * It uses the per-book online tag record fetched by book id, so the result depends on reading
     * progress stored there.
     */
    private fun bindReadStatus(bookItem: Mark) {
        val sb = StringBuilder()
        val id = bookItem.bookId
        val isInternal = isInternalBook("$id")
        var totalChapterCount = 0
        var curCCID: Long = 0

        val onlineTag = OnlineTagHandle.getInstance().getOnlineTag(id.toString())
        val isStarted = if (onlineTag != null) {
            curCCID = onlineTag.curCCID
            val lastReadPoint = onlineTag.lastReadPoint
            totalChapterCount = onlineTag.totalChapterCount
            // The book counts as started when either the current chapter id or the last read point
            // is positive. For example, curCCID 0 and lastReadPoint 0 give not started.
            !(curCCID <= 0 && lastReadPoint <= 0)
        } else {
            false
        }

        // Progress text is used only when a tag exists and the book is started or has new content.
        // Otherwise the else branch falls back to description or author.
        if (onlineTag != null && (isStarted || bookItem.hasNewContent())) {
            if (onlineTag != null) {
                // Equal counts mean the reader is on the last chapter. A finished work (isFinish
                // == 1) then reads "已读完", while an ongoing one reads "已读完最新章节".
                if (totalChapterCount == onlineTag.curChapterId) {
                    //当前章节已是最后一章
                    if (bookItem.isFinish == 1) {
                        //已经读完
                        sb.append("已读完")
                    } else {
                        sb.append("已读完最新章节")
                    }
                    chapterUpdateInfoView.setTextColor(YWResUtil.getColor(context,R.color.neutral_content_medium).adjustColorAlpha(0.48f))
                    updateRedPointView.visibility = View.GONE

                } else {
                    // An unstarted book that has new content counts from chapter 0, so every
                    // chapter is unread. Example: total 120 and current 100 give "20章未读". A
                    // negative difference is clamped to 0, and at 0 no count is appended.
                    var curChapterCid = if (!isStarted) 0 else onlineTag.curChapterId
                    var surplusSize = totalChapterCount - curChapterCid
                    if (surplusSize < 0) {
                        surplusSize = 0
                    }
                    if (surplusSize > 0) {
                        sb.append(surplusSize).append("章未读")
                    }
                    // For an ongoing work (isFinish == 0), the text turns red and the dot shows,
                    // unless the book is started and has no new content. For a finished work, the
                    // text is muted and the dot is hidden.
                    if (bookItem.isFinish == 0) {  // 更新
                        if (!bookItem.hasNewContent() && isStarted) {
                            chapterUpdateInfoView.setTextColor(YWResUtil.getColor(context,R.color.neutral_content_medium).adjustColorAlpha(0.48f))
                            updateRedPointView.visibility = View.GONE
                        }else{
                            chapterUpdateInfoView.setTextColor(YWResUtil.getColor(context,R.color.negative_content))
                            updateRedPointView.visibility = View.VISIBLE
                        }
                    } else { //  完结
                        chapterUpdateInfoView.setTextColor(YWResUtil.getColor(context,R.color.neutral_content_medium).adjustColorAlpha(0.48f))
                        updateRedPointView.visibility = View.GONE
                    }
                }
            }
        } else {
            //笔记和作者处理
            if (isInternal && !TextUtils.isEmpty(bookItem.descriptionStr))
                sb.append(bookItem.descriptionStr)
            else
                sb.append(bookItem.author)
            chapterUpdateInfoView.setTextColor(YWResUtil.getColor(context,R.color.neutral_content_medium).adjustColorAlpha(0.48f))
            updateRedPointView.visibility = View.GONE
        }

        // The text is assigned once at the end, so a started book with no unread chapters that is
        // not on the last chapter gets an empty line.
        chapterUpdateInfoView.text = sb.toString()
    }

    /**
     * Swaps the more button for the selection indicator of the matching variant (group or book)
     * and paints it selected or unselected from item.isSelected. Taps on the root then go to
     * onEditItemChecked, which receives both indicator views so the listener can repaint the right
     * one.
     */
    private fun setupEditMode(item: BookShelfNode, isGroup: Boolean, type: Int) {
        if (isGroup) {
            groupEditSelectAllView.visibility = View.VISIBLE
            groupMoreView.visibility = View.GONE
        } else {
            editSelectAllView.visibility = View.VISIBLE
            moreView.visibility = View.GONE
        }
        if (item.isSelected) {
            if (isGroup) {
                groupEditSelectAllView.background = YWResUtil.getDrawable2(context, R.drawable.bs_edit_grid_bookshelf_selected)
            } else {
                editSelectAllView.background = YWResUtil.getDrawable2(context, R.drawable.bs_edit_grid_bookshelf_selected)
            }
        } else {
            if (isGroup) {
                groupEditSelectAllView.background = YWResUtil.getDrawable2(context, R.drawable.bs_edit_grid_bookshelf_unselected)
            } else {
                editSelectAllView.background = YWResUtil.getDrawable2(context, R.drawable.bs_edit_grid_bookshelf_unselected)
            }
        }
        // Replaces any tap handler this recycled view held from an earlier bind.
        view.setOnClickListener {
            editClickListener?.onEditItemChecked(item, type, isGroup, groupEditSelectAllView, editSelectAllView)
            EventTrackAgent.onClick(it)
        }
    }

    fun setNodeClickListener(listener: OnBookshelfNodeClickListener?) {
        nodeClickListener = listener
    }

    fun setEditClickListener(listener: OnEditClickListener?) {
        editClickListener = listener
    }

    /**
     * Type 1 binds a book, type 3 binds a group, and anything else binds the add tile. For types 1
     * and 3, a null node returns before any view is touched, so the cell keeps whatever it showed
     * before.
     */
    fun bind(type: Int, node: BookShelfNode?, isEditMode: Boolean) {
        if (type == 1) {
            if (node == null) {
                return
            }
            // The cast assumes type 1 always comes with a Mark. A mismatched node throws
            // ClassCastException.
            val item = node as Mark
            if (isEditMode) {
                setupEditMode(node, false, 1)

                StatisticsBinder.bindStatistical(view) {
                    it?.setData("pdid", "bookshelf_edit")
                    it?.setData("dt", "button")
                    it?.setData("did", "select")
                    it?.setData("x2", "3")
                    it?.setData("x5", buildSelectStatJson(item.isSelected))
                }

            } else {
                // Outside edit mode the selection indicator is hidden and a tap opens the book
                // through onMarkClick.
                editSelectAllView.visibility = View.GONE
                moreView.visibility = View.VISIBLE
                view.setOnClickListener {
                    nodeClickListener?.onMarkClick(item)
                    EventTrackAgent.onClick(it)
                }
            }
            // Decides between the countdown line and the update line before the read status text
            // is filled.
            bindPriceLabel(item)
            coverLayout.visibility = View.VISIBLE
            groupLayout.visibility = View.GONE
            addLayout.visibility = View.GONE

            Glide.with(context).load(item.imageURI)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(YWCommonUtil.dpToPx(4F))))
                .into(cover)
            bookNameView.visibility = View.VISIBLE
            bookNameView.text = item.bookShortName
            if (item.isFixedAtTop) {
                bookTopStatusView.visibility = View.VISIBLE
                // Drawable alpha runs from 0 to 255, so 92 leaves the top badge background roughly
                // a third opaque.
                bookTopStatusView.background?.alpha = 92
            } else {
                bookTopStatusView.visibility = View.GONE
            }

            bindReadStatus(item)
            // Long press and the more button both go to onNodeClick outside edit mode. isEditMode
            // is captured at bind time. Returning true consumes the long press, so no tap follows
            // it.
            view.setOnLongClickListener {
                if (!isEditMode) {
                    nodeClickListener?.onNodeClick(node)
                    StatisticsBinder.trackClick(view)
                }
                true
            }
            moreView.setOnClickListener {
                if (!isEditMode) {
                    nodeClickListener?.onNodeClick(node)
                }
                EventTrackAgent.onClick(it)
            }

            // Cover-press statistics are attached only outside edit mode, where the root carries
            // book-identity data instead of the select data bound above.
            if (!isEditMode) {
                StatisticsBinder.bindStatistical(view, AppStaticButtonStat("press_cover"))
                StatisticsBinder.bindStatistical(view) {
                    it?.setData("dt", "bid")
                    it?.setData("did", "books_in_the_bookshelf")
                    it?.setData("x2", "2")
                    it?.setData("x5", buildMarkStatJson(item.isFixedAtTop, false, item.bookId, null))
                }
            }
        } else if (type == 3) {
            if (node == null) {
                return
            }
            val item = node as BookShelfBookCategory
            if (isEditMode) {
                setupEditMode(node, true, 3)
                StatisticsBinder.bindStatistical(view) {
                    it?.setData("pdid", "bookshelf_edit")
                    it?.setData("dt", "button")
                    it?.setData("did", "select")
                    it?.setData("x2", "3")
                    it?.setData("x5", buildSelectStatJson(item.isSelected))
                }
            } else {
                groupEditSelectAllView.visibility = View.GONE
                groupMoreView.visibility = View.VISIBLE
                // A normal tap on a group cell is forwarded to onNodeLongClick.
                view.setOnClickListener {
                    if (!isEditMode) {
                        nodeClickListener?.onNodeLongClick(node)
                    }
                    EventTrackAgent.onClick(it)
                }
                // Group statistics send the group id and no book id, so the x5 payload carries
                // group_id instead of bid.
                StatisticsBinder.bindStatistical(view) {
                    it?.setData("dt", "bid")
                    it?.setData("did", "books_in_the_bookshelf")
                    it?.setData("x2", "2")
                    it?.setData("x5", buildMarkStatJson(item.isFixedAtTop, true, null, item.idLongValue))
                }
            }

            coverLayout.visibility = View.GONE
            groupLayout.visibility = View.VISIBLE
            addLayout.visibility = View.GONE
            // Clears all four thumbnails first, so a recycled cell does not show an earlier
            // group's covers in slots the new group leaves unfilled.
            groupCover0.setImageDrawable(null)
            groupCover1.setImageDrawable(null)
            groupCover2.setImageDrawable(null)
            groupCover3.setImageDrawable(null)

            // The views are listed in slot order 0 to 3, so mark i lands in slot i.
            val list: List<Mark> = item.markList
            val imageViewList = ArrayList<ImageView>()
            imageViewList.add(groupCover0)
            imageViewList.add(groupCover1)
            imageViewList.add(groupCover2)
            imageViewList.add(groupCover3)
            loadCovers(imageViewList, list)

            bookNameView.visibility = View.VISIBLE
            bookNameView.text = item.name
            // A group of five books reads "共5本".
            var infoText = "共" + item.size + "本"
            chapterUpdateInfoView.text = "$infoText"
            // The red dot marks groups whose updateBook is set. The text colour stays muted either
            // way.
            if (item.updateBook == null) {
                updateRedPointView.visibility = View.GONE
            } else {
                updateRedPointView.visibility = View.VISIBLE
            }
            chapterUpdateInfoView.setTextColor(YWResUtil.getColor(context,R.color.neutral_content_medium).adjustColorAlpha(0.48f))
            if (item.isFixedAtTop) {
                groupTopStatusView.visibility = View.VISIBLE
                groupTopStatusView.background.alpha = 92
            } else {
                groupTopStatusView.visibility = View.GONE
            }
            // For groups, long press and the more button both forward to onNodeCheckClick when not
            // editing.
            view.setOnLongClickListener {
                if (!isEditMode) {
                    nodeClickListener?.onNodeCheckClick(node)
                }
                true
            }
            groupMoreView.setOnClickListener {
                if (!isEditMode) {
                    nodeClickListener?.onNodeCheckClick(node)
                }
                EventTrackAgent.onClick(it)
            }
        } else {
            // The add tile hides both content layouts and clears the root tap and long-press
            // handlers, so a recycled book or group cell stops responding. Only addLayout stays
            // clickable.
            coverLayout.visibility = View.GONE
            groupLayout.visibility = View.GONE
            bookNameView.visibility = View.GONE
            bookTopStatusView.visibility = View.GONE
            groupTopStatusView.visibility = View.GONE
            view.setOnClickListener(null)
            view.setOnLongClickListener(null)

            addLayout.visibility = View.VISIBLE
            addLayout.setOnClickListener {
                nodeClickListener?.onBlankAreaClick()
                EventTrackAgent.onClick(it)
            }
            StatisticsBinder.bindStatistical(view) {
                it?.setData("dt", "button")
                it?.setData("did", "add_book")
                it?.setData("x2", "3")
            }
        }
    }

    /**
     * Produces the x5 payload as JSON text: is_top and is_group as 0 or 1, plus bid for a book or
     * group_id for a group. Example: a pinned book 42 gives {"is_top":1,"is_group":0,"bid":42}.
     * With org.json, putting a null value removes the key instead of writing null.
     */
    private fun buildMarkStatJson(isTop: Boolean, isGroup: Boolean, bookId: Long?, groupId: Long?): String {
        val x5 = JSONObject()
        try {
            if (isTop) {
                x5.put("is_top", 1)
            } else {
                x5.put("is_top", 0)
            }
            if (isGroup) {
                x5.put("is_group", 1)
                x5.put("group_id", groupId)
            } else {
                x5.put("is_group", 0)
                x5.put("bid", bookId)
            }
        } catch (e: JSONException) {
            // On failure a warning is logged and the keys added so far are still returned.
            Logger.w("BookshelfGridViewHolder", "buildX5Json failed.")
        }
        return x5.toString()
    }


    /**
     * Gives {"is_selected":1} or {"is_selected":0} for the edit-mode select event.
     */
    private fun buildSelectStatJson(isSelected: Boolean): String {
        val x5 = JSONObject()
        try {
            if (isSelected) {
                x5.put("is_selected", 1)
            } else {
                x5.put("is_selected", 0)
            }
        } catch (e: JSONException) {
            Logger.w("BookshelfGridViewHolder", "buildX5Json failed.")
        }
        return x5.toString()
    }

    /**
     * Chooses one price tag in priority order: limit free, then discount, then free, then none.
     * Only limit free and discount produce a countdown, and both count down to
     * longLimitFreeEndTime.
     */
    private fun bindPriceLabel(item: Mark) {
        var discountTime = ""
        if (item.isLimitFree) {
            tagView.visibility = View.VISIBLE
            tagView.text = "限免"
            discountTime = "限免还剩" + YWTimeUtil.formatCountdown(item.longLimitFreeEndTime)
        } else if (item.hasDiscount()) {
            tagView.visibility = View.VISIBLE
            tagView.text = item.discountStr
            discountTime = "折扣还剩" + YWTimeUtil.formatCountdown(item.longLimitFreeEndTime)
        } else if (item.isFree) {
            tagView.visibility = View.VISIBLE
            tagView.text = "免费"
        } else {
            tagView.visibility = View.GONE
        }

        // The countdown and the update info share the space. An empty countdown (free book or no
        // tag) brings the update info back.
        if (TextUtils.isEmpty(discountTime)) {
            discountTimeView.visibility = View.GONE
            updateInfoView.visibility = View.VISIBLE
        } else {
            discountTimeView.visibility = View.VISIBLE
            updateInfoView.visibility = View.GONE
            discountTimeView.text = discountTime
        }
    }

    /**
     * Checks whether the id appears in the comma-separated internal book list from user config.
     * Matching is exact string equality with no trimming: for the list "101,202", the id "202"
     * matches, but with "101, 202" it would not, because of the leading space.
     */
    private fun isInternalBook(bookId: String): Boolean {
        if (TextUtils.isEmpty(bookId)) {
            return false
        }
        val internalBookId = Config.UserConfig.getInternalBooksId()
        val internalBooks = internalBookId.split(",")
        if (internalBooks.isNotEmpty()) {
            for (innerBookId in internalBooks) {
                if (bookId == innerBookId) {
                    return true
                }
            }
        }
        return false
    }

    companion object
}
