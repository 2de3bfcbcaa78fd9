/*
 * Binds one reply row in a book-square post's reply list and handles what the user does with it.
 * bindView fills every section of the row from itemData, and it runs again after each local state
 * change so the row redraws. Load-more taps and content taps go out as events through
 * receiverHelper, and a long press opens popupWindow. Thumbing up is handled here by handleThumb:
 * it updates itemData at once, sends BookSquarePostReplyThumbUpTask, and restores the old values
 * if the request fails. The itemView tag keyed by R.id.tv_thumb_btn records which item the row
 * currently shows, so a late network callback only redraws a row still bound to this item.
 */
package com.qq.reader.module.booksquare.reply.list

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.receiver.EventReceiver
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.QRToastUtil
import com.qq.reader.common.utils.bindStat
import com.qq.reader.common.utils.loadImage
import com.qq.reader.common.utils.printLog
import com.qq.reader.module.booksquare.BookSquareBridge
import com.qq.reader.module.booksquare.data.User
import com.qq.reader.module.booksquare.reply.ReplyData
import com.qq.reader.module.booksquare.utils.LoginUtil
import com.qq.reader.module.sns.reply.util.ReplyUtil
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.CollapseExpandTextView
import com.xx.reader.R
import com.ixlefen.baseutil.toDimensionInt as dp2px
import com.ixlefen.baseutil.getColorFromRes as getColor
import com.ixlefen.baseutil.setGone as gone
import com.ixlefen.baseutil.setVisible as visible
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.BaseViewBindItem
import org.json.JSONObject

