/*
 * Drives the end-of-book pages of the reader as a RecyclerView with up to three kinds of rows: a
 * head row, a run of book cards and a trailing more-books row. The host fills the rows through
 * updateHead, addBookCards and updateMoreBook and removes them through the remove methods. These
 * keep the head at index 0, the more-books row last and the cards between them, and each one sends
 * the matching fine-grained notify call. Each row type binds itself in its own view holder, which
 * wires click handlers and attaches statistics through StatisticsBinder. A theme change from the
 * shared ReaderViewModel rebinds every row.
 */
package com.xx.reader.read.ui.line.endpage

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonWithPdidStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BlueLinkContexModel
import com.xx.reader.api.bean.BlueLinkModel
import com.xx.reader.api.bean.BookEndPageAdvInfo
import com.xx.reader.api.bean.BookEndPageBookCardItem
import com.xx.reader.api.bean.BookEndPageHeadItem
import com.xx.reader.api.bean.BookEndPageItem
import com.xx.reader.api.bean.BookEndPageMoreBookItem
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.inter.INoDoubleOnClickListener
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWColorUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.framework.utils.DPUtil

import org.json.JSONException
import org.json.JSONObject

import kotlin.math.max

/**
 * The topHeight lambda is called only when a more-books row is first inserted, so its value is
 * taken at that moment. That value later sets the row's minimum height.
 */
