/*
 * Binds one bookshelf list row as one of three kinds: a single book (type 0, a Mark), a group of
 * books (type 2, a BookShelfBookCategory) or, for any other type, the "add book" tile. bindData
 * chooses the kind, shows the matching cover, group or add layout, and for books and groups calls
 * helper binders that fill the progress, price tag and update texts. Read state comes from the
 * OnlineTagHandle singleton, looked up by book id. Click handlers call whichever listeners were
 * stored through the two setters, report taps to EventTrackAgent and attach statistics data
 * through StatisticsBinder.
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
import com.qq.reader.common.utils.DateTimeUtil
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
 * The context is kept to load covers with Glide and to resolve colors and drawables in every bind.
 */
class BookshelfListViewHolder(context: Context,itemView: View):RecyclerView.ViewHolder(itemView) {
    companion object
    /**
     * Both listeners stay null until a setter runs; every call site uses ?. so a tap with no
     * listener set does nothing.
     */
    private var nodeClickListener: OnBookshelfNodeClickListener? = null
    private var editClickListener: OnEditClickListener? = null

    private val context = context

    private val rootView = itemView
    /**
     * The !! makes construction throw a NullPointerException if the inflated layout lacks this or
     * any following id.
     */
    private val coverLayout:RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.bookshelf_cover_rl)!!
    private val coverImage:ImageView = itemView.findViewById<ImageView>(R.id.bookshelf_cover)!!
    private val groupLayout:ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.bookshelf_group)!!
    private val addLayout:RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.bookshelf_add)!!
    private val groupImage0:ImageView = itemView.findViewById<ImageView>(R.id.bookshelf_group_0)!!
    private val groupImage1:ImageView = itemView.findViewById<ImageView>(R.id.bookshelf_group_1)!!
    private val groupImage2:ImageView = itemView.findViewById<ImageView>(R.id.bookshelf_group_2)!!
    private val groupImage3:ImageView = itemView.findViewById<ImageView>(R.id.bookshelf_group_3)!!
    private val bookNameText:TextView = itemView.findViewById<TextView>(R.id.bookshelf_book_name)!!
    private val selectAllImage:ImageView = itemView.findViewById<ImageView>(R.id.edit_selected_all_iv)!!
    private val bookTopStatus:TextView = itemView.findViewById<TextView>(R.id.tv_book_top_status)!!     // 书籍置顶
    private val groupTopStatus:TextView = itemView.findViewById<TextView>(R.id.tv_group_top_status)!!   // 分组置顶
    private val chapterStatus:TextView = itemView.findViewById<TextView>(R.id.bookshelf_chapter_status)!!
    private val updateInfoText:TextView = itemView.findViewById<TextView>(R.id.bookshelf_chapter_update_info)!!
    private val updateChapterText: TextView = itemView.findViewById<TextView>(R.id.bookshelf_chapter_update_chapter)!!
    private val tagText:TextView = itemView.findViewById<TextView>(R.id.bookshelf_tag)!!
    private val updateRedPoint:ImageView = itemView.findViewById<ImageView>(R.id.bookshelf_update_redpoint)!!
    private val moreButton:ImageView = itemView.findViewById<ImageView>(R.id.bookshelf_list_more)!!


    /**
     * 分组封面
     */
    private fun loadGroupCovers(
        covers: List<ImageView>,
        markList: List<Mark>
    ) {
        // Runs only with exactly four slots. An empty list leaves all four covers cleared.
        if (covers.size == 4) {
            for (i in covers.indices) {
                // 列表数据变少，上一次加载的封面图这次可能不会被覆盖，所以做一次数据重置
                covers[i].setImageDrawable(null)
                // Slots past the end of the list stay cleared, e.g. a group holding 2 books loads
                // slots 0 and 1 and leaves 2 and 3 blank.
                if (i < markList.size) {
                    // Group thumbnails use 2dp corners, smaller than the 4dp used on a single book
                    // cover.
                    Glide.with(context)
                        .load(markList[i].getImageURI())
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(YWCommonUtil.dpToPx(2f))))
                        .into(covers[i])
                }
            }
        }
    }

    /**
     * Fills updateInfoText and updateChapterText for a group row from one book in the group; a
     * null book returns early and leaves whatever text the views already show.
     */
    private fun bindUpdateInfo( mBook: Mark?) {
        if(mBook == null){
            return
        }
        val updateInfoStringBuilder = StringBuilder()
        val updateChapterStringBuilder = StringBuilder()
        mBook.let {
            val updateChapterStr = it.getLastUpdateChapter()
            val updateTime = it.getLastUpdateTime()
            val isNew = it.hasNewContent()


            // A book counts as read when its tag has a CCID or a last read point above zero; with
            // no tag both are 0 and it counts as unread.
            val oldVerOnlineTag = OnlineTagHandle.getInstance().getTag(it.getId())
            val curChapterId =
                if (oldVerOnlineTag == null) 0L else oldVerOnlineTag.getCurCCID()
            val lastReadPosition =
                if (oldVerOnlineTag == null) 0L else oldVerOnlineTag.getLastReadPoint()
            val isRead = curChapterId > 0 || lastReadPosition > 0

            // An isFinish of 0 takes the serial path; any other value shows 完结 in grey with the
            // red point hidden.
            if (it.getIsFinish() == 0) {
                // 上次更新时间
                if (updateTime > 0) {
                    updateInfoStringBuilder.append(DateTimeUtil.formatUpdateTime(updateTime))
                    updateInfoStringBuilder.append("更新")
                }
                // 没有新章节标志的已读书籍显示灰色
                if (!isNew && isRead) {
                    updateRedPoint.visibility = View.GONE
                    // The grey is the medium neutral color at 0.48 alpha.
                    updateInfoText.setTextColor(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content_medium),0.48f))
                } else { // 否则为红色
                    updateRedPoint.visibility = View.VISIBLE
                    updateInfoText.setTextColor(YWResUtil.getColor(context, R.color.negative_content))
                }
            } else {
                updateInfoStringBuilder.append("完结")
                updateRedPoint.visibility = View.GONE
                updateInfoText.setTextColor(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content_medium),0.48f))
            }
            updateInfoText.text = updateInfoStringBuilder.toString()

            // The chapter name gets a " · " prefix so it reads after the update time, e.g. chapter
            // name X becomes " · X"; an empty name leaves the view blank.
            if (!TextUtils.isEmpty(updateChapterStr)) {
                updateChapterStringBuilder.append(" · ")
                updateChapterStringBuilder.append(updateChapterStr)
            }
            updateChapterText.text = updateChapterStringBuilder.toString()
        }
    }

    /**
     * Writes chapterStatus as the author, if any, plus " · ", then one progress phrase. With a tag
     * whose CCID is above 0, chapter 12 of 30 gives "已读12/30章", and chapter 30 of 30 gives 已读完
     * when isFinish is 1 and 已读完最新章节 otherwise.
     */
    private fun bindReadProgress(mark: Mark) {
        // 作者
        val bookProgressStringBuilder = StringBuilder()
        val bid = mark.getBookId()
        val authorStr = mark.getAuthor()
        if (!TextUtils.isEmpty(authorStr)) {
            bookProgressStringBuilder.append(authorStr)
            bookProgressStringBuilder.append(" · ")
        }


        // 是否为内置书
        val isInternal = isInternalBookId(bid.toString())

        // 阅读进度
        val oldVerOnlineTag =
            OnlineTagHandle.getInstance().getTag(bid.toString())
        val curChapterId =
            if (oldVerOnlineTag == null) 0 else oldVerOnlineTag.getCurChapterId()
        val curChapterCCId =
            if (oldVerOnlineTag == null) 0L else oldVerOnlineTag.getCurCCID()
        val lastReadPosition =
            if (oldVerOnlineTag == null) 0L else oldVerOnlineTag.getLastReadPoint()
        val totalChapterCount =
            if (oldVerOnlineTag == null) 0 else oldVerOnlineTag.getTotalChapterCount()
        val hasRead = curChapterCCId > 0 || lastReadPosition > 0
        // 未阅读过且没有新章节的书籍显示未读过
        if (!hasRead && !mark.hasNewContent()) {
            // Unread internal books show their description in place of 未读过, if they have one.
            if (isInternal && !TextUtils.isEmpty(mark.descriptionStr)) {
                bookProgressStringBuilder.append(mark.descriptionStr)
            } else {
                bookProgressStringBuilder.append("未读过")
            }
        } else if (totalChapterCount == curChapterId) {
            if (mark.getIsFinish() == 1) {
                bookProgressStringBuilder.append("已读完")
            } else {
                bookProgressStringBuilder.append("已读完最新章节")
            }
        } else {
            bookProgressStringBuilder.append(
                "已读" + curChapterId + "/" + totalChapterCount
                        + "章"
            )
        }
        chapterStatus.text = bookProgressStringBuilder.toString()
    }

    /**
     * Sets only the chapter half of the update line; bindData skips it for pre-collection books so
     * the placeholder from bindStatus stays.
     */
    private fun bindUpdateChapter(mark: Mark) {
        val updateChapterStringBuilder = StringBuilder()
        val updateChapterStr = mark.getLastUpdateChapter()
        if (!TextUtils.isEmpty(updateChapterStr)) {
            updateChapterStringBuilder.append(" · ")
            updateChapterStringBuilder.append(updateChapterStr)
        }
        updateChapterText.text = updateChapterStringBuilder.toString()
    }

    /**
     * Fills the update line for a single book row. A pre-collection flag of 1 writes fixed texts
     * and leaves the red point and text color as they were; otherwise the logic matches
     * bindUpdateInfo, except that the chapter name is left to bindUpdateChapter.
     */
    private fun bindStatus(data: Mark) {
        val updateChapterStringBuilder = StringBuilder()

        val isFinish = data.getIsFinish()
        val updateTime  = data.getLastUpdateTime()
        val isNew = data.hasNewContent()
        val isPrecollection = data.getmIsPrecollection()

        if(isPrecollection == 1){
            updateInfoText.text = "待开更"
            updateChapterText.text = "· 作者大大全力码字中"
        }else{
            if (isFinish == 0) {
                val oldVerOnlineTag = OnlineTagHandle.getInstance().getTag(data.id)
                // A missing tag gives 0 for both values, so the book counts as unread and the red
                // point shows.
                val curChapterId =  oldVerOnlineTag?.curCCID ?: 0L
                val lastReadPosition =  oldVerOnlineTag?.lastReadPoint ?: 0L
                val isRead = curChapterId > 0 || lastReadPosition > 0

                // 上次更新时间
                if (updateTime > 0) {
                    updateChapterStringBuilder.append(DateTimeUtil.formatUpdateTime(updateTime))
                    updateChapterStringBuilder.append("更新")
                }

                // 没有新章节标志的已读书籍显示灰色
                if (!isNew && isRead) {
                    updateRedPoint.visibility = View.GONE
                    updateInfoText.setTextColor(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content_medium),0.48f))
                } else {
                    // 否则为红色
                    updateRedPoint.visibility = View.VISIBLE
                    updateInfoText.setTextColor(YWResUtil.getColor(context, R.color.negative_content))
                }
            } else {
                // 完结
                updateChapterStringBuilder.append("完结")
                updateRedPoint.visibility = View.GONE
                updateInfoText.setTextColor(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content_medium),0.48f))
            }
            // Despite its name, this builder holds the update time or 完结 and goes into
            // updateInfoText.
            updateInfoText.text = updateChapterStringBuilder.toString()
        }


    }

    /**
     * The click lambdas read this field when they fire, so a listener set after bindData still
     * receives later taps.
     */
    fun setOnNodeClickListener(
        listener: OnBookshelfNodeClickListener?
    ) {
        nodeClickListener = listener
    }


    /**
     * Read by the edit-mode tap handler from bindEditMode when it fires.
     */
    fun setOnEditClickListener(listener:OnEditClickListener?){
        editClickListener = listener
    }

    /**
     * Switches the row to selection mode: shows the selection icon with the selected or unselected
     * drawable, hides more, and replaces the root tap with onEditIconClick. bindData passes 0 for
     * books and 2 for groups as the position argument, together with the icon view.
     */
    private fun bindEditMode(data:BookShelfNode,position:Int){
        selectAllImage.visibility = View.VISIBLE
        moreButton.visibility = View.GONE
        if(data.isSelected()){
            selectAllImage.background = YWResUtil.getDrawable2(context,R.drawable.bs_edit_bookshelf_selected)
        }else{
            selectAllImage.background = YWResUtil.getDrawable2(context,R.drawable.bs_edit_bookshelf_unselected)
        }
        rootView.setOnClickListener {
            editClickListener?.onEditIconClick(data,position,selectAllImage)
            EventTrackAgent.onClick(it)
        }
    }

    /**
     *
     * @param isEditMode 是否是编辑状态
     */
    fun bindData(type: Int, data: BookShelfNode?,  isEditMode: Boolean) {
        // The long-press and more handlers capture this copy, so each handler keeps the edit mode
        // of the bind that created it.
        var statIsEdit = isEditMode
        // Type 0 is a single book, 2 is a group, and any other value shows the add tile.
        if (type == 0){
            if(data == null){
                return
            }
            // The cast throws a ClassCastException if a type-0 node is not a Mark.
            val mark = data as Mark
            if(isEditMode){
                // 编辑状态
                bindEditMode(mark,0)

                // In edit mode x5 carries the selection state, e.g. {"is_selected":1} for a
                // selected book.
                StatisticsBinder.bindStatistical(rootView) { dataSet ->
                    dataSet?.put("pdid", "bookshelf_edit")
                    dataSet?.put("dt", "button")
                    dataSet?.put("did", "select")
                    dataSet?.put("x2", "3")
                    dataSet?.put("x5", buildSelectedJson(mark.isSelected))
                }
            }else{
                selectAllImage.visibility = View.GONE
                moreButton.visibility = View.VISIBLE
                StatisticsBinder.bindStatistical(moreButton) { dataSet ->
                    dataSet?.put("dt", "button")
                    dataSet?.put("did", "cover_three_points")
                    dataSet?.put("x2", "3")
                }

                // A normal tap opens the book through onMarkClick, while long press and more go to
                // onNodeClick.
                rootView.setOnClickListener { view ->
                    nodeClickListener?.onMarkClick(mark)
                    EventTrackAgent.onClick(view)
                }

                StatisticsBinder.bindStatistical(rootView) { dataSet ->
                    dataSet?.put("dt", "bid")
                    dataSet?.put("did", "books_in_the_bookshelf")
                    dataSet?.put("x2", "2")
                    // For a book with id 123 that is pinned, x5 holds is_top 1, is_group 0 and bid
                    // 123.
                    dataSet?.put("x5", buildLocationJson(mark.isFixedAtTop, false, mark.bookId,null))
                }
            }
            // Visibility is set again because an add tile bound in edit mode hides the root view,
            // and the holder may be reused.
            rootView.visibility = View.VISIBLE
            coverLayout.visibility = View.VISIBLE
            groupLayout.visibility = View.GONE
            addLayout.visibility = View.GONE
            Glide.with(context).load(mark.getImageURI()).apply(
                RequestOptions.bitmapTransform(
                    RoundedCorners(
                        YWCommonUtil.dpToPx(4f))
                )
            ).into(coverImage)

            bookNameText.text = mark.getBookShortName()

            // 置顶
            if(mark.isFixedAtTop){
                bookTopStatus.visibility = View.VISIBLE
                // The badge background is set to alpha 92 out of 255; the ?. skips this when the
                // badge has no background.
                bookTopStatus.background?.alpha = 92
            }else{
                bookTopStatus.visibility = View.GONE

            }

            // 阅读进度
            bindReadProgress(mark)
            // 优惠标签
            bindPriceTag(mark)

            // 章节信息
            bindStatus(mark)


            // Runs after bindReadProgress, bindPriceTag and bindStatus. bindPriceTag appends to
            // the progress text, so the progress has to be written first.
            if (mark.getmIsPrecollection() != 1) {
                bindUpdateChapter(mark)
            }

            if (!isEditMode) {
                StatisticsBinder.bindStatistical(rootView, AppStaticButtonStat("press_cover"));
            }

            // Returning true consumes the long press, so no tap is delivered after it; in edit
            // mode the press is consumed and does nothing.
            rootView.setOnLongClickListener {
                if (!statIsEdit){
                    nodeClickListener?.onNodeClick(data)
                    StatisticsBinder.trackClick(rootView)
                }
                true
            }
            // The more button is hidden in edit mode, but its handler still checks the captured
            // mode.
            moreButton.setOnClickListener { view ->
                if (!statIsEdit) {
                    nodeClickListener?.onNodeClick(data)
                }
                EventTrackAgent.onClick(view)
            }
        }else if (2 == type){
            if(data == null){
                return
            }
            // The cast throws if a type-2 node is not a BookShelfBookCategory.
            val category = data as BookShelfBookCategory
            if(isEditMode){
                // 编辑状态
                bindEditMode(data,2)

                StatisticsBinder.bindStatistical(rootView) { dataSet ->
                    dataSet?.put("pdid", "bookshelf_edit")
                    dataSet?.put("dt", "button")
                    dataSet?.put("did", "select")
                    dataSet?.put("x2", "3")
                    dataSet?.put("x5", buildSelectedJson(category.isSelected()))
                }
            }else{
                selectAllImage.visibility = View.GONE
                moreButton.visibility = View.VISIBLE
                // Tapping a group, long-pressing it and tapping more all call onNodeLongClick.
                rootView.setOnClickListener { view ->
                    nodeClickListener?.let {
                        if(!statIsEdit){
                            it.onNodeLongClick(data)
                        }
                    }
                    EventTrackAgent.onClick(view)
                }

                StatisticsBinder.bindStatistical(rootView) { dataSet ->
                    dataSet?.put("dt", "bid")
                    dataSet?.put("did", "books_in_the_bookshelf")
                    dataSet?.put("x2", "2")
                    // For a group the x5 JSON carries is_group 1 and the group id in place of a
                    // bid.
                    dataSet?.put("x5", buildLocationJson(category.isFixedAtTop(), true, null,category.getIdLongValue()))
                }
            }

            addLayout.visibility = View.GONE
            coverLayout.visibility = View.GONE
            groupLayout.visibility = View.VISIBLE
            rootView.visibility = View.VISIBLE

            // 加载分组封面
            val markList = category.getMarkList()
            // List order decides placement: markList[0] goes to groupImage0, and so on up to four
            // books.
            val covers: ArrayList<ImageView> =
                arrayListOf(groupImage0, groupImage1, groupImage2, groupImage3)
            loadGroupCovers(covers, markList)



            // 分组名称
            bookNameText.text = category.getName()

            // 分组置顶
            if (category.isFixedAtTop()) {
                groupTopStatus.visibility = View.VISIBLE
                groupTopStatus.background.alpha = 92
            } else {
                groupTopStatus.visibility = View.GONE
            }

            // 分组内小说数量
            val size = "共" + category.getSize() + "本"
            // A group of 5 books shows "共5本".
            chapterStatus.text = "" + size

            // 分组内最近更新书籍
            if(!category.isAllPreCollectionBook()){
                // With no update book, the first book in the group is used, so the group must hold
                // at least one book here or markList[0] throws.
                var updateBook = category.getUpdateBook()
                if(updateBook == null){
                    updateBook = markList[0]
                    bindUpdateInfo(updateBook)
                }else{
                    bindUpdateInfo(updateBook)
                }
            }

            rootView.setOnLongClickListener { view ->
                if (!statIsEdit) {
                    nodeClickListener?.onNodeLongClick(data)
                }
                true
            }
            moreButton.setOnClickListener {view ->
                if (!statIsEdit) {
                    nodeClickListener?.onNodeLongClick(data)
                }
                EventTrackAgent.onClick(view)
            }
        }else{
            // In edit mode the add tile is hidden entirely and no listeners are changed.
            if(isEditMode){
                rootView.visibility = View.GONE
            }else {
                // 添加按钮
                selectAllImage.visibility = View.GONE
                rootView.visibility = View.VISIBLE
                addLayout.visibility = View.VISIBLE
                coverLayout.visibility = View.GONE
                groupLayout.visibility = View.GONE
                moreButton.visibility = View.GONE
                // A tap on the add area calls onBlankAreaClick.
                addLayout.setOnClickListener { view ->
                    nodeClickListener?.onBlankAreaClick()
                    EventTrackAgent.onClick(view)
                }
                bookTopStatus.visibility = View.GONE
                groupTopStatus.visibility = View.GONE
                // Clears listeners left over from a book or group bind, so that tapping "more",
                // tapping the row, or long-pressing the add tile does nothing.
                moreButton.setOnClickListener(null)
                rootView.setOnClickListener(null)
                rootView.setOnLongClickListener(null)

                StatisticsBinder.bindStatistical(rootView) { dataSet ->
                    dataSet?.put("dt", "button")
                    dataSet?.put("did", "add_book")
                    dataSet?.put("x2", "3")
                }
            }

        }



    }

    /**
     *
     * @param isTop 是否置顶
     * @param isGroup  是否分组
     */
    private fun buildLocationJson(isTop :Boolean, isGroup:Boolean, bid:Long?,groupId:Long?):String{
        // Builds the x5 location JSON: is_top and is_group as 1 or 0, plus group_id for groups or
        // bid for books. A JSONException is logged, and whatever keys were already put are
        // returned.
        val obj = JSONObject()
        try {
            if(isTop){
                obj.put("is_top", 1)
            }else{
                obj.put("is_top", 0)
            }

            if(isGroup){
                obj.put("is_group", 1)
                obj.put("group_id", groupId)
            }else{
                obj.put("is_group", 0)
                obj.put("bid", bid)
            }

        } catch (e: JSONException) {
            Logger.w("BookshelfListViewHolder", "buildX5Json failed.")
        }
        return obj.toString()
    }

    /**
     * Returns the selection state as 1 or 0 under is_selected, e.g. {"is_selected":0} for an
     * unselected row.
     */
    private fun buildSelectedJson(isSelected:Boolean):String{
        val obj = JSONObject()
        try {
            if(isSelected){
                obj.put("is_selected", 1)
            }else{
                obj.put("is_selected", 0)
            }

        } catch (e: JSONException) {
            Logger.w("BookshelfListViewHolder", "buildX5Json failed.")
        }
        return obj.toString()
    }

    /**
     * Checks in a fixed order: limited free first, then discount, then free. The first match sets
     * the tag text, and only the first two produce a countdown suffix. Both countdowns read
     * longLimitFreeEndTime.
     */
    private fun bindPriceTag(mark: Mark) {
        val result: String
        if (mark.isLimitFree) {
            tagText.visibility = View.VISIBLE
            tagText.text = "限免"
            result = "限免还剩" + YWTimeUtil.formatCountdown(mark.longLimitFreeEndTime)
        } else if (mark.hasDiscount()) {
            tagText.visibility = View.VISIBLE
            tagText.text = mark.discountStr
            result = "折扣还剩" + YWTimeUtil.formatCountdown(mark.longLimitFreeEndTime)
        }else if(mark.isFree){
            tagText.visibility = View.VISIBLE
            tagText.text = "免费"
            result = ""
        } else {
            tagText.visibility = View.GONE
            result = ""
        }

        // Appends to the text bindReadProgress wrote, e.g. "作者 · 已读12/30章 · 限免还剩" followed by the
        // countdown. The free and untagged cases leave the progress text unchanged.
        if (!TextUtils.isEmpty(result) && chapterStatus.getText()!= null) {
            chapterStatus.text = chapterStatus.getText().toString() + " · " + result
        }
    }

    /**
     * 判断书籍是否为内置书
     */
    private fun isInternalBookId(bookId: String?): Boolean {
        if (TextUtils.isEmpty(bookId)) {
            return false
        }

        // The config value is split on commas and compared by exact string equality, so "1,2"
        // matches the id "2" but "1, 2" does not.
        val internalBookIdsJson: String =
            Config.UserConfig.getInternalBooksId()
        val internalBookIds =
            internalBookIdsJson.split(",")
        if (!internalBookIds.isEmpty()) {
            for (id in internalBookIds) {
                if (bookId == id) {
                    return true
                }
            }
        }
        return false
    }
}
