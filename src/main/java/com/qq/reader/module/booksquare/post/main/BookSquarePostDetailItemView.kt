/*
 * Binds the header of a book-square post detail: the publisher's avatar and name, the follow
 * button, a row of honour tags, and the title and description. bindView reads everything from the
 * IBookSquareViewData it wraps and can be called again on the same holder. followPublisher relies
 * on that: it changes followStatus and rebinds before the network request returns. The request's
 * listener either keeps the new status on code 0, or restores the previous one and posts a rebind
 * to the item view.
 */
package com.qq.reader.module.booksquare.post.main

import android.app.Activity
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.QRToastUtil
import com.qq.reader.common.utils.bindStat
import com.qq.reader.common.utils.loadImage
import com.qq.reader.common.utils.printLog
import com.qq.reader.module.booksquare.BookSquareBridge
import com.qq.reader.module.booksquare.BookSquareFollowPostPublisherTask
import com.qq.reader.module.booksquare.data.User
import com.qq.reader.module.booksquare.post.PostData
import com.qq.reader.module.booksquare.utils.LoginUtil
import com.qq.reader.module.booksquare.utils.StringUtil
import com.qq.reader.pageframe.CommonViewHolder
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.FlowLayout
import com.xx.reader.R
import com.ixlefen.baseutil.toDimensionInt as dpToPx
import com.ixlefen.baseutil.getColorFromRes as getResColor
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.setGone as gone
import com.ixlefen.baseutil.setVisible as visible
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.reader.zebra.BaseViewBindItem
import org.json.JSONObject

