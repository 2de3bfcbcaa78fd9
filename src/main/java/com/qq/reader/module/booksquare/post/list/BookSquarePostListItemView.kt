/*
 * Renders one book square post as a list item by binding the publisher, the time, the title and
 * the content into a CommonViewHolder, followed by either a horizontal strip of books or a picture
 * grid, and then the reply and like controls. Each bindView call tags the item view with this
 * item. Asynchronous like callbacks check that tag and redraw only if the holder still shows this
 * post. Liking is optimistic: the local state changes and is redrawn first, and the network result
 * can restore the earlier snapshot. BookListAdapter fills the book strip and uses a larger
 * single-book layout with an add-to-shelf button when exactly one book is listed.
 */
package com.qq.reader.module.booksquare.post.list

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.spider.AppStaticBookStat
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.common.utils.QRToastUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.bindStat
import com.qq.reader.common.utils.printLog
import com.qq.reader.common.utils.setImage
import com.qq.reader.common.utils.toast
import com.qq.reader.common.web.js.JSAddToBookShelf
import com.qq.reader.module.booksquare.BookSquareBridge
import com.qq.reader.module.booksquare.data.User
import com.qq.reader.module.booksquare.post.BookSquarePostThumbUpTask
import com.qq.reader.module.booksquare.post.PostData
import com.qq.reader.module.booksquare.topic.main.BookSquareTopicMainFragment
import com.qq.reader.module.booksquare.utils.BookUtil
import com.qq.reader.module.booksquare.utils.LoginUtil
import com.qq.reader.module.booksquare.utils.StringUtil
import com.qq.reader.module.bookstore.qnative.view.CommentPicsView
import com.qq.reader.pageframe.CommonPageFrameActivity
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.ViewPagerRecyclerView
import com.xx.reader.R
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco
import com.ixlefen.baseutil.toDimensionInt as dp2px
import com.ixlefen.baseutil.getColorFromRes as getColor
import com.ixlefen.baseutil.inflateLayout as inflate
import com.ixlefen.baseutil.setGone
import com.ixlefen.baseutil.setVisible
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.BaseViewBindItem
import org.json.JSONObject

/**
 * 帖子item
 */