class BookSquarePostReplyListItemView(
    viewData: IBookSquareViewData,
    private val popupWindow: BookSquarePostReplyOptionPopupWindow?,
    private val receiverHelper: EventReceiver.ReceiverHelper<ReplyData>
) : BaseViewBindItem<BookSquarePostReplyListItemView.IBookSquareViewData, CommonViewHolder>(viewData) {

    /**
     * Row model read by bindView. loadStatus, optionType, isThumbUp and thumbCount are mutable so
     * the row can change them and rebind. Only ReplyData instances get the load-more and content
     * click handlers.
     */
    interface IBookSquareViewData {
        val index: Int
        val id: String
        val postId: String
        val topicId: String
        val content: String
        val publisher: User
        val replyUser: ReplyUtil.UserNode?
        val replyReplyUser: ReplyUtil.UserNode?
        val originContent: String?
        val thumbCountStr: String
        val extraInfo: String
        val isHot: Boolean
        val isGod:Boolean
        fun setIsGod(isGod:Boolean)
        var isThumbUp: Boolean
        var loadStatus: Int
        var optionType: Int
        var title: String

        fun addThumbCount(count: Long): Long
        var thumbCount: Long
    }

    companion object {
        /**
         * Event codes sent through receiverHelper: 2000 when the content is tapped, 2003 for an
         * option tap with optionType 3001, and 2004 for optionType 3002.
         */
        const val EVENT_TYPE_REPLY_DEFAULT = 2000
        const val EVENT_TYPE_REPLY_LOAD_TOP = 2003
        const val EVENT_TYPE_REPLY_LOAD_BOTTOM = 2004
    }

    annotation class EventType

    override fun getLayoutId() = R.layout.item_book_square_post_reply

    @SuppressLint("SetTextI18n")
    override fun bindView(holder: CommonViewHolder, activity: Activity): Boolean {
        // Marks this item as the row's current binding. The thumb-up callbacks compare this tag by
        // identity before rebinding, so a recycled row now showing another reply is left
        // untouched.
        holder.itemView.setTag(R.id.tv_thumb_btn, this)
        val data = itemData

        //title
        holder.getView<TextView>(R.id.tv_title)?.let {
            val title = data.title
            if (title.isEmpty()) {
                it.gone()
            } else {
                it.visible()
                it.text = title
            }
        }

        //加载更多
        val pbLoading = holder.getView<ProgressBar>(R.id.pb_loading)
        holder.getView<TextView>(R.id.tv_option)?.let {
            // loadStatus decides the option label. 4000 is idle and shows the label only for
            // optionType 3001 or 3002. 4001 shows the progress bar and disables the label. 4002
            // re-enables it with retry text. Any other value leaves the view as it was.
            when(data.loadStatus) {
                4000 -> {
                    pbLoading?.gone()
                    it.isEnabled = true
                    it.setTextColor(com.xx.pay.R.color.common_color_blue500.getColor(activity))
                    when(data.optionType) {
                        3001 -> {
                            it.text = "查看更早的楼层"
                            it.visible()
                        }
                        3002 -> {
                            it.text = "查看中间的楼层"
                            it.visible()
                        }
                        else -> {
                            it.setOnClickListener(null)
                            it.gone()
                        }
                    }
                }
                4001 -> {
                    it.visible()
                    pbLoading?.visible()
                    it.isEnabled = false
                    it.text = "正在加载"
                    it.setTextColor(com.xx.pay.R.color.common_color_gray400.getColor(activity))
                }
                4002 -> {
                    it.visible()
                    pbLoading?.gone()
                    it.isEnabled = true
                    it.text = "加载失败，点击重新加载"
                    it.setTextColor(com.xx.pay.R.color.common_color_blue500.getColor(activity))
                }
            }

            // The tap sets loadStatus to 4001 and rebinds before sending the event, so the label
            // is already disabled with the spinner showing, which blocks repeat taps. A tap in
            // state 4002 retries, because optionType is unchanged. Items that are not ReplyData
            // ignore the tap.
            it.setOnClickListener {
                if (data is ReplyData) {
                    when(data.optionType) {
                        3001 -> {
                            data.loadStatus = 4001
                            bindView(holder, activity)
                            receiverHelper.sendEvent(EVENT_TYPE_REPLY_LOAD_TOP, data)
                        }
                        3002 -> {
                            data.loadStatus = 4001
                            bindView(holder, activity)
                            receiverHelper.sendEvent(EVENT_TYPE_REPLY_LOAD_BOTTOM, data)
                        }
                    }
                }
            }
        }

        //回复人头像
        val ivPublisherAvatar = holder.getView<ImageView>(R.id.iv_publisher_avatar)
        // The avatar and the name both open the publisher's profile; the avatar loads with the
        // default avatar cache config.
        ivPublisherAvatar?.let {
            val avatarUrl = data.publisher.avatarUrl
            val option = YWImageOptionUtil.getInstance().defaultAvatarCachedConfig()
            ivPublisherAvatar.loadImage(avatarUrl, option)
            ivPublisherAvatar.setOnClickListener {
                BookSquareBridge.jumpToAuthorProfile(activity, data.publisher)
            }
        }

        //回复人名字
        holder.getView<TextView>(R.id.tv_publisher_name)?.let {
            it.text = data.publisher.nickname
            it.setOnClickListener {
                BookSquareBridge.jumpToAuthorProfile(activity, data.publisher)
            }
        }

        holder.getView<TextView>(R.id.tv_content)?.let {
            // The quote text is built from the god flag, the content and the replied-to user at
            // the view's current text size. ReplyUtil's touch listener is attached to handle
            // touches on that built text.
            it.text = ReplyUtil.buildReplyQuote(activity, false, data.isGod, data.content, data.replyUser, it.textSize)
            it.setOnTouchListener(ReplyUtil.createTouchListener())
            //回复内容的点击事件
            if (data is ReplyData){
                it.setOnClickListener {
                    receiverHelper.sendEvent(EVENT_TYPE_REPLY_DEFAULT, data)
                }
                it.setOnLongClickListener {
                    if (popupWindow != null) {
                        popupWindow.setReply(data)
                        // Offsets centre the popup over the content and lift it above it, because
                        // showAsDropDown anchors at the view's bottom. For example, a popup 200
                        // wide and 80 high over a view 600 wide and 120 high gives x = 200 and y =
                        // -200, so the popup ends just above the view's top.
                        popupWindow.showAsDropDown(
                            it,
                            Math.abs(popupWindow.contentView.measuredWidth - it.width) / 2,
                            - (popupWindow.contentView.measuredHeight + it.height)
                        )
                        RDM.stat("event_P181", mapOf<String,String>("x2" to "1"), it.context)
                    }
                    // Returning true consumes the long press, so the click listener does not also
                    // send EVENT_TYPE_REPLY_DEFAULT.
                    true
                }
            }
        }

        //被引用的内容
        holder.getView<CollapseExpandTextView>(R.id.tv_origin)?.let {
            val origin = data.originContent
            val user = data.replyUser
            // The quoted block needs both the original text and a replied-to user; if either is
            // missing, it is hidden.
            if (origin.isNullOrEmpty() || user == null) {
                it.gone()
            } else {
                it.setBackground(BubbleDrawable(com.xx.pay.R.color.common_color_gray100.getColor(activity), 4.dp2px()))
                it.setContentText(ReplyUtil.buildReplyText(activity, origin, data.replyUser, data.replyReplyUser, it.contentTextSize))
                it.setContentViewOnTouchLister(ReplyUtil.createTouchListener())
                // A tap on the inner content text is forwarded as a click on the whole collapsible
                // view.
                it.setOnContentTextClickListener { _ ->
                    it.performClick()
                }
                it.visible()
            }
        }

        //点赞数
        holder.getView<TextView>(R.id.tv_thumb_btn)?.let {
            it.text = data.thumbCountStr
            // On first bind, the layout's own text colors are cached in the view's tag, because
            // after gray is applied the view's textColors would be gray. Later binds use the
            // cached copy to restore the thumbed-up colors.
            val layoutColors = (it.getTag(R.id.tv_thumb_btn) as? ColorStateList)
                ?: it.textColors.also { colors -> it.setTag(R.id.tv_thumb_btn, colors) }
            // Not thumbed shows gray; thumbed restores the cached layout colors.
            if (!data.isThumbUp) {
                it.setTextColor(com.xx.pay.R.color.common_color_gray500.getColor(activity))
            } else {
                it.setTextColor(layoutColors)
            }
            it.setOnClickListener {
                handleThumb(holder, activity)
            }

            // The stat payload identifies the reply by topicId, postId and reply id.
            val json = JSONObject().apply {
                put("topicId", itemData.topicId)
                put("postId", itemData.postId)
                put("replyId", itemData.id)
            }
            it.bindStat(AppStaticButtonStat("give_like_reply", json.toString()))
        }

        //附加信息
        holder.getView<TextView>(R.id.tv_extra_info)?.let {
            it.text = data.extraInfo
        }
        return true
    }

    /**
     * Only adds a thumb; an already thumbed reply is ignored, so there is no un-thumb path here. A
     * login check runs first, and it needs a ReaderBaseActivity, so in any other activity the tap
     * does nothing.
     */
    private fun handleThumb(holder: CommonViewHolder, activity: Activity) {
        if (itemData.isThumbUp) return
        if (activity !is ReaderBaseActivity) return

        LoginUtil.requireLogin(activity as ReaderBaseActivity) {
            // If login is declined or fails, nothing has changed yet, so there is nothing to roll
            // back.
            if (!it) return@requireLogin
            val preIsThumbUp = itemData.isThumbUp
            // The value returned by addThumbCount is kept and written back to thumbCount if the
            // request fails.
            val preCount = itemData.addThumbCount(1)
            itemData.isThumbUp = true
            // Rebinds before the request, so the thumb appears immediately instead of waiting for
            // the network.
            bindView(holder, activity)

            val task = BookSquarePostReplyThumbUpTask(itemData.topicId, itemData.id, true
                , object : ReaderJSONNetTaskListener {
                    // On a connection error, a network toast is shown and the flag and count
                    // revert to their earlier values.
                    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                        ("thumbUpReply | replyId = ${itemData.id}" +
                                ", connect error = ${e?.message}").printLog("BookSquarePRLItemView")
                        QRToastUtil.showNetworkError()
                        itemData.isThumbUp = (preIsThumbUp)
                        itemData.thumbCount = preCount

                        // The rebind is posted to the row view so it runs on the UI thread, and
                        // only if the row still shows this reply.
                        holder.itemView.post {
                            if (holder.itemView.getTag(R.id.tv_thumb_btn) === this@BookSquarePostReplyListItemView) {
                                bindView(holder, activity)
                            }
                        }
                    }

                    override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String, taskId: Long) {
                        try {
                            with(JSONObject(result)) {
                                // Only code 0 counts as success, and it returns before the
                                // rollback below. A missing code defaults to -1 and is treated as
                                // a failure, and a body that is not JSON falls to the catch.
                                val code = optInt("code", -1)
                                val msg = optString("msg", "")
                                if (code == 0) return
                                // A non-empty server message is shown as is; otherwise a generic
                                // error toast appears.
                                if (msg.length > 0) {
                                    ("thumbUpReply | replyId = ${itemData.id}" +
                                            ", error = $msg").printLog("BookSquarePRLItemView")
                                    QRToastUtil.showToast(msg)
                                } else {
                                    ("thumbUpReply | replyId = ${itemData.id}" +
                                            ", error = unknown error").printLog("BookSquarePRLItemView")
                                    QRToastUtil.showDefaultError()
                                }
                            }
                        } catch (e: Exception) {
                            ("thumbUpReply | replyId = ${itemData.id}" +
                                    ", error = ${e.message}").printLog("BookSquarePRLItemView")
                            QRToastUtil.showDefaultError()
                        }
                        // Reached for any non-zero code or parse failure; restores the earlier
                        // thumb state before the guarded rebind.
                        itemData.isThumbUp = (preIsThumbUp)
                        itemData.thumbCount = preCount

                        holder.itemView.post {
                            if (holder.itemView.getTag(R.id.tv_thumb_btn) === this@BookSquarePostReplyListItemView) {
                                bindView(holder, activity)
                            }
                        }
                    }

                })
            // The request is queued on the shared task handler, and its result arrives later
            // through the listener above.
            ReaderTaskHandler.getInstance().addTask(task)
        }
    }
}
