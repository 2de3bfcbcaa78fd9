/*
 * Renders one full-screen card of a recommended-book list inside a RecyclerView and wires its
 * clicks and exposure statistics. bind sizes the card, fills cover, meta line, recommendation,
 * description and first-chapter preview from a TopBookListModel, and sets every listener again
 * with the current item and position. The shelf button has two states chosen by inShelf. If the
 * book is not shelved, the button adds it, first through login when needed. On success it sets
 * inShelf and asks the adapter to rebind the row, which draws the other state. The tip, read area
 * and shelved button all go through openBook and openReader.
 */
package com.xx.reader.bookshelf.adapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.TopBookListModel
import com.xx.reader.reader.api.IReaderApi
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.component.router.YWRouter
import org.json.JSONException
import org.json.JSONObject

/**
 * The context is cast to Activity on cover clicks and on shelf-add success, and to
 * ReaderBaseActivity when login is required, so those paths throw ClassCastException if the holder
 * is built with any other Context.
 */
class TopBookListViewHolder(
    private val context: Context,
    private val view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Each of these twelve lookups runs once per holder and throws at construction if the inflated
     * layout lacks that id.
     */
    private val detailLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.top_booklist_detail)!!
    private val nameView: TextView = view.findViewById<TextView>(R.id.top_booklist_name)!!
    private val coverView: ImageView = view.findViewById<ImageView>(R.id.top_booklist_cover)!!
    private val nameDescView: TextView = view.findViewById<TextView>(R.id.top_booklist_name_desc)!!
    private val recommendView: TextView = view.findViewById<TextView>(R.id.top_booklist_recommend)!!
    private val descView: TextView = view.findViewById<TextView>(R.id.top_booklist_desc)!!
    private val chapterNameView: TextView = view.findViewById<TextView>(R.id.top_booklist_chapter_name)!!
    private val chapterContentView: TextView = view.findViewById<TextView>(R.id.top_booklist_chapter_content)!!
    private val tipView: TextView = view.findViewById<TextView>(R.id.top_booklist_tip)!!
    private val readLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.top_booklist_read)!!
    private val shelfView: TextView = view.findViewById<TextView>(R.id.top_booklist_shelf)!!
    private val shelfLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.top_booklist_shelf_ll)!!

    fun getContext(): Context {
        return context
    }

    fun bind(
        topBookListModel: TopBookListModel,
        position: Int
    ) {
        val item = topBookListModel
        val layoutParams = view.layoutParams
        // The card is made as tall as the screen minus 144dp. For example, a 2000px screen at
        // density 3 loses 432px, giving a height of 1568px.
        val height = YWDeviceUtil.getScreenHeight() - YWCommonUtil.dpToPx(144.0f)
        layoutParams.height = height
        view.layoutParams = layoutParams
        // The callback fills the DataSet for the whole card, using the item and position captured
        // by this bind call.
        StatisticsBinder.bindStatistical(view) { dataSet ->
            statBookListExpose(
                item,
                this,
                position,
                dataSet
            )
        }

        detailLayout.setOnClickListener {
            onCoverClick(
                this,
                item,
                it
            )
        }
        StatisticsBinder.bindStatistical(detailLayout) { dataSet ->
            statDetailModule(
                item,
                this,
                position,
                dataSet
            )
        }

        // A null cbid makes the load model null, so no cover URL is requested. Corners are rounded
        // by 4dp.
        Glide.with(context)
            .load(item.cbid?.toLong()?.let { UniteCover.getCoverUrl(it) })
            .apply(RequestOptions.bitmapTransform(RoundedCorners(YWCommonUtil.dpToPx(4.0f))))
            .into(coverView)
        nameView.text = item.title
        // The meta line reads author · status · word count, with up to two tags added in the same
        // way. A null field is appended as the text null.
        val nameDescBuilder = StringBuilder()
        nameDescBuilder.append(item.author)
        nameDescBuilder.append(" ")
        nameDescBuilder.append("·")
        nameDescBuilder.append(" ")
        nameDescBuilder.append(item.status)
        nameDescBuilder.append(" ")
        nameDescBuilder.append("·")
        nameDescBuilder.append(" ")
        nameDescBuilder.append(item.wordsCount)
        val tagList = item.tagList
        if (!tagList.isNullOrEmpty()) {
            val count = tagList.size
            // Only the first two tags are shown
            for (index in 0 until count) {
                // The loop still walks every tag, but only indices 0 and 1 append. With five tags,
                // the line ends with the first two.
                if (index <= 1) {
                    nameDescBuilder.append(" ")
                    nameDescBuilder.append("·")
                    nameDescBuilder.append(" ")
                    nameDescBuilder.append(tagList[index])
                }
            }
        }
        nameDescView.text = nameDescBuilder.toString()
        recommendView.text = item.reason
        descView.text = YWStringUtils.formatParagraphs(item.desc, false)
        val firstChapter = item.firstChapter
        // With no first chapter, both preview views get null text and show empty.
        chapterNameView.text = firstChapter?.title
        chapterContentView.text = firstChapter?.content
        tipView.text = item.readingTip
        tipView.setOnClickListener {
            onTipClick(
                this,
                item,
                it
            )
        }
        readLayout.setOnClickListener {
            onReadLayoutClick(
                this,
                item,
                it
            )
        }
        StatisticsBinder.bindStatistical(readLayout) { dataSet ->
            statReadNow(
                item,
                this,
                position,
                dataSet
            )
        }
        // A null inShelf counts as not shelved and takes the add branch.
        if (item.inShelf == true) {
            shelfView.text = "已在书架，去阅读"
            shelfView.setTextColor(YWResUtil.getColor(context, R.color.primary_content))
            shelfLayout.background = AppCompatResources.getDrawable(context, R.drawable.shape_round_solid_r8_primary_surface)
            val drawable = AppCompatResources.getDrawable(context, R.drawable.top_booklist_inshelf)
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds must be
            // set to its minimum size or the icon would have no size.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            shelfView.compoundDrawablePadding = YWCommonUtil.dpToPx(4.0f)
            shelfView.setCompoundDrawables(drawable, null, null, null)
            // Holders are reused, so each branch replaces the click listener and statistics
            // binding left by the other state.
            shelfLayout.setOnClickListener {
                onShelfLayoutClick(
                    this,
                    item,
                    it
                )
            }
            StatisticsBinder.bindStatistical(shelfLayout) { dataSet ->
                statBookshelfRead(
                    item,
                    this,
                    position,
                    dataSet
                )
            }
        } else {
            shelfView.text = "先加书架，随时看"
            shelfView.setTextColor(YWResUtil.getColor(context, R.color.content_on_emphasis))
            shelfLayout.background = AppCompatResources.getDrawable(context, R.drawable.bg_default_button_dp8_surface_emphasis)
            val drawable = AppCompatResources.getDrawable(context, R.drawable.top_booklist_offshelf)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            shelfView.compoundDrawablePadding = YWCommonUtil.dpToPx(4.0f)
            shelfView.setCompoundDrawables(drawable, null, null, null)
            shelfLayout.setOnClickListener {
                onShelfButtonClick(
                    this,
                    item,
                    position,
                    it
                )
            }
            StatisticsBinder.bindStatistical(shelfLayout) { dataSet ->
                statAddShelfButton(
                    item,
                    this,
                    position,
                    dataSet
                )
            }
        }
    }

    /**
     * Handles the add-to-shelf button. A logged-out user is sent to login and the add is deferred
     * to onLoginResult, while a logged-in user adds at once. The click is tracked in both cases.
     */
    private fun onShelfButtonClick(
        self: TopBookListViewHolder,
        item: TopBookListModel,
        position: Int,
        v: View?
    ) {
        if (!LoginManager.isLogin()) {
            val activity = self.context as ReaderBaseActivity
            activity.startLogin()
            // The next task is registered after startLogin, and it carries the item and position
            // from the bind that created this listener.
            activity.setLoginNextTask { result ->
                onLoginResult(
                    self,
                    item,
                    position,
                    result
                )
            }
        } else {
            self.addToBookshelf(item, position)
        }
        EventTrackAgent.onClick(v)
    }

    private fun onLoginResult(
        holder: TopBookListViewHolder,
        item: TopBookListModel,
        position: Int,
        result: Int
    ) {
        // Only a result of exactly 1 goes on to add the book. Any other value drops the request.
        if (result == 1) {
            holder.addToBookshelf(item, position)
        }
    }

    /**
     * Asks the bookshelf provider to add the book. If the provider is missing, nothing happens and
     * no toast appears. A null cbid is sent as 0.
     */
    private fun addToBookshelf(
        item: TopBookListModel,
        position: Int
    ) {
        val api = YWRouter.getProvider(IBookshelfApi::class.java)
        api?.addToBookshelf(
            item.cbid ?: 0L,
            object : IBookShelfListener {
                override fun onSuccess() {
                    (context as Activity).runOnUiThread {
                        ReaderToast.makeTextWithMessage(context, "已加入书架", 0).show()
                        // The model is changed before the refresh so that the rebind takes the
                        // shelved branch and shows the go-read state.
                        item.inShelf = true
                        // bindingAdapter is null once the holder is detached, and in that case the
                        // row is not refreshed.
                        val adapter = bindingAdapter
                        adapter?.notifyItemChanged(position)
                    }
                }

                override fun onFail() {
                }
            }
        )
    }

    private fun onCoverClick(
        self: TopBookListViewHolder,
        item: TopBookListModel,
        v: View?
    ) {
        // The card's detail area opens whatever route item.qurl holds, through URLCenter.
        URLCenter.excuteURL(self.context as Activity, item.qurl)
        EventTrackAgent.onClick(v)
    }

    /**
     * All five stat builders write the same param, cl and x5 keys and differ only in dt, did and
     * x2. This one, for the whole card, sets no x2.
     */
    private fun statBookListExpose(
        item: TopBookListModel,
        self: TopBookListViewHolder,
        position: Int,
        stat: DataSet?
    ) {
        stat?.put("param", "stat_params=${item.statParam}")
        stat?.put("dt", "card")
        stat?.put("did", "book_rank")
        stat?.put("cl", "30157")
        stat?.put("x5", self.buildStatParamJson(item.cbid, position))
    }

    /**
     * Builds the statistics for the detail area, which opens qurl.
     */
    private fun statDetailModule(
        item: TopBookListModel,
        self: TopBookListViewHolder,
        position: Int,
        stat: DataSet?
    ) {
        stat?.put("param", "stat_params=${item.statParam}")
        stat?.put("dt", "moudle")
        stat?.put("did", "book_detail")
        stat?.put("x2", "3")
        stat?.put("cl", "30157")
        stat?.put("x5", self.buildStatParamJson(item.cbid, position))
    }

    /**
     * Builds the statistics for the read-now area.
     */
    private fun statReadNow(
        item: TopBookListModel,
        self: TopBookListViewHolder,
        position: Int,
        stat: DataSet?
    ) {
        stat?.put("param", "stat_params=${item.statParam}")
        stat?.put("dt", "moudle")
        stat?.put("did", "read_now")
        stat?.put("x2", "3")
        stat?.put("cl", "30157")
        stat?.put("x5", self.buildStatParamJson(item.cbid, position))
    }

    /**
     * Builds the statistics for the add-to-shelf button, which is bound only when the book is not
     * shelved.
     */
    private fun statAddShelfButton(
        item: TopBookListModel,
        self: TopBookListViewHolder,
        position: Int,
        stat: DataSet?
    ) {
        stat?.put("param", "stat_params=${item.statParam}")
        stat?.put("dt", "button")
        stat?.put("did", "add_bookshelf")
        stat?.put("x2", "3")
        stat?.put("cl", "30157")
        stat?.put("x5", self.buildStatParamJson(item.cbid, position))
    }

    /**
     * Builds the statistics for the shelved-state button, which opens the reader.
     */
    private fun statBookshelfRead(
        item: TopBookListModel,
        self: TopBookListViewHolder,
        position: Int,
        stat: DataSet?
    ) {
        stat?.put("param", "stat_params=${item.statParam}")
        stat?.put("dt", "button")
        stat?.put("did", "bookshelf_read")
        stat?.put("x2", "3")
        stat?.put("cl", "30157")
        stat?.put("x5", self.buildStatParamJson(item.cbid, position))
    }

    /**
     * Produces the x5 value. For example, cbid 12345 at index 2 gives {"bid":12345,"index":2}.
     * With org.json, putting a null value removes the key, so a null cbid gives {"index":2}.
     */
    private fun buildStatParamJson(cbid: Long?, index: Int): String {
        val json = JSONObject().apply {
            try {
                put("bid", cbid)
                put("index", index)
            } catch (ignore: JSONException) {
            }
        }
        return json.toString()
    }

    /**
     * The reading tip, the read area and the shelved button all run the same openBook path and
     * differ only in the view passed to click tracking.
     */
    private fun onTipClick(
        self: TopBookListViewHolder,
        item: TopBookListModel,
        v: View?
    ) {
        self.openBook(item)
        EventTrackAgent.onClick(v)
    }

    private fun onReadLayoutClick(
        self: TopBookListViewHolder,
        item: TopBookListModel,
        v: View?
    ) {
        self.openBook(item)
        EventTrackAgent.onClick(v)
    }

    private fun onShelfLayoutClick(
        self: TopBookListViewHolder,
        item: TopBookListModel,
        v: View?
    ) {
        self.openBook(item)
        EventTrackAgent.onClick(v)
    }

    /**
     * When OnlineTagHandle holds a record for the book, -1 is passed for both chapter and offset,
     * which openReader skips, so StartParams keeps its defaults. Otherwise the reader starts at
     * chapter 1, offset 1. A null cbid becomes the string null here.
     */
    private fun openBook(item: TopBookListModel) {
        val handleItem = OnlineTagHandle.getInstance().getOnlineTag("${item.cbid}")
        if (handleItem != null) {
            openReader("${item.cbid}", -1, -1L)
        } else {
            openReader("${item.cbid}", 1, 1L)
        }
    }

    private fun openReader(
        bookId: String,
        chapterSeq: Int,
        offset: Long
    ) {
        val bundle = Bundle()
        bundle.putBoolean("noHistory", false)
        val params = StartParams()
        // A bookId with non-digits, such as null, leaves params.bookId unset rather than failing
        // to parse.
        if (TextUtils.isDigitsOnly(bookId)) {
            params.bookId = bookId.toLong()
        }
        // Only positive values override StartParams, so the -1 from openBook means no chapter or
        // offset is set.
        if (chapterSeq > 0) {
            params.chapterSeq = chapterSeq
        }
        if (offset > 0) {
            params.offset = offset
        }
        // If no reader provider is registered, the call is skipped and nothing opens.
        val api = YWRouter.getProvider(IReaderApi::class.java)
        api?.startReader(context, params)
    }
}