class BookSquarePostListItemView @JvmOverloads constructor(
    viewData: IBookSquareViewData,
    private val bookListBgColor: Int = com.xx.pay.R.color.common_color_gray100,
) : BaseViewBindItem<BookSquarePostListItemView.IBookSquareViewData, CommonViewHolder>(viewData) {
    /**
     * Read only inside bindView and passed to the book strip's setInterceptTouch, so a change
     * takes effect at the next bind.
     */
    var interceptTouch: Boolean = false

    /**
     * 通用帖子数据
     */
    interface IBookSquareViewData {
        val id: String
        val topicId: String
        val title: String
        val desc: String
        val publishTime: Long
        var isThumbUp: Boolean
        var thumbCount: Long
        val publisher: User
        val bookList: List<IBookViewData>
        val picList: List<PostData.PicData>

        /**
         * 书籍数据
         */
        interface IBookViewData {
            val bid: Long
            val type: Int
            val coverUrl: String
            val tagType: Int
            val name: String
            var isInShelf: Boolean
            val extraInfo: String
            // When this is null, the add-to-shelf stat leaves out its "param" entry.
            val statParams: String?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.item_book_square_post
    }

    /**
     * Works only after LoginUtil reports a successful login. The thumb button calls it only when
     * the post is not yet liked, so in practice it turns false into true. For example, a count of
     * 5 shows 6 at once and goes back to 5 if the request fails.
     */
    private fun thumbUpPost(holder: CommonViewHolder, activity: Activity) {
        // The activity must be a ReaderBaseActivity, because the cast throws otherwise.
        LoginUtil.requireLogin(activity as ReaderBaseActivity) {
            if (it) {
                // The snapshot is taken before any change so that both failure callbacks can
                // restore the exact earlier values.
                val lastThumbUp = viewData.isThumbUp
                val lastThumbCount = viewData.thumbCount
                viewData.isThumbUp = !viewData.isThumbUp
                viewData.thumbCount++
                bindView(holder, activity)
                // The task is sent the new, already flipped like state together with the topic and
                // post ids.
                val thumbUpTask = BookSquarePostThumbUpTask(
                    viewData.topicId,
                    viewData.id,
                    viewData.isThumbUp,
                    object : ReaderJSONNetTaskListener {
                        // On a network error the snapshot is restored and a network error toast is
                        // shown.
                        override fun onConnectionError(
                            task: ReaderProtocolTask?,
                            exception: Exception?
                        ) {
                            QRToastUtil.showNetErrorToast()
                            viewData.isThumbUp = lastThumbUp
                            viewData.thumbCount = lastThumbCount
                            // Rebinding goes through itemView.post so it runs on the UI thread,
                            // and only if the holder still shows this item.
                            holder.itemView.post {
                                if (holder.itemView.getTag(R.id.tv_thumb_count) === this@BookSquarePostListItemView) {
                                    bindView(holder, activity)
                                }
                            }
                            "thumbUpPost | postId = ${viewData.id}, connect error = ${exception?.message}".printLog("BookSquarePLItemView")
                        }

                        override fun onConnectionRecieveData(
                            task: ReaderProtocolTask?,
                            str: String,
                            time: Long
                        ) {
                            try {
                                val obj = JSONObject(str)
                                // A missing "code" defaults to -1, so a reply without one counts
                                // as a failure and is rolled back.
                                val code = obj.optInt("code", -1)
                                val msg = obj.optString("msg", "")
                                // Success returns early and keeps the optimistic state, so the
                                // rollback below runs only on failure.
                                if (code == 0) {
                                    return
                                } else {
                                    // The server's own message is shown when present. Otherwise a
                                    // generic failure toast is shown.
                                    if (msg.isNotEmpty()) {
                                        QRToastUtil.showToast(msg)
                                        "thumbUpPost | postId = ${viewData.id}, error = $msg".printLog("BookSquarePLItemView")
                                    } else {
                                        QRToastUtil.showFailedToast()
                                        "thumbUpPost | postId = ${viewData.id}, error = unknown error".printLog("BookSquarePLItemView")
                                    }
                                }
                            } catch (e: Exception) {
                                // Covers replies that are not valid JSON. The rollback after the
                                // try block still runs.
                                QRToastUtil.showFailedToast()
                                "thumbUpPost | postId = ${viewData.id}, error = ${e.message}".printLog("BookSquarePLItemView")
                            }
                            // 请求失败，恢复点赞前的状态
                            viewData.isThumbUp = lastThumbUp
                            viewData.thumbCount = lastThumbCount
                            // Reached for every non-zero code and for parse errors. It restores
                            // the snapshot and redraws the item if the holder still shows it.
                            holder.itemView.post {
                                if (holder.itemView.getTag(R.id.tv_thumb_count) === this@BookSquarePostListItemView) {
                                    bindView(holder, activity)
                                }
                            }
                        }
                    }
                )
                // The callbacks can arrive off the UI thread, which is why each redraw goes
                // through itemView.post.
                ReaderTaskHandler.getInstance().addTask(thumbUpTask)
            }
        }
    }

    /**
     * Only PostData instances navigate, so other IBookSquareViewData implementations ignore the
     * click. When the host page holds a BookSquareTopicMainFragment, that fragment's event
     * receiver is registered with the activity before the jump to the post page.
     */
    private fun openPostDetail(activity: Activity) {
        val data = viewData
        if (data is PostData) {
            if (activity is CommonPageFrameActivity) {
                (activity.holdFragment as? BookSquareTopicMainFragment)?.let {
                    activity.addEventReceiver(it.activityEventReceiver)
                }
            }
            BookSquareBridge.jumpToPostMain(activity, data.topicId, postData = data)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bindView(holder: CommonViewHolder, activity: Activity): Boolean {
        // The tag is keyed by the thumb-count view id and holds this item. The like callbacks
        // compare it by identity, so a recycled holder that now shows another post is not redrawn
        // with stale data.
        holder.itemView.setTag(R.id.tv_thumb_count, this)
        // Builds a JSON string such as {"topicId":"t1","postId":"p1"}, which every stat binding in
        // this item shares.
        val statJsonStr = JSONObject().also {
            it.put("topicId", viewData.topicId)
            it.put("postId", viewData.id)
        }.toString()

        // 头像
        holder.getView<ImageView>(R.id.iv_publisher_avatar)?.let {
            it.setImage(viewData.publisher.avatarUrl, YWImageOptionUtil.getInstance().defaultAvatarCachedConfig())
            it.setOnClickListener { v ->
                BookSquareBridge.jumpToAuthorProfile(activity, viewData.publisher)
                EventTrackAgent.onClick(v)
            }
            it.bindStat(AppStaticButtonStat("head_portrait_invitation", statJsonStr))
        }
        // 昵称
        holder.getView<TextView>(R.id.tv_publisher_name)?.let {
            it.text = viewData.publisher.nickname
            it.setOnClickListener { v ->
                BookSquareBridge.jumpToAuthorProfile(activity, viewData.publisher)
                EventTrackAgent.onClick(v)
            }
            it.bindStat(AppStaticButtonStat("head_portrait_invitation", statJsonStr))
        }
        // 发帖时间
        holder.getView<TextView>(R.id.tv_publish_time)?.let {
            // A zero or negative timestamp hides the time instead of formatting it.
            if (viewData.publishTime <= 0) {
                it.setGone()
            } else {
                it.text = DateTimeUtil.formatTime(viewData.publishTime)
                it.setVisible()
            }
        }

        // 标题
        holder.getView<TextView>(R.id.tv_title)?.let {
            // An empty title hides the view. Otherwise emoticon codes are turned into images at
            // the view's text size.
            if (viewData.title.isEmpty()) {
                it.setGone()
            } else {
                it.text = EmoUtils.parseEmotion(activity, viewData.title, it.textSize, 0)
                it.setVisible()
            }
        }
        // 内容
        holder.getView<TextView>(R.id.tv_content)?.let {
            // The content view is always shown. Line breaks are converted first, then emoticons
            // are parsed.
            it.text = EmoUtils.parseEmotion(activity, StringUtil.convertBrToNewlines(viewData.desc), it.textSize, 0)
        }
        // 书单、图片
        if (viewData.bookList.isNotEmpty()) {
            // 书单
            holder.getView<ViewPagerRecyclerView>(R.id.rv_book_list)?.let {
                // Books take priority over pictures. If both lists are non-empty, only this strip
                // shows and the picture container is hidden. The strip's background is a bubble in
                // bookListBgColor with a 12dp radius.
                it.background = BubbleDrawable(
                    bookListBgColor.getColor(it.context),
                    12.dp2px()
                )
                // A new layout manager and adapter are set on every bind, because the holder is
                // reused for different posts.
                val layoutManager = LinearLayoutManager(it.context, RecyclerView.HORIZONTAL, false)
                it.layoutManager = layoutManager
                (0 until it.itemDecorationCount).forEach { index ->
                    it.removeItemDecorationAt(index)
                }
                it.addItemDecoration(
                    LinearSpaceItemDeco(
                        16.dp2px(),
                        12.dp2px(),
                        16.dp2px()
                    )
                )
                // The adapter receives statJsonStr so that every book stat carries the topic and
                // post ids.
                it.adapter = BookListAdapter(viewData.bookList, activity, statJsonStr)
                it.setVisible()
                // 是否拦截 RecyclerView 事件传递
                it.setInterceptTouch(interceptTouch)
            }
            holder.getView<CommentPicsView>(R.id.cpv_pic_container)?.setGone()
        } else if (viewData.picList.isNotEmpty()) {
            // Pictures show only when the post has no books.
            holder.getView<RecyclerView>(R.id.rv_book_list)?.setGone()

            holder.getView<CommentPicsView>(R.id.cpv_pic_container)?.let {
                // Each PicData is copied into an ImgUrlBean, and the constructor takes height
                // before width.
                it.bindImages(viewData.picList.map {
                    CommentPicsView.ImgUrlBean(
                        it.height,
                        it.width,
                        it.id,
                        it.status,
                        it.url
                    )
                })
                it.setVisible()
            }
        } else {
            // With neither books nor pictures, both containers are hidden.
            holder.getView<RecyclerView>(R.id.rv_book_list)?.setGone()
            holder.getView<CommentPicsView>(R.id.cpv_pic_container)?.setGone()
        }

        // 评论数
        holder.getView<TextView>(R.id.tv_reply_count)?.let {
            // The reply counter opens the same post detail as tapping the card.
            it.setOnClickListener { v ->
                openPostDetail(activity)
                EventTrackAgent.onClick(v)
            }
            it.bindStat(AppStaticButtonStat("reply", statJsonStr))
        }
        // 点赞数/点赞
        holder.getView<TextView>(R.id.tv_thumb_count)?.let {
            // Zero or a negative count shows the literal "赞". A positive count, for example 1234,
            // is passed through StringFormatUtil.formatCount.
            it.text = if (viewData.thumbCount > 0) StringFormatUtil.formatCount(viewData.thumbCount) else "赞"
            // A tap on an already liked post only records the click, because there is no unlike
            // path here.
            it.setOnClickListener { v ->
                if (!viewData.isThumbUp) {
                    thumbUpPost(holder, activity)
                }
                EventTrackAgent.onClick(v)
            }
            it.bindStat(AppStaticButtonStat("give_like", statJsonStr))
        }

        // A new detector is built on every bind. A single tap that reaches the book strip's touch
        // listener, such as a tap on empty space between covers, triggers itemView.performClick
        // and so opens the post detail.
        val gestureDetector = GestureDetector(activity, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                holder.itemView.performClick()
                return true
            }
        })
        // 代理处理点击 RecyclerView 空白处事件，将其允许触发 itemView 的点击事件
        holder.getView<RecyclerView>(R.id.rv_book_list)?.setOnTouchListener { v, event ->
            if (v is RecyclerView) gestureDetector.onTouchEvent(event) else false
        }

        // itemView 点击，跳转帖子
        holder.itemView.setOnClickListener { v ->
            openPostDetail(activity)
            // The whole card opens the post detail, and its exposure and click are tracked as
            // "invitation_card".
            EventTrackAgent.onClick(v)
        }
        holder.itemView.bindStat(AppStaticButtonStat("invitation_card", statJsonStr))
        // Always reports the bind as handled.
        return true
    }

    /**
     * Supplies the cells of the book strip. Clicking a cell opens the book, and in the single-book
     * layout it can also add the book to the shelf.
     */
    class BookListAdapter(
        bookList: List<IBookSquareViewData.IBookViewData>,
        private val activity: Activity,
        private val x5JsonStr: String,
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The list is copied so that the item count stays fixed for this adapter. The book objects
         * themselves are shared, not copied.
         */
        private val books = bookList.toList()

        override fun getItemCount(): Int = books.size

        /**
         * All positions share one view type, chosen by list size. Exactly one book gives type 1,
         * the single layout with extra info and a shelf button. Two or more books give type 0,
         * compact cover cells.
         */
        override fun getItemViewType(position: Int): Int = when {
            books.size == 1 -> 1
            else -> 0
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> {
                    SingleBookViewHolder(R.layout.item_book_square_post_single_book.inflate(parent.context, parent, false))
                }
                else -> {
                    CommonBookViewHolder(R.layout.item_book_square_post_common_book.inflate(parent.context, parent, false))
                }
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = books[position]
            // Every book cell reports a book stat that carries the post's JSON, the book's
            // statParams and a fixed "cl" value.
            holder.itemView.bindStat(object : AppStaticBookStat(data.bid.toString(), x5JsonStr, data.statParams) {
                override fun collect(dataSet: DataSet?) {
                    super.collect(dataSet)
                    dataSet?.setData("cl", "29714")
                }
            })
            when (holder) {
                is CommonBookViewHolder -> {
                    // In the compact cell a tap opens the book by id and type.
                    BookUtil.bindBookCover(holder.coverView, data.coverUrl, data.type, data.tagType)
                    holder.nameView.text = data.name

                    holder.itemView.setOnClickListener {
                        // 跳转到书籍
                        BookSquareBridge.jumpToBook(activity, PostData.BookData(data.bid, data.type))
                        EventTrackAgent.onClick(it)
                    }
                }

                is SingleBookViewHolder -> {
                    BookUtil.bindBookCover(holder.coverView, data.coverUrl, data.type, data.tagType)
                    holder.nameView.text = data.name
                    holder.extraInfoView.text = data.extraInfo

                    // Draws the shelf button as a bubble with a 14dp radius.
                    holder.addToShelfView.background = BubbleDrawable(
                        com.xx.pay.R.color.common_color_gray0.getColor(holder.addToShelfView.context),
                        14.dp2px()
                    )
                    // 文本颜色
                    holder.addToShelfView.setTextColor(
                        ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_enabled),
                                intArrayOf()
                            ),
                            intArrayOf(
                                com.xx.pay.R.color.common_color_blue500.getColor(holder.addToShelfView.context),
                                com.xx.pay.R.color.common_color_gray400.getColor(holder.addToShelfView.context)
                            )
                        )
                    )

                    holder.addToShelfView.text = if (data.isInShelf) {
                        "在书架"

                    } else {
                        "加书架"
                    }
                    // A book already on the shelf shows "在书架" and is disabled, so it cannot be
                    // added twice from here.
                    holder.addToShelfView.isEnabled = !data.isInShelf
                    // Requests the add through JSAddToBookShelf and marks the book as shelved at
                    // once, without waiting for a result. It then rebinds this same holder
                    // directly, so the button switches to the disabled "在书架" state.
                    holder.addToShelfView.setOnClickListener {
                        JSAddToBookShelf(activity).addToBookshelf(data.bid.toString(), data.type.toString(), null, "1")
                        data.isInShelf = true
                        "已加入书架".toast(activity, 0)
                        onBindViewHolder(holder, position)

                        EventTrackAgent.onClick(it)
                    }
                    // The stat JSON is the post JSON plus the book id, for example
                    // {"topicId":"t1","postId":"p1","bid":"123"}.
                    holder.addToShelfView.bindStat(object : AppStaticButtonStat("add_bookshelf", JSONObject(x5JsonStr).also {
                        it.put("bid", data.bid.toString())
                    }.toString()) {
                        override fun collect(dataSet: DataSet?) {
                            super.collect(dataSet)
                            // Reuses the fixed "cl" value and appends statParams as
                            // "stat_params=..." when it is present.
                            dataSet?.setData("cl", "29714")
                            // 给与统计分析参数
                            data.statParams?.let { params ->
                                dataSet?.setData("param", "stat_params=${params}")
                            }
                        }
                    })

                    // A tap outside the shelf button opens the book, as in the compact cell.
                    holder.itemView.setOnClickListener {
                        // 跳转到书籍
                        BookSquareBridge.jumpToBook(activity, PostData.BookData(data.bid, data.type))
                        EventTrackAgent.onClick(it)
                    }
                }
            }
        }

        /**
         * Looks up the cover and name views once when the holder is created, so rebinds skip the
         * view search.
         */
        internal class CommonBookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val coverView: View = itemView.findViewById(R.id.layout_book_cover)
            val nameView: TextView = itemView.findViewById(R.id.tv_book_name)
        }

        /**
         * The single-book layout adds an extra info line and the add-to-shelf button to the cover
         * and name views.
         */
        internal class SingleBookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val coverView: View = itemView.findViewById(R.id.layout_book_cover)
            val nameView: TextView = itemView.findViewById(R.id.tv_book_name)
            val extraInfoView: TextView = itemView.findViewById(R.id.tv_book_extra_info)
            val addToShelfView: TextView = itemView.findViewById(R.id.tv_add_to_shelf)
        }

        companion object
    }

    companion object
}