class EndPageAdapter(context: Context?, private val topHeight: () -> Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the single backing list. getItemViewType reads each item's own type field, so the
     * order here is also the on-screen order.
     */
    private val items = mutableListOf<BookEndPageItem>()

    /**
     * This is the activity-scoped ReaderViewModel. It is obtained only when the context is a
     * ComponentActivity, so with any other context the adapter never reacts to theme changes.
     */
    private var viewModel: ReaderViewModel? = null

    init {
        if (context is ComponentActivity) {
            // ViewModelProvider keyed on the activity returns the same instance the rest of the
            // reader uses. The observer below uses the activity as its LifecycleOwner, so LiveData
            // detaches it when the activity is destroyed.
            viewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
            viewModel?.theme?.observe(context) { theme ->
                onThemeChanged(this, theme)
            }
        }
    }

    companion object {
        /**
         * These constants must match the type values carried by the items. onCreateViewHolder maps
         * 1 and 2, and every other value gets a MoreBookViewHolder.
         */
        private const val TYPE_HEAD = 1
        private const val TYPE_BOOK_CARD = 2

        private fun onThemeChanged(adapter: EndPageAdapter, theme: ReaderTheme) {
            if (adapter.itemCount > 0) {
                // The adapter does not override the payload overload of onBindViewHolder, so
                // RecyclerView routes this to the plain bind. That bind recomputes the backgrounds
                // and colours of every row. Passing a non-null payload lets the item animator
                // rebind the existing holders in place instead of cross-fading to new ones.
                adapter.notifyItemRangeChanged(0, adapter.itemCount, "payload")
            }
        }
    }

    /**
     * Sets firstCard on the earliest card in list order and clears it on every later card.
     * BookCardViewHolder uses the flag to show the column title once above the whole run. It must
     * run before notifying so that the freshly bound holders read the right flag.
     */
    private fun markFirstBookCard() {
        var foundFirst = false
        for (item in items) {
            when (item) {
                is BookEndPageBookCardItem  -> {
                    if (!foundFirst) {
                        item.firstCard = true
                        foundFirst = true
                    } else {
                        item.firstCard = false
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Drops every row at once. notifyDataSetChanged is used because no finer range describes a
     * full wipe.
     */
    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Removes every item whose type is the card type. It reports a single range that starts at the
     * first card's index with the card count as its length. That matches the contiguous block the
     * add methods build between the head and the more-books row.
     */
    fun removeBookCards() {
        if (items.isEmpty()) {
            return
        }
        var start = -1
        val removes: MutableList<BookEndPageItem> = mutableListOf()
        for (index in items.indices) {
            val item = items[index]
            val type = item.type
            if (type == TYPE_BOOK_CARD) {
                // Only the first match sets start. With cards at indices 1, 2 and 3, start stays 1
                // and the range reported is (1, 3).
                if (start < 0) {
                    start = index
                }
                removes.add(item)
            }
        }
        if (removes.size > 0) {
            items.removeAll(removes)
            notifyItemRangeRemoved(start, removes.size)
        }
    }

    /**
     * Removes the trailing more-books row if one is present.
     */
    fun removeMoreBookItem() {

        if (items.lastOrNull() is BookEndPageMoreBookItem) {
            items.removeAt(items.size - 1)
            // After removeAt, size equals the index the row had. With 5 items, index 4 is removed,
            // size becomes 4, and position 4 is the one reported.
            notifyItemRemoved(items.size)

        }
    }

    /**
     * Inserts cards so that the more-books row, if present, stays last. New cards land after any
     * existing cards, so an existing first card keeps its flag. Only the inserted range needs
     * binding.
     */
    fun addBookCards(books: List<BookEndPageItem>) {
        Logger.i("EndPageAdapter", "updateBookCard", true)
        if (items.lastOrNull() is BookEndPageMoreBookItem) {
            // The last item is known to exist here, so size - 1 is at least 0 and the max only
            // guards the index. With [head, card, more], the new cards go in at index 2, before
            // the more-books row.
            val insertPosition = max(items.size - 1, 0)
            items.addAll(insertPosition, books)
            markFirstBookCard()
            notifyItemRangeInserted(insertPosition, books.size)
        } else {
            val insertPosition = max(items.size, 0)
            items.addAll(insertPosition, books)
            markFirstBookCard()
            notifyItemRangeInserted(insertPosition, books.size)
        }
    }

    /**
     * Keeps exactly one head at index 0. An existing head is updated in place through copyFrom, so
     * the list keeps the same instance and only position 0 is rebound.
     */
    fun updateHead(headItem: BookEndPageHeadItem) {
        Logger.i("EndPageAdapter", "updateHead", true)
        if (items.firstOrNull() is BookEndPageHeadItem) {
            val xxReaderEndPageHeadItem = items.firstOrNull() as BookEndPageHeadItem
            xxReaderEndPageHeadItem.copyFrom(headItem)
            notifyItemChanged(0)
        } else {
            // No head is present yet, so this one is inserted at the front and every other row
            // shifts down by one.
            items.add(0, headItem)
            notifyItemInserted(0)
        }
    }

    /**
     * Keeps the more-books row only while the new data holds at least 4 books. An existing row is
     * dropped when the count falls below 4. A missing row is not created until the count reaches
     * 4. A null info or list counts as 0.
     */
    fun updateMoreBook(moreBookItem: BookEndPageMoreBookItem) {
        Logger.i("EndPageAdapter", "updateMoreBook", true)
        val item = items.lastOrNull()
        if (item is BookEndPageMoreBookItem) {
            Logger.i("EndPageAdapter", "updateMoreBook last is BookEndPageMoreBookItem")
            val bookList = moreBookItem.endPageInfo?.bookList?.size ?: 0
            // With an existing row, 3 books removes it and 6 books refreshes it in place.
            if (bookList < 4) {
                items.removeAt(items.size - 1)
                notifyItemRemoved(items.size)
            } else {
                item.copyFrom(moreBookItem)
                notifyItemChanged(items.size - 1)
            }
        } else {
            val data =
                moreBookItem.endPageInfo
            val size = data?.bookList?.size ?: 0
            if (size < 4) {
                // With fewer than 4 books and no existing row there is nothing to show, so the
                // list is left unchanged.
                return
            }
            val insertPosition = max(items.size, 0)
            Logger.i("EndPageAdapter", "updateMoreBook insertPosition:" + insertPosition)
            // The current top height is captured on the item at insertion time.
            // MoreBookViewHolder.adjustCardHeight later uses it to stretch the card.
            moreBookItem.topHeight = topHeight()
            items.add(
                insertPosition,
                moreBookItem
            )
            notifyItemInserted(insertPosition)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The type comes straight from the item. It must be one of the companion constants or fall
     * through to the more-books layout.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        Logger.i("EndPageAdapter", "onBindViewHolder position:" + position)
        // All three holders built by onCreateViewHolder extend EndPageCardViewHolder, so this
        // check passes for every row this adapter creates.
        if (holder is EndPageCardViewHolder) {
            val item = items.get(position)
            holder.bind(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_HEAD -> HeadViewHolder(parent)
            TYPE_BOOK_CARD -> BookCardViewHolder(parent)
            else -> MoreBookViewHolder(parent)
        }
    }

    /**
     * This is the common base. It lets onBindViewHolder hand any row to bind without knowing its
     * concrete holder.
     */
    abstract class EndPageCardViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: BookEndPageItem?)
    }

    /**
     * Binds the head row: a status title, a book-club entry that shows the first post, and an
     * optional ad banner. Every view lookup below is lazy, so findViewById runs once per holder
     * and the result is reused across rebinds.
     */
    class HeadViewHolder(private val parent: ViewGroup) : EndPageCardViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.xx_reader_endpage_head_layut,
            parent,
            false
        )
    ) {

        val stateTitle: TextView by lazy { itemView.findViewById(R.id.xx_reader_endpage_main_title) }
        val subTitle: TextView by lazy { itemView.findViewById(R.id.xx_reader_endpage_sub_title) }

        val clubGroupView: ViewGroup by lazy {
            itemView.findViewById<ViewGroup>(R.id.xx_reader_book_end_club)
        }
        val clubTvTitle: TextView by lazy { itemView.findViewById<TextView>(R.id.club_title) }
        val clubTvCount: TextView by lazy { itemView.findViewById<TextView>(R.id.club_count) }
        val clubTvUserName: TextView by lazy { itemView.findViewById<TextView>(R.id.club_user_name) }
        val clubTvUserContent: TextView by lazy {
            itemView.findViewById<TextView>(
                R.id.club_user_content
            )
        }
        val clubUserAvatar: ImageView by lazy { itemView.findViewById<ImageView>(R.id.club_user_avatar_image) }
        val clubUserGroup: Group by lazy { itemView.findViewById<Group>(R.id.read_user_group) }

        val ivAdvIcon: ImageView by lazy {
            itemView.findViewById<ImageView>(
                R.id.xx_reader_endpage_adv_icon
            )
        }
        val tvAdvTitle: TextView by lazy {
            itemView.findViewById<TextView>(
                R.id.xx_reader_endpage_adv_title
            )
        }
        val advGroup: ViewGroup by lazy {
            itemView.findViewById<ViewGroup>(
                R.id.xx_reader_endpage_adv_layout
            )
        }

        override fun bind(item: BookEndPageItem?) {
            Logger.i("EndPageAdapter", "HeadViewHolder bind")
            // Any other item type leaves the views exactly as they were.
            if (item is BookEndPageHeadItem) {
                Logger.i("EndPageAdapter", "HeadViewHolder is BookEndPageHeadItem")
                val context = itemView.context
                val bookInfoData =
                    item.book
                val bookClubData =
                    item.bookClubData
                val advInfo =
                    item.advInfo
                // Only isfinished == 1 selects the first title and hides the subtitle. A missing
                // book or any other value shows the second title together with the subtitle.
                if (bookInfoData?.isfinished == 1) {
                    stateTitle.text = "全书完"
                    subTitle.visibility = View.GONE
                } else {
                    stateTitle.text = "作者努力码字中"
                    subTitle.visibility = View.VISIBLE
                }

                // The title's size and weight are set in code on every bind, so they override
                // whatever the layout declares.
                clubTvTitle.textSize = 18f
                clubTvTitle.typeface = Typeface.DEFAULT_BOLD
                clubGroupView.setOnClickListener {
                    // The editor opens only when the holder sits in a ReaderActivity and the ugc
                    // service exists. A missing book id is passed as 0L. The click is tracked
                    // either way.
                    if (clubUserGroup.context is ReaderActivity) {
                        val ugcService =
                            ReaderModule.ugcService
                        if (ugcService != null) {
                            ugcService.openCommentEditor(
                                (clubUserGroup.context as ReaderActivity),
                                bookInfoData?.id ?: 0L, 0, true
                            )
                        }
                    }
                    EventTrackAgent.onClick(it)
                }
                // The background is neutral_content at 4% alpha with 16dp corners. It is rebuilt
                // on every bind, including the full rebind after a theme change.
                clubGroupView.setBackground(
                    ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(
                        YWColorUtil.getAlphaColor(
                            YWResUtil.getColor(context, R.color.neutral_content),
                            0.04f
                        )
                    ).setCornerRadius(
                        YWResUtil.getDimension2(context, R.dimen.common_dp_16).toInt()
                    ).build()
                )
                if (bookClubData != null) {
                    val postInfo =
                        bookClubData.postList
                    var postId = ""
                    var postType = ""
                    var essence = false
                    var isPost = "0"
                    // Only the first post is shown. When the list is null or empty, the avatar,
                    // name and content views are left untouched, and postId, postType and essence
                    // keep their empty defaults for the stat below.
                    if (postInfo != null && postInfo.isNotEmpty()) {
                        YWImageLoader.displayImageWithConfigAndProgress(
                            clubUserAvatar,
                            postInfo[0].user?.avatar,
                            YWImageOptionUtil.getInstance().userIconCircleConfig()
                        )
                        clubTvUserName.text = (postInfo[0].user?.name)
                        setPostContent(
                            postInfo[0].postContent ?: "",
                            postInfo[0].spContentType ?: 0,
                            postInfo[0].postTitle ?: "",
                            bookInfoData
                        )
                        clubUserGroup.visibility = View.VISIBLE
                        postId = postInfo[0].postId ?: ""
                        postType = postInfo[0].postType ?: ""
                        essence = postInfo[0].essence
                    }

                    val desc = bookClubData.desc ?: ""
                    val sb = StringBuffer()
                    // is_post depends on desc, not on whether a post exists. An empty desc shows a
                    // fixed prompt and reports is_post "0". A non-empty desc is shown as the count
                    // text, tags the content view with the post's identifiers and reports "1".
                    if (TextUtils.isEmpty(desc)) {
                        sb.append("与书友一起讨论")
                    } else {
                        sb.append(desc)
                        StatisticsBinder.bindStatistical(
                            clubTvUserContent,
                            AppStaticButtonWithPdidStat(
                                "new_read_page",
                                "review_content",
                                AppStaticUtils.buildPostJson(
                                    bookInfoData?.id?.toString(),
                                    postId,
                                    postType,
                                    essence
                                )
                            )
                        )
                        isPost = "1"
                    }
                    clubTvCount.text = sb.toString()
                    StatisticsBinder.bindStatistical(
                        clubGroupView,
                        AppStaticButtonWithPdidStat(
                            "new_read_page",
                            "book_comment",
                            AppStaticUtils.buildBidKeyValueJson(
                                bookInfoData?.id?.toString(),
                                "is_post",
                                isPost
                            )
                        )
                    )

                } else{
                    // Without club data the club views keep their old text, and only the click
                    // stat is bound, with is_post "0".
                    StatisticsBinder.bindStatistical(
                        clubGroupView,
                        AppStaticButtonWithPdidStat(
                            "new_read_page",
                            "book_comment",
                            AppStaticUtils.buildBidKeyValueJson(
                                bookInfoData?.id?.toString(),
                                "is_post",
                                "0"
                            )
                        )
                    )
                }
                // Only the first ad of the first data entry is considered. Any null along the
                // chain hides the banner.
                val adv: BookEndPageAdvInfo.Adv? =
                    advInfo?.data?.firstOrNull()?.ads?.firstOrNull()
                // The banner shows only when the ad's id is positive and its title is non-empty. A
                // null id counts as 0, so it is hidden too.
                if (adv != null && (adv.id ?: 0L) > 0L && !TextUtils.isEmpty(adv.title)
                ) {
                    advGroup.visibility = View.VISIBLE
                    advGroup.setBackground(
                        ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(
                            YWColorUtil.getAlphaColor(
                                YWResUtil.getColor(
                                    context,
                                    R.color.neutral_content
                                ), 0.04f
                            )
                        ).setCornerRadius(
                            YWResUtil.getDimension2(context, R.dimen.common_dp_24).toInt()
                        ).build()
                    )
                    tvAdvTitle.text = adv.title
                    YWImageLoader.displayImageSized(
                        ivAdvIcon,
                        adv.resourceUrl
                    )
                    advGroup.setOnClickListener {
                        if (advGroup.context is Activity) {
                            // URLCenter needs an Activity. In any other context the click is
                            // tracked but does nothing else.
                            URLCenter.excuteURL(advGroup.context as Activity, adv.destUrl)
                        }
                        EventTrackAgent.onClick(it)
                    }
                    // This impression and click stat identifies the ad by its id inside x5 and
                    // uses fixed dt, did and x2 values.
                    StatisticsBinder.bindStatistical(advGroup, object : IStatistical {
                        override fun collect(ds: DataSet?) {
                            ds?.put("dt", "aid")
                            ds?.put("did", "banner")
                            ds?.put("x2", "1")
                            ds?.put(
                                "x5", AppStaticUtils.buildBidJson(
                                    adv.id?.toString(),
                                )
                            )
                        }
                    })
                } else {
                    advGroup.visibility = View.GONE
                }
            }
        }

        /**
         * Fills the post preview. Type 1 content is a JSON array of segments rendered as HTML. Any
         * other type, or a context that is not a ReaderActivity, gets plain text: the title and
         * content joined by a space, with line breaks flattened. Any exception in the type 1 path
         * is caught and printed, and the view keeps its previous text.
         */
        private fun setPostContent(postContent: String?, type: Int, postTitle: String?,bookInfoData: BookInfo?) {
            if (type ==1){
                try {
                    val gson = Gson()
                    val blueLinkList: List<BlueLinkModel> = gson.fromJson(postContent,object : TypeToken<List<BlueLinkModel>>() {}.type)
                    val sb = StringBuilder()
                    if(postTitle!=null) {
                        // The caller passes "" for a missing title, so this branch always runs. An
                        // empty title yields an empty bold run followed by a space.
                        sb.append("<b>"+ htmlText(YWStringUtils.replaceLineBreaksWithSpace(postTitle)) + "</b> " )
                    }
                    for (i in blueLinkList){
                        // Segment type 1 is plain text. Every other type carries a nested JSON
                        // object in context that holds a link URL and name.
                        if(i.type ==1){
                            sb.append("<span>" +  htmlText(YWStringUtils.replaceLineBreaksWithSpace(i.context)) + "</span>")
                        }else{
                            val templateModel: BlueLinkContexModel = gson.fromJson( i.context,
                                BlueLinkContexModel::class.java)
                            // The img tag with an empty src makes Html.fromHtml call the image
                            // getter below, which puts the link icon in front of the link name.
                            // The extra span after it inserts a space before the next segment.
                            sb.append(
                                 "<span><a href=\"" + htmlText(templateModel.linkUrl) + "\"><img src=\"\">" + htmlText(YWStringUtils.replaceLineBreaksWithSpace(templateModel.linkName)) + "</a></span>"
                            )
                            sb.append( "<span> </span>")
                        }
                    }
                    val context = itemView.context
                    if(context is ReaderActivity){
                        val mCtx: Context = context
                        // The icon is drawn as a 14dp square so it sits in line with the text.
                        val linkDrawableSize = YWResUtil.getDimension2(clubTvUserContent.context, R.dimen.common_dp_14).toInt()
                        val text = Html.fromHtml(sb.toString(),{
                            source ->  createLinkDrawable( mCtx,linkDrawableSize ,source)
                        },null)
                        clubTvUserContent.text = text
                        // LinkMovementMethod is what makes the anchor spans respond to taps.
                        // Without it, the links render but do nothing.
                        clubTvUserContent.movementMethod = LinkMovementMethod.getInstance()
                        // A tap outside a link opens the comment editor, the same way the club
                        // area does. A missing book id is passed as 0L.
                        clubTvUserContent.setOnClickListener{
                            if (clubTvUserContent.context is ReaderActivity) {
                                val ugcService =
                                    ReaderModule.ugcService
                                if (ugcService != null) {
                                    ugcService.openCommentEditor(
                                        (clubTvUserContent.context as ReaderActivity),
                                        bookInfoData?.id ?: 0L, 0, true
                                    )
                                }
                            }
                            EventTrackAgent.onClick(it)
                        }
                    }else{
                        // In this fallback postContent is the raw JSON string, so it is shown as
                        // it is after the title.
                        val tempPost = if(TextUtils.isEmpty(postTitle)) postContent.toString() else "$postTitle $postContent"
                        clubTvUserContent.text = YWStringUtils.replaceLineBreaksWithSpace(tempPost)
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }else{
                val tempPost = if(TextUtils.isEmpty(postTitle)) postContent.toString() else "$postTitle $postContent"
                clubTvUserContent.text = YWStringUtils.replaceLineBreaksWithSpace(tempPost)
            }
        }

        /**
         * Escapes characters such as <, > and & so user text shows literally instead of being
         * parsed as markup inside the HTML built above.
         */
        private fun htmlText(value: String?): String {
            return TextUtils.htmlEncode(value.toString())
        }

        /**
         * The source argument is not used, so every img tag gets the same icon. Bounds are set
         * because a drawable with empty bounds draws nothing inside an ImageSpan.
         */
        private fun createLinkDrawable(context: Context, linkDrawableSize: Int, source: String?): Drawable? {
            val drawable = YWResUtil.getDrawable2(context, R.drawable.post_link_icon)
            drawable?.setBounds(0, 0, linkDrawableSize, linkDrawableSize)
            return drawable
        }
    }


    /**
     * Binds one recommended-book card: the cover and info, a chapter excerpt, a bookshelf button
     * and a continue-reading button, each with click and stat wiring. Views are looked up lazily
     * and cached per holder.
     */
    class BookCardViewHolder(private val parent: ViewGroup) : EndPageCardViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.xx_reader_endpage_book_card_layut,
            parent,
            false
        )
    ) {

        val columnTitle: TextView by lazy { itemView.findViewById(R.id.xx_reader_endpage_column_title) }
        val bookName: TextView by lazy { itemView.findViewById(R.id.xx_reader_endpage_item_bookname) }
        val bookCover: ImageView by lazy {
            itemView.findViewById(R.id.xx_reader_endpage_item_bookcover)
        }
        val bookAuthor: TextView by lazy { itemView.findViewById(R.id.xx_reader_endpage_item_author) }
        val bookIntro: TextView by lazy { itemView.findViewById(R.id.xx_reader_endpage_item_bookinfo) }

        val divider: View by lazy { itemView.findViewById(R.id.xx_reader_endpage_divider) }
        val chapterName: TextView by lazy {
            itemView.findViewById(R.id.xx_reader_endpage_chapter_name)
        }
        val chapterContent: TextView by lazy {
            itemView.findViewById(R.id.xx_reader_endpage_chapter_content)
        }
        val addToBookshelf: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_add_to_bookshelf)
        }
        /**
         * This is read in the constructor and triggers the lazy lookup early. It keeps the
         * layout's original colour list, so a recycled holder that was greyed out for an on-shelf
         * book can be restored below.
         */
        private val addToBookshelfTextColors = addToBookshelf.textColors
        val ll_book_cover: ViewGroup by lazy { itemView.findViewById<ViewGroup>(R.id.ll_book_cover) }
        val ll_book_card: ViewGroup by lazy { itemView.findViewById<ViewGroup>(R.id.ll_book_card) }
        val ll_continue_read: ViewGroup by lazy {
            itemView.findViewById<ViewGroup>(
                R.id.ll_continue_read
            )
        }
        val continueRead: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_continue_read) }
        val continueReadTips: TextView by lazy {
            itemView.findViewById<TextView>(R.id.tv_continue_read_tips)
        }

        override fun bind(item: BookEndPageItem?) {
            Logger.i("EndPageAdapter", "BookCardViewHolder bind")
            if (item is BookEndPageBookCardItem) {
                val context = itemView.context
                val bookInfoData =
                    item.book
                // Two ids are kept apart. strcbID is the book the page belongs to and is reported
                // as original_bid. strCbId and cbid are the recommended book, and they drive every
                // open, cover and shelf action.
                val strcbID = bookInfoData?.id?.toString() ?: ""
                val buttonTextList =
                    item.bookPackage?.buttonTextList
                val bookItem =
                    item.bookPackage?.book
                val strCbId: String =
                    bookItem?.cbId ?: ""
                val cbid: Long =
                    bookItem?.cbId?.toLong() ?: 0L
                val chapterItem =
                    item.bookPackage?.chapter
                divider.setBackgroundColor(
                    YWResUtil.getColor(
                        context,
                        R.color.neutral_border_transparent
                    )
                )
                // Only the card marked by markFirstBookCard shows the column title, so the run of
                // cards has a single header.
                if (item.firstCard) {
                    columnTitle.visibility = View.VISIBLE
                } else {
                    columnTitle.visibility = View.GONE
                }
                ll_book_card.setBackground(
                    ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(
                        YWColorUtil.getAlphaColor(
                            YWResUtil.getColor(
                                itemView.context,
                                R.color.neutral_content
                            ), 0.04f
                        )
                    ).setCornerRadius(
                        YWResUtil.getDimension2(
                            itemView.context,
                            R.dimen.common_dp_16
                        ).toInt()
                    ).build()
                )
                // Cover, intro and name share one listener that opens the recommended book's
                // detail page. The no-double-click base filters out rapid repeat taps.
                val toBookDetailListener = object : INoDoubleOnClickListener() {
                    override fun onNoDoubleClick(v: View?) {
                        ReaderModule.bookstoreService
                            ?.openBookDetail(itemView.context, cbid, false)
                    }
                }
                ll_book_cover.setOnClickListener(toBookDetailListener)
                bookIntro.setOnClickListener(toBookDetailListener)
                bookName.setOnClickListener(toBookDetailListener)
                YWImageLoader.displayImageSized(
                    bookCover,
                    UniteCover.getCoverUrl(cbid)
                )
                val status: String =
                    if ((bookItem?.finished ?: 0) > 0) "完结" else "连载"
                val tags = StringBuilder()
                // At most the first two tag names are kept, joined by a middle dot. The tags [A,
                // B, C] give "A·B", and the loop breaks at the third.
                if (bookItem?.tagList != null && bookItem?.tagList!!.isNotEmpty()) {
                    val tagSize = bookItem?.tagList!!.size
                    for (i in 0 until tagSize) {
                        if (i == 0) {
                            tags.append(bookItem?.tagList!!.get(i).tagName)
                        } else if (i < 2) {
                            tags.append("·")
                            tags.append(bookItem?.tagList!!.get(i).tagName)
                        } else {
                            break
                        }
                    }
                }
                val word: String =
                    StringFormatUtil.formatWordCount(
                        bookItem?.totalWords?.toInt() ?: 0
                    )
                // Author, status, word count and tags are joined with the same dot. For example:
                // author·status·120k·A·B.
                val authorAndInfValue =
                    "${bookItem?.authorName}·$status·$word·${tags}"
                bookName.setText(bookItem?.bookName)
                bookAuthor.setText(authorAndInfValue)
                bookIntro.setText(
                    bookItem?.intro?.replace("[\r\n 　]+".toRegex(), " ")
                        ?.replace(" +".toRegex(), " ")
                )
                chapterName.setText(chapterItem?.title)
                chapterContent.setText(chapterItem?.content)
                Logger.i("EndPageAdapter", "BookCardViewHolder bookName:" + bookItem?.bookName + " maxLines:" + cachedMaxLines)
                // The measured line limit is stored in the companion, so it is shared by every
                // card holder in the process. Once one card has measured it, later cards apply it
                // directly without waiting for layout.
                if (cachedMaxLines > 0) {
                    chapterContent.setMaxLines(cachedMaxLines)
                } else {
                    // Measure once how many chapter lines fit into the card and reuse it for later cards
                    chapterContent.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // The limit is the number of whole lines that fit before the running
                            // total of line heights reaches this height. For example, with a limit
                            // of 694px and 40px lines, the total first reaches 720 at i = 17, so
                            // 17 lines are allowed.
                            val maxHeight =
                                DPUtil.dip2px(itemView.context, 270F + 77F)
                            var i = 0
                            val lineHeight: Int = chapterContent.getLineHeight()
                            var end = 0
                            // The loop stops after 31 steps. If the limit is still not reached,
                            // nothing is cached, and the next bind registers a new listener. A
                            // line taller than the limit is caught at i = 1, giving 1 line.
                            while (i < 31) {
                                end += lineHeight
                                if (end >= maxHeight) {
                                    if (i > 0) {
                                        Logger.i("EndPageAdapter", "BookCardViewHolder bookName:" + bookItem?.bookName + " onGlobalLayout i:" + i + " end:" + end + " maxHeight:" + maxHeight)
                                        setCachedMaxLines(i)
                                        chapterContent.setMaxLines(i)
                                        chapterContent.requestLayout()
                                        break
                                    }
                                }
                                i++
                            }
                            // The listener is removed after its first run, so it measures only
                            // once per registration and does not repeat on later layout passes.
                            chapterContent.getViewTreeObserver().removeOnGlobalLayoutListener(this)
                        }
                    })
                }
                addToBookshelf.setBackground(
                    ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(
                        YWColorUtil.getAlphaColor(
                            YWResUtil.getColor(
                                itemView.context,
                                R.color.neutral_content
                            ), 0.04f
                        )
                    ).setCornerRadius(
                        YWResUtil.getDimension2(
                            itemView.context,
                            R.dimen.common_dp_8
                        ).toInt()
                    ).build()
                )

                val bookshelfApi =
                    YWRouter.getProvider(IBookshelfApi::class.java)
                // A book already on the shelf gets a disabled button with text at 20% alpha. A
                // disabled view does not deliver clicks, so a listener left over from an earlier
                // bind cannot fire.
                if (bookshelfApi?.isBookOnShelf(bookItem?.cbId) == true) {
                    addToBookshelf.isEnabled = false
                    addToBookshelf.text = "已在书架"
                    addToBookshelf.setTextColor(
                        YWColorUtil.getAlphaColor(
                            YWResUtil.getColor(
                                itemView.context,
                                R.color.neutral_content
                            ), 0.2f
                        )
                    )
                } else {
                    // Re-enabling and restoring the original colours undoes the greyed state a
                    // recycled holder may still carry.
                    addToBookshelf.isEnabled = true
                    addToBookshelf.text = "加入书架"
                    addToBookshelf.setTextColor(addToBookshelfTextColors)
                    addToBookshelf.setOnClickListener(object : INoDoubleOnClickListener() {
                        override fun onNoDoubleClick(v: View?) {
                            val bookshelfApi = YWRouter.getProvider(IBookshelfApi::class.java)
                            bookshelfApi?.addToBookshelf(cbid, object : IBookShelfListener {
                                // On success the button switches straight to the on-shelf look
                                // without a rebind. On failure only a toast appears and the button
                                // stays enabled for another try.
                                override fun onSuccess() {
                                    ReaderToast.makeTextWithMessage(
                                        context,
                                        "已加入书架",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    addToBookshelf.isEnabled = false
                                    addToBookshelf.text = "已在书架"
                                    addToBookshelf.setTextColor(
                                        YWColorUtil.getAlphaColor(
                                            YWResUtil.getColor(
                                                itemView.context,
                                                R.color.neutral_content
                                            ), 0.2f
                                        )
                                    )
                                }

                                override fun onFail() {
                                    ReaderToast.makeTextWithMessage(
                                        context,
                                        "加入书架失败",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }

                            })
                        }
                    })
                }
                // This shelf stat has no type, so x5 carries only the two ids.
                StatisticsBinder.bindStatistical(
                    addToBookshelf,
                    AppStaticStat(
                        strCbId,
                        strcbID,
                        "lastpage_recommend_add_bookshelf",
                        "3"
                    )
                )
                // Server texts come first: entry 0 labels the button and entry 1, if non-empty,
                // becomes the tip. The tip is hidden when there is only one entry or the second
                // entry is empty.
                if ((buttonTextList?.size ?: 0) > 0) {
                    continueRead.visibility = View.VISIBLE
                    continueRead.text = buttonTextList?.firstOrNull() ?: "继续阅读"
                    if ((buttonTextList?.size ?: 0) > 1) {
                        val continueReadTipsValue =
                            if ((buttonTextList?.size ?: 0) > 1) buttonTextList?.get(1) else ""
                        if (!(continueReadTipsValue == null
                                    || continueReadTipsValue.length <= 0)
                        ) {
                            continueReadTips.setText(continueReadTipsValue)
                            continueReadTips.visibility = View.VISIBLE
                        } else {
                            continueReadTips.visibility = View.GONE
                        }
                    } else {
                        continueReadTips.visibility = View.GONE
                    }
                } else {
                    // With no server texts, a bound phone shows only the button. An unbound phone,
                    // or a missing account service, shows the other label with a tip.
                    if (ReaderModule.accountService
                            ?.isBindPhone() == true
                    ) {
                        continueRead.visibility = View.VISIBLE
                        continueReadTips.visibility = View.GONE
                        continueRead.text = "继续阅读"
                    } else {
                        continueRead.visibility = View.VISIBLE
                        continueReadTips.visibility = View.VISIBLE
                        continueRead.text = "登录免费读"
                        continueReadTips.text = "限新设备新账号"
                    }
                }
                // The button colour comes from the reader theme's colorHighlight attribute, so a
                // theme-change rebind recolours it.
                ll_continue_read.setBackground(
                    ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(
                        ReadResUtils.resolveColor(
                            itemView.context,
                            ReadSettingHolder.theme.styleRes,
                            ReadSettingHolder.theme.id,
                            R.attr.colorHighlight
                        )
                    ).setCornerRadius(
                        YWResUtil.getDimension2(
                            itemView.context,
                            R.dimen.common_dp_8
                        ).toInt()
                    ).build()
                )
                val toReadPageListener: INoDoubleOnClickListener =
                    object : INoDoubleOnClickListener() {
                        override fun onNoDoubleClick(v: View?) {
                            // If there is existing read progress, the book opens in the reader
                            // directly. Otherwise the chapter's qurl is used when present and the
                            // context is an Activity, and any other case falls back to opening the
                            // reader.
                            val readProgress =
                                ReaderModule.readProgressService
                                    ?.getReadProgress(cbid)
                            if (!(readProgress == null)) {
                                val startParams =
                                    StartParams()
                                // bookId is set only when the id string is all digits. Otherwise
                                // it is left at whatever StartParams holds by default.
                                if (TextUtils.isDigitsOnly(strCbId)) {
                                    startParams.bookId = cbid
                                }
                                startParams.bookAuthor =
                                    bookItem?.authorName
                                startParams.bookName =
                                    bookItem?.bookName
                                ReaderModule.openReader(v?.context, startParams)
                            } else {
                                val actionQurl =
                                    chapterItem?.qurl
                                if (!(actionQurl == null || actionQurl.isEmpty())
                                        && context is Activity
                                ) {
                                    URLCenter.excuteURL(context, actionQurl)
                                } else {
                                    val startParams =
                                        StartParams()
                                    if (TextUtils.isDigitsOnly(strCbId)) {
                                        startParams.bookId = cbid
                                    }
                                    startParams.bookAuthor =
                                        bookItem?.authorName
                                    startParams.bookName =
                                        bookItem?.bookName
                                    ReaderModule.openReader(v?.context, startParams)
                                }
                            }
                        }
                    }
                ll_continue_read.setOnClickListener(toReadPageListener)
                chapterName.setOnClickListener(toReadPageListener)
                chapterContent.setOnClickListener(toReadPageListener)
                // Index 0 marks the chapter excerpt, 1 the continue button and 2 the cover, name
                // and intro. This lets the stats tell apart which part of the card was tapped.
                bindStat( chapterName, strCbId, strcbID, 0)
                bindStat( chapterContent, strCbId, strcbID, 0)
                bindStat( ll_continue_read, strCbId, strcbID, 1)
                bindStat(  ll_book_cover, strCbId, strcbID, 2)
                bindStat( bookName, strCbId, strcbID, 2)
                bindStat( bookIntro, strCbId, strcbID, 2)
            }
        }

        /**
         * Binds a recommendation stat with x2 "2" and the given index as type, which AppStaticStat
         * writes into x5.
         */
        private fun bindStat(view: View?, cbId: String, originalBid: String, index: Int) {
            StatisticsBinder.bindStatistical(
                view,
                AppStaticStat(
                    cbId,
                    originalBid,
                    "lastpage_recommend",
                    "2",
                    index,
                )
            )
        }

        companion object {
            /**
             * -1 means the limit has not been measured yet. Nothing shown resets it, so the first
             * successful measurement stays for the rest of the process.
             */
            private var cachedMaxLines = -1
            fun setCachedMaxLines(c: Int) {
                cachedMaxLines = c
            }
        }
    }

    /**
     * Fills a stat record for a book. The top-level fields are fixed or passed in, and the book
     * ids go into a JSON string under x5. A negative type, the default, leaves type out of that
     * JSON.
     */
    class AppStaticStat(
        private val bid: String,
        private val originalBid: String,
        private val did: String,
        private val x2: String? = null,
        private val type: Int = -1
    ) : IStatistical {

        override fun collect(ds: DataSet?) {
            ds?.put("dt", "bid");
            ds?.put("pdid", "new_read_page")
            ds?.put("did", did)
            // x2 may be null, and DataSet receives the null as it is.
            ds?.put("x2", x2)
            val json = JSONObject();
            try {
                // For example, bindStat with ids "123" and "45" and index 1 produces x5 =
                // {"bid":"123","original_bid":"45","type":1}.
                json.put("bid", bid)
                json.put("original_bid", originalBid)
                if (type >= 0) {
                    json.put("type", type)
                }
            } catch ( e:JSONException) {
                // On failure the JSON keeps whatever fields were already put, and it is still
                // written to x5 below.
                Logger.w("EndPageAdapter", "buildX5Json failed.");
            }
            ds?.put("x5", json.toString())
        }

    }

    /**
     * Binds the trailing more-books row: a random four-book sample from the list, a button to
     * reshuffle it, a button to leave the reader, and a height adjustment that lets the card fill
     * the rest of the page.
     */
    class MoreBookViewHolder(private val parent: ViewGroup) : EndPageCardViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.xx_reader_endpage_more_book_layout_new,
            parent,
            false
        )
    ) {

        private val moreBookTitle: TextView by lazy { itemView.findViewById(R.id.xx_reader_endpage_more_book_title) }
        private val moreBookChange by lazy {
            itemView.findViewById<LinearLayout>(R.id.xx_reader_endpage_more_book_change)
        }
        private val moreBookChangeIcon by lazy {
            itemView.findViewById<ImageView>(R.id.xx_reader_endpage_more_book_changeicon)
        }
        private val moreBookList: RecyclerView by lazy {
            itemView.findViewById<RecyclerView>(
                R.id.xx_reader_endpage_more_book_list
            )
        }
        private val moreBookBack: TextView by lazy {
            itemView.findViewById(R.id.xx_reader_endpage_more_book_back)
        }

        override fun bind(item: BookEndPageItem?) {
            if (item is BookEndPageMoreBookItem) {
                Logger.i("EndPageAdapter", "MoreBookViewHolder is BookEndPageMoreBookItem")
                val context = itemView.context
                val bookData =
                    item.book
                val data =
                    item.endPageInfo
                val title = data?.pageTitle ?: "更多好书"
                moreBookTitle.text = title
                // A new layout manager and a new EndPageRecommendAdapter are built on every bind,
                // so nothing from a previous item carries over in the inner list.
                val layoutManager = LinearLayoutManager(moreBookList.context)
                layoutManager.setReverseLayout(false)
                layoutManager.setOrientation(RecyclerView.VERTICAL)
                moreBookList.layoutManager = (layoutManager)
                val adapter = EndPageRecommendAdapter(moreBookList.context, bookData)
                // shuffled() returns a new random order and take(4) keeps at most four.
                // updateMoreBook only inserts or keeps this row with at least four books.
                adapter.updateBookItems(data?.bookList?.shuffled()?.take(4))
                moreBookList.adapter = (adapter)
                // The change button appears only with at least eight books. Below that it is
                // INVISIBLE rather than GONE, so its space in the layout is kept.
                if ((data?.bookList?.size ?: 0) < 8) {
                    moreBookChange.visibility = View.INVISIBLE
                } else {
                    moreBookChange.visibility = View.VISIBLE
                }
                moreBookChange.setOnClickListener {
                    // Each tap reshuffles the whole list, so a new sample may repeat books from
                    // the previous one.
                    val subList = data?.bookList?.shuffled()?.take(4)
                    adapter.updateBookItems(subList)
                    EventTrackAgent.onClick(it)
                }
                moreBookBack.setBackground(
                    ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(
                        YWColorUtil.getAlphaColor(
                            YWResUtil.getColor(context, R.color.neutral_content),
                            0.04f
                        )
                    ).setCornerRadius(
                        YWResUtil.getDimension2(context, R.dimen.common_dp_8).toInt()
                    ).build()
                )
                moreBookBack.setOnClickListener {
                    // Leaving the reader works only inside ReaderActivity. Elsewhere the tap is
                    // only tracked.
                    if (itemView.context is ReaderActivity) {
                        val xxReaderBaseActivity = itemView.context as ReaderActivity
                        xxReaderBaseActivity.exitReader()
                    }
                    EventTrackAgent.onClick(it)
                }
                // Posting defers the check until after layout, so measuredHeight in
                // adjustCardHeight holds the card's real height and not 0.
                itemView.post {
                    adjustCardHeight(
                        item,
                        this@MoreBookViewHolder
                    )
                }
                StatisticsBinder.bindStatistical(
                    moreBookChange,
                    object : IStatistical {
                        override fun collect(ds: DataSet?) {
                            ds?.put("dt", "button")
                            ds?.put("pdid", "new_read_page")
                            ds?.put("did", "change")
                            ds?.put("x2", "3")
                            // This stat marks the change button with fixed dt, did, x2 and cl
                            // values.
                            ds?.put("cl", "29769")
                        }
                    }
                )
            }
        }

        companion object {
            /**
             * Stretches the card so it fills the page below the captured top height. It is called
             * only from bind, after the item has been checked as a more-books item, so the cast
             * holds. A missing top height counts as 0.
             */
            private fun adjustCardHeight(item: BookEndPageItem?, holder: MoreBookViewHolder) {
                val top = (item as BookEndPageMoreBookItem).topHeight ?: 0
                Logger.d(
                    "EndPageAdapter",
                    "MoreBookCard top is $top"
                )
                // Nothing happens when the top is under toDimensionInt(66), so the card keeps its
                // natural height.
                if (top >= toDimensionInt(66)) {
                    Logger.d(
                        "EndPageAdapter",
                        "MoreBookCard pageScreenHeight is " + CommonConstant.pageScreenHeight
                    )
                    // For example, a page height of 2000 with a top of 300 gives a minimum of
                    // 1700. A card measured at 1200 is then raised to 1700.
                    val minHeight = CommonConstant.pageScreenHeight - top
                    Logger.d(
                        "EndPageAdapter",
                        "MoreBookCard minHeight is $minHeight"
                    )
                    val height = holder.itemView.measuredHeight
                    Logger.d(
                        "EndPageAdapter",
                        "MoreBookCard cardHeight is $height"
                    )
                    if (height < minHeight) {
                        // The fixed height stays in this holder's layout params, so later binds
                        // start from that height instead of the content's wrap height.
                        holder.itemView.layoutParams.height = (minHeight)
                        holder.itemView.requestLayout()
                        Logger.d("EndPageAdapter", "MoreBookCard height reset")
                    }
                }
            }
        }
    }
}
