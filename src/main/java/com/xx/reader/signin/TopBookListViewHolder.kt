/*
 * Shows one top book list card in a RecyclerView: bind fills the views from a TopBookListModel,
 * sets the click handlers and registers statistics callbacks for exposure and click reports. The
 * click handlers open the detail URL, open the reader, or add the book to the shelf, going through
 * login first when the user is signed out. A successful add sets the model's inShelf flag and asks
 * the adapter to rebind the same position, so bind redraws the shelf button in its in-shelf state.
 * The context is cast to Activity, and to ReaderBaseActivity for login, so the holder must be
 * built with such a context.
 */
package com.xx.reader.signin

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.activity.ReaderBaseActivity
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.utils.JumpActivityUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.BookshelfServiceImpl
import com.xx.reader.bookshelf.model.TopBookListModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.min

class TopBookListViewHolder(
    val context: Context,
    private val view: View
) : RecyclerView.ViewHolder(view) {
    /**
     * Views are looked up once per holder and reused on every bind.
     */
    private val detailLayout: LinearLayout = view.findViewById(R.id.top_booklist_detail)
    private val nameView: TextView = view.findViewById(R.id.top_booklist_name)
    private val coverView: ImageView = view.findViewById(R.id.top_booklist_cover)
    private val nameDescView: TextView = view.findViewById(R.id.top_booklist_name_desc)
    private val recommendView: TextView = view.findViewById(R.id.top_booklist_recommend)
    private val descView: TextView = view.findViewById(R.id.top_booklist_desc)
    private val chapterNameView: TextView = view.findViewById(R.id.top_booklist_chapter_name)
    private val chapterContentView: TextView = view.findViewById(R.id.top_booklist_chapter_content)
    private val tipView: TextView = view.findViewById(R.id.top_booklist_tip)
    private val readLayout: LinearLayout = view.findViewById(R.id.top_booklist_read)
    private val shelfView: TextView = view.findViewById(R.id.top_booklist_shelf)
    private val shelfLayout: LinearLayout = view.findViewById(R.id.top_booklist_shelf_ll)

    /**
     * Runs on every bind of a recycled holder, so texts, listeners and statistics bindings are all
     * set again here; otherwise they would keep the previous item's state. The position is used
     * for the statistics index and for the later rebind after adding to the shelf.
     */
    fun bind(topBookListModel: TopBookListModel, position: Int) {
        // 设置itemView高度
        val lp: ViewGroup.LayoutParams = view.getLayoutParams()
        // Card height is the screen height minus 144 dp, e.g. if dpToPx(144f) returns 432 on a
        // 2400-pixel screen, the card is 1968 pixels tall.
        lp.height = YWDeviceUtil.getScreenHeight() - YWCommonUtil.dpToPx(144f)
        view.setLayoutParams(lp)
        // 卡片曝光
        StatisticsBinder.bind(view) { p -> reportDetailExposure(topBookListModel, this, position, p) }
        // 点击详情区域
        detailLayout.setOnClickListener { openDetailUrl(this, topBookListModel, it) }
        // 点击详情区域
        StatisticsBinder.bind(detailLayout) { p -> reportDetailClick(topBookListModel, this, position, p) }
        // 封面
        Glide.with(context).load(topBookListModel.cbid?.let { UniteCover.getCoverUrl(it) })
            .apply(RequestOptions.bitmapTransform(RoundedCorners(YWCommonUtil.dpToPx(4f))))
            .into(coverView)
        // 书籍信息
        nameView.text = topBookListModel.title
        // Builds "author · status · wordsCount" followed by up to two tags; StringBuilder appends
        // a null field as the text "null".
        val nameDesc = StringBuilder()
        nameDesc.append(topBookListModel.author)
        nameDesc.append(" · ")
        nameDesc.append(topBookListModel.status)
        nameDesc.append(" · ")
        nameDesc.append(topBookListModel.wordsCount)
        topBookListModel.tagList?.let { tagList ->
            if (tagList.isNotEmpty()) {
                // 最多展示两个标签
                for (i in 0..min(1, tagList.size - 1)) {
                    nameDesc.append(" · ")
                    nameDesc.append(tagList[i])
                }
            }
        }
        nameDescView.text = nameDesc.toString()
        recommendView.text = topBookListModel.reason
        descView.text = YWStringUtils.formatParagraphs(topBookListModel.desc, false)
        // 书籍章节内容
        val firstChapter = topBookListModel.firstChapter
        // A null firstChapter sets null text on both views, which TextView shows as empty.
        chapterNameView.text = firstChapter?.title
        chapterContentView.text = firstChapter?.content
        tipView.text = topBookListModel.readingTip
        // The tip, the read button and the in-shelf button all open the reader through openBook.
        tipView.setOnClickListener { onTipClick(this, topBookListModel, it) }
        // 立即阅读
        readLayout.setOnClickListener { onReadClick(this, topBookListModel, it) }
        StatisticsBinder.bind(readLayout) { p -> reportReadExposure(topBookListModel, this, position, p) }
        // bookshelf_read
        if (topBookListModel.inShelf == true) {
            shelfView.text = "已在书架，去阅读"
            shelfView.setTextColor(YWResUtil.getColor(context, R.color.primary_content))
            shelfLayout.background = AppCompatResources.getDrawable(
                context,
                R.drawable.shape_round_solid_r8_primary_surface
            )
            val drawable = AppCompatResources.getDrawable(context, R.drawable.top_booklist_inshelf)
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon is not sized.
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            shelfView.compoundDrawablePadding = YWCommonUtil.dpToPx(4f)
            shelfView.setCompoundDrawables(drawable, null, null, null)
            // Replaces any add-to-shelf listener left from an earlier bind of this holder.
            shelfLayout.setOnClickListener {
                onShelfReadClick(
                    this,
                    topBookListModel,
                    it
                )
            }
            StatisticsBinder.bind(shelfLayout) { p -> reportShelfReadExposure(topBookListModel, this, position, p) }
        } else {
            // add_bookshelf
            shelfView.text = "先加书架，随时看"
            shelfView.setTextColor(YWResUtil.getColor(context, R.color.content_on_emphasis))
            shelfLayout.background =
                AppCompatResources.getDrawable(context, R.drawable.bg_default_button_dp8_surface_emphasis)
            val drawable = AppCompatResources.getDrawable(context, R.drawable.top_booklist_offshelf)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            shelfView.compoundDrawablePadding = YWCommonUtil.dpToPx(4f)
            shelfView.setCompoundDrawables(drawable, null, null, null)
            // Replaces any read listener left from an earlier in-shelf bind of this holder.
            shelfLayout.setOnClickListener {
                onShelfButtonClick(
                    this,
                    topBookListModel,
                    position,
                    it
                )
            }
            StatisticsBinder.bind(shelfLayout) { p -> reportAddShelfExposure(topBookListModel, this, position, p) }
        }
    }

    /**
     * Adds the book to the shelf and, on success, shows a toast and rebinds the card; a failure
     * changes nothing on screen.
     */
    private fun addToShelf(
        topBookListModel: TopBookListModel,
        position: Int
    ) {
        // A null cbid is passed as 0L.
        BookshelfServiceImpl.addToBookshelf(topBookListModel.cbid ?: 0L,
            object : IBookShelfListener {
                override fun onSuccess() {
                    (context as Activity).runOnUiThread {
                        onAddedToShelf(
                            this@TopBookListViewHolder,
                            topBookListModel,
                            position
                        )
                    }
                }

                override fun onFail() {
                }
            })
    }

    private fun onLoginResult(
        holder: TopBookListViewHolder,
        bookListModel: TopBookListModel,
        position: Int,
        resultCode: Int
    ) {
        // Only result code 1 from the login flow goes on to add the book; any other code leaves
        // the card as it is.
        if (resultCode == 1) {
            holder.addToShelf(bookListModel, position)
        }
    }

    /**
     * Fills the card exposure report; p is nullable, so every put is skipped when no DataSet is
     * supplied. The other report methods share this key layout and differ in dt, did and x2.
     */
    private fun reportDetailExposure(
        topBookListModel: TopBookListModel,
        holder: TopBookListViewHolder,
        position: Int,
        p: DataSet?
    ) {
        p?.put("param", "stat_params=${topBookListModel.statParam}")
        p?.put("dt", "card")
        p?.put("did", "book_rank")
        p?.put("cl", "30157")
        // x5 holds JSON such as {"bid":123,"index":2} for cbid 123 at position 2.
        p?.put("x5", holder.buildStatExtra(topBookListModel.cbid, position))
    }

    private fun openDetailUrl(
        holder: TopBookListViewHolder,
        bookListModel: TopBookListModel,
        it: View
    ) {
        // Opens the model's qurl through URLCenter, then records the click.
        URLCenter.excuteURL(holder.context as Activity, bookListModel.qurl)
        EventTrackAgent.onClick(it)
    }

    private fun reportDetailClick(
        topBookListModel: TopBookListModel,
        holder: TopBookListViewHolder,
        position: Int,
        p: DataSet?
    ) {
        p?.put("param", "stat_params=${topBookListModel.statParam}")
        p?.put("dt", "moudle")
        p?.put("did", "book_detail")
        p?.put("x2", "3")
        p?.put("cl", "30157")
        p?.put("x5", holder.buildStatExtra(topBookListModel.cbid, position))
    }

    /**
     * A signed-out user is sent to login and the add runs only after a successful login result;
     * the click is tracked in both branches.
     */
    private fun onShelfButtonClick(
        holder: TopBookListViewHolder, bookListModel: TopBookListModel,
        position: Int, it: View
    ) {
        if (!LoginManager.isLoggedIn()) {
            val readerBaseActivity = holder.context as ReaderBaseActivity
            readerBaseActivity.startLogin()
            // The next task is registered on the activity and receives the login result code,
            // which onLoginResult checks.
            readerBaseActivity.setLoginNextTask { resultCode ->
                onLoginResult(
                    holder,
                    bookListModel,
                    position,
                    resultCode
                )
            }
        } else {
            holder.addToShelf(bookListModel, position)
        }
        EventTrackAgent.onClick(it)
    }

    private fun reportAddShelfExposure(
        topBookListModel: TopBookListModel,
        holder: TopBookListViewHolder,
        position: Int,
        p: DataSet?
    ) {
        p?.put("param", "stat_params=${topBookListModel.statParam}")
        p?.put("dt", "button")
        p?.put("did", "add_bookshelf")
        p?.put("x2", "3")
        p?.put("cl", "30157")
        p?.put("x5", holder.buildStatExtra(topBookListModel.cbid, position))
    }

    private fun reportShelfReadExposure(
        topBookListModel: TopBookListModel,
        holder: TopBookListViewHolder,
        position: Int,
        p: DataSet?
    ) {
        p?.put("param", "stat_params=${topBookListModel.statParam}")
        p?.put("dt", "button")
        p?.put("did", "bookshelf_read")
        p?.put("x2", "3")
        p?.put("cl", "30157")
        p?.put("x5", holder.buildStatExtra(topBookListModel.cbid, position))
    }

    private fun onShelfReadClick(
        holder: TopBookListViewHolder,
        topBookListModel: TopBookListModel,
        it: View
    ) {
        holder.openBook(topBookListModel)
        EventTrackAgent.onClick(it)
    }

    private fun onReadClick(
        holder: TopBookListViewHolder,
        bookListModel: TopBookListModel,
        it: View
    ) {
        holder.openBook(bookListModel)
        EventTrackAgent.onClick(it)
    }

    private fun reportReadExposure(
        topBookListModel: TopBookListModel,
        holder: TopBookListViewHolder,
        position: Int,
        p: DataSet?
    ) {
        p?.put("param", "stat_params=${topBookListModel.statParam}")
        p?.put("dt", "moudle")
        p?.put("did", "read_now")
        p?.put("x2", "3")
        p?.put("cl", "30157")
        p?.put("x5", holder.buildStatExtra(topBookListModel.cbid, position))
    }

    private fun onTipClick(
        holder: TopBookListViewHolder,
        bookListModel: TopBookListModel,
        it: View
    ) {
        holder.openBook(bookListModel)
        EventTrackAgent.onClick(it)
    }

    private fun onAddedToShelf(
        holder: TopBookListViewHolder,
        bookListModel: TopBookListModel,
        position: Int
    ) {
        ReaderToast.makeText(holder.context, "已加入书架", Toast.LENGTH_SHORT).show()
        bookListModel.inShelf = true
        // bindingAdapter is null when the holder is no longer bound, and then no rebind is
        // requested; otherwise the rebind takes the in-shelf branch of bind.
        holder.bindingAdapter?.notifyItemChanged(position)
    }

    /**
     * Builds the JSON string for the x5 statistics field from the book id and the list position.
     */
    private fun buildStatExtra(bid: Long?, index: Int): String {
        val extraJson = JSONObject()
        try {
            // org.json's put with a null value removes the key, so a null bid yields only
            // {"index":2}.
            extraJson.put("bid", bid)
            extraJson.put("index", index)
        } catch (e: JSONException) {
        }
        return extraJson.toString()
    }

    /**
     * Picks reader arguments based on whether OnlineTagHandle has a tag stored for this book id.
     */
    private fun openBook(bookListModel: TopBookListModel) {
        // Long?.toString() gives "null" for a null cbid, so that string is both the lookup key and
        // the id passed to the reader.
        val onlineTag = OnlineTagHandle.getInstance()
            .getTag(bookListModel.cbid.toString())
        if (onlineTag != null) {
            JumpActivityUtil.openBookReader(
                context as Activity, bookListModel.cbid.toString(),
                -1, -1L, null
            )
        } else {
            JumpActivityUtil.openBookReader(
                context as Activity, bookListModel.cbid.toString(),
                1, 1L, null
            )
        }
    }
}