class BookSquarePostDetailItemView(viewData: IBookSquareViewData) :
    BaseViewBindItem<BookSquarePostDetailItemView.IBookSquareViewData, CommonViewHolder>(
        viewData
    ) {
    override fun getLayoutId(): Int {
        return R.layout.item_book_square_post_detail
    }
    /**
     * Supplies the header's data. followStatus is the only writable field because followPublisher
     * overwrites it straight away and restores it on failure; bindView styles the values 0, 1 and
     * 2.
     */
    interface IBookSquareViewData {
        val publisher: User
        val honorList: List<PostData.HonorData>
        val title: String
        val desc: String
        var followStatus: Int
    }
    /**
     * Fills every header view from viewData and returns true. It can be rerun without duplicating
     * content, because honour tags are cleared before they are re-added and each view's visibility
     * is set in both branches. followPublisher depends on this to refresh the button.
     */
    override fun bindView(holder: CommonViewHolder, activity: Activity): Boolean {
        // The avatar and the name both open the publisher's profile and report the click to the
        // tracking agent.
        holder.getView<ImageView>(R.id.iv_publisher_avatar)?.run {
            loadImage(this, viewData.publisher.avatarUrl, YWImageOptionUtil.getInstance().defaultAvatarCachedConfig())
            setOnClickListener {
                BookSquareBridge.jumpToAuthorProfile(activity, viewData.publisher)
                EventTrackAgent.onClick(it)
            }
        }
        holder.getView<TextView>(R.id.tv_publisher_name)?.run {
            text = viewData.publisher.nickname
            setOnClickListener {
                BookSquareBridge.jumpToAuthorProfile(activity, viewData.publisher)
                EventTrackAgent.onClick(it)
            }
        }
        holder.getView<TextView>(R.id.tv_follow_btn)?.run {
            val uid = LoginManager.getLoginUser().uid
            // The button is hidden only when a logged-in user's uid equals the publisher's;
            // otherwise it is styled from followStatus and made visible.
            if (LoginManager.isLoggedIn() && viewData.publisher.uid == uid) {
                gone()
            } else {
                // Each status sets a text colour, a rounded BubbleDrawable background and a label;
                // statuses 0 and 1 also clear any compound drawables.
                when (viewData.followStatus) {
                    0 -> { // 未关注
                        setTextColor(
                            getResColor(com.xx.pay.R.color.keep_gray0, activity)
                        )
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        setBackground(
                            BubbleDrawable(
                                getResColor(
                                    com.xx.pay.R.color.common_color_blue500,
                                    activity
                                ),
                                dpToPx(14)
                            )
                        )
                        text = "关注"
                    }

                    1 -> { // 已关注
                        setTextColor(
                            getResColor(
                                com.xx.pay.R.color.common_color_gray600,
                                activity
                            )
                        )
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        setBackground(
                            BubbleDrawable(
                                getResColor(
                                    com.xx.pay.R.color.common_color_gray300,
                                    activity
                                ),
                                dpToPx(14)
                            )
                        )
                        text = "已关注"
                    }
                    2 -> {// 互相关注
                        setTextColor(
                            getResColor(
                                com.xx.pay.R.color.common_color_gray600,
                                activity
                            )
                        )
                        setBackground(
                            BubbleDrawable(
                                getResColor(
                                    com.xx.pay.R.color.common_color_gray300,
                                    activity
                                ),
                                dpToPx(14)
                            )
                        )
                        text = "互相关注"
                    }
                }
                visible()
            }
            // A tap asks for login first, and a declined login does nothing. Status 1 or 2 sends
            // an unfollow and any other status sends a follow, so the tap flips between the
            // followed and unfollowed states.
            setOnClickListener {
                // The follow flow runs only inside a ReaderBaseActivity; in any other activity the
                // tap is only tracked.
                if (activity is ReaderBaseActivity) {
                    LoginUtil.requireLogin(activity) { isLogin ->
                        if (!isLogin) {
                            return@requireLogin
                        }
                        if (viewData.followStatus == 2 || viewData.followStatus == 1) {
                            // 已关注，取消关注
                            followPublisher(holder, activity, false, true)
                        } else {
                            followPublisher(holder, activity, true, true)
                        }
                    }
                }
                EventTrackAgent.onClick(it)
            }
            bindStat(AppStaticButtonStat("attention"))
        }
        // Builds one tag view per honour and hides the container when the list is empty.
        holder.getView<FlowLayout>(R.id.fl_honour_container)?.run {
            if (viewData.honorList.isEmpty()) {
                gone()
            } else {
                // Clears the tags from an earlier bind, so a rebind after a follow tap does not
                // append duplicates.
                removeAllViews()
                val honorList = viewData.honorList
                for (index in honorList.indices) {
                    val honour = honorList[index]
                    // Type 2 honours get red text on a light red bubble with a leading icon; every
                    // other type gets blue text on a light blue bubble and no icon.
                    if (honour.type == 2) {
                        val textView = HookTextView(
                            ContextThemeWrapper(activity, com.xx.pay.R.style.common_textview_single_line)
                        ).apply {
                            // -2 is WRAP_CONTENT for both width and height, so each tag sizes
                            // itself to its text.
                            layoutParams = ViewGroup.LayoutParams(-2, -2)
                            setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                YWResUtil.getDimension2(activity, com.xx.pay.R.dimen.text_size_class_1)
                            )
                            setTextColor(
                                getResColor(
                                    com.xx.pay.R.color.common_color_red500,
                                    activity
                                )
                            )
                            // The same 4dp value pads all four sides and is also passed to
                            // BubbleDrawable along with the background colour.
                            val paddingH = dpToPx(4)
                            setPadding(paddingH, paddingH, paddingH, paddingH)
                            setBackground(
                                BubbleDrawable(
                                    getResColor(
                                        com.xx.pay.R.color.common_color_red50,
                                        activity
                                    ), paddingH
                                )
                            )
                            // 设置左侧icon
                            compoundDrawablePadding = dpToPx(2)
                            setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_chicken_leg, 0, 0, 0)
                            text = honour.name
                        }
                        addView(textView)
                    } else {
                        val textView = HookTextView(
                            ContextThemeWrapper(activity, com.xx.pay.R.style.common_textview_single_line)
                        ).apply {
                            layoutParams = ViewGroup.LayoutParams(-2, -2)
                            setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                YWResUtil.getDimension2(activity, com.xx.pay.R.dimen.text_size_class_1)
                            )
                            setTextColor(
                                getResColor(
                                    com.xx.pay.R.color.common_color_blue500,
                                    activity
                                )
                            )
                            val paddingH = dpToPx(4)
                            setPadding(paddingH, paddingH, paddingH, paddingH)
                            setBackground(
                                BubbleDrawable(
                                    getResColor(
                                        com.xx.pay.R.color.common_color_blue50,
                                        activity
                                    ), paddingH
                                )
                            )
                            text = honour.name
                        }
                        addView(textView)
                    }
                }
                visible()
            }
        }
        // The title and description are hidden when empty; otherwise emotion codes are parsed at
        // the view's current text size.
        holder.getView<TextView>(R.id.tv_title)?.run {
            if (viewData.title.isEmpty()) {
                gone()
            } else {
                text = EmoUtils.parseEmotion(activity, viewData.title, textSize, 0)
                visible()
            }
        }
        holder.getView<TextView>(R.id.tv_desc)?.run {
            if (viewData.desc.isEmpty()) {
                gone()
            } else {
                // Br markers in the description are turned into newlines before emotion parsing.
                text = EmoUtils.parseEmotion(
                    activity,
                    StringUtil.convertBrToNewlines(viewData.desc),
                    textSize,
                    0
                )
                visible()
            }
        }
        return true
    }


    /**
     * Applies the new follow state at once and then sends the follow or unfollow request. followed
     * = true sets status 1 and false sets 0, so unfollowing a mutual (2) publisher shows 0
     * immediately. Example: with status 2, a tap stores lastStatus 2, sets 0 and shows the
     * unfollowed style; if the server rejects the call, the status goes back to 2 and the button
     * is rebound.
     */
    private fun followPublisher(
        holder: CommonViewHolder,
        activity: Activity,
        followed: Boolean,
        setLoginFlag: Boolean
    ) {
        // Kept so every failure path can roll back to the exact previous status, including 2.
        val lastStatus = viewData.followStatus
        val followStatus = if (followed) 1 else 0
        viewData.followStatus = followStatus
        // Rebinds the whole item right away so the button shows the new state before the request
        // finishes.
        bindView(holder, activity)
        val task = BookSquareFollowPostPublisherTask(
            viewData.publisher.uid,
            followed,
            object : ReaderJSONNetTaskListener {
                override fun onConnectionRecieveData(
                    task: ReaderProtocolTask?,
                    str: String,
                    time: Long
                ) {
                    try {
                        val jsonObject = JSONObject(str)
                        // A missing code defaults to -1 and counts as a failure.
                        val code = jsonObject.optInt("code", -1)
                        val msg = jsonObject.optString("msg", "")
                        // Only code 0 keeps the new status; this return skips the rollback below.
                        if (code == 0) {
                            return
                        } else if (msg.isNotEmpty()) {
                            ("followPostPublisher | error = " + msg).printLog(
                                "BookSquarePDItemView"
                            )
                            // A non-empty server message is logged and shown to the user; with no
                            // message, a generic error toast is shown instead.
                            QRToastUtil.showToast(msg)
                        } else {
                            ("followPostPublisher | error = unknown error").printLog(
                                "BookSquarePDItemView"
                            )
                            QRToastUtil.showErrorToast()
                        }
                    } catch (e: Exception) {
                        ("followPostPublisher | error = " + e.message).printLog(
                            "BookSquarePDItemView"
                        )
                        // Malformed JSON is handled like a rejected request and falls through to
                        // the rollback.
                        QRToastUtil.showErrorToast()
                    }
                    // Reached on every non-zero code and on every parse error: the old status is
                    // restored, and the rebind is posted to the item view's message queue.
                    viewData.followStatus = lastStatus
                    holder.itemView.post {
                        bindView(holder, activity)
                    }
                }

                // A connection failure shows a network error and rolls back in the same way.
                override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                    QRToastUtil.showNetworkError()
                    viewData.followStatus = lastStatus
                    holder.itemView.post {
                        bindView(holder, activity)
                    }
                }
            }
        )
        // The task is only queued here; its result arrives through the listener above.
        ReaderTaskHandler.getInstance().addTask(task)
    }
}
