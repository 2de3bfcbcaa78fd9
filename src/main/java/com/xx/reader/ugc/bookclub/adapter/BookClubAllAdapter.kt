/*
 * Drives a ListView of book club posts for one book and one tab, where row 0 is a header and every
 * later row is one post, both drawn from the single book_club_all_item layout by toggling section
 * visibility. The owner fills the adapter through setters (posts, pinned posts, post count, role
 * entrance model, listeners), and only addPosts refreshes the list by itself. The header's three
 * sort buttons save the chosen sort type in XXUserConfig under a key chosen by tabId and report it
 * through OnSortClickListener, so the owner reloads and rebinds. Post rows handle likes locally
 * and report them, show a long-press menu for delete or report, and load avatars and thumbnails
 * through Glide and LoadStateImageView. Deleting a post calls UgcService, then removes the post
 * and notifies the delete and cleared listeners in that order.
 */
package com.xx.reader.ugc.bookclub.adapter

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.imagepicker.activity.ImagePreviewSaveActivity
import com.qq.reader.common.imagepicker.bean.ImageItem
import com.qq.reader.common.imagepicker.utils.Utils
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.Utility
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.module.sns.reply.util.ReplyUtil
import com.qq.reader.share.MiscService
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.utils.comment.CommentUtils
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.LoadStateImageView
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.popup.AgreePopupWindow
import com.qq.reader.view.popup.PopupWindowWithArrow
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.api.bean.BlueLinkContexModel
import com.xx.reader.api.bean.BlueLinkModel
import com.xx.reader.api.bean.BookClubTabListModel
import com.xx.reader.api.listener.PostDeleteListener
import com.qq.reader.view.CollapseExpandTextView
import com.xx.reader.config.XXUserConfig
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.ugc.bookclub.BookClubCircleActivity
import com.xx.reader.ugc.role.widget.RoleEntranceView
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes

import java.util.ArrayList

import kotlin.math.min

import org.json.JSONException
import org.json.JSONObject

/**
 * The context must be an Activity: rows cast it to Activity, to ReaderBaseActivity for login and
 * to BookClubCircleActivity after a delete. cbid goes into every detail link and statistics JSON.
 * tabId picks the sort config key, the sort labels and whether the role entrance is shown.
 */
class BookClubAllAdapter(
    private val context: Context,
    private val cbid: String,
    private val tabId: String
) : BaseAdapter() {

    /**
     * Row k, for k of at least 1, shows posts[k - 1]. The list is handed out by reference through
     * getPosts, so outside changes show up only after a notifyDataSetChanged.
     */
    private val posts = ArrayList<BookClubTabListModel.Post>()
    /**
     * Pinned posts rendered into the header's top container. Replaced wholesale by setTopPosts and
     * read only when the header row is bound.
     */
    private val topPosts = ArrayList<BookClubTabListModel.TopPost>()
    /**
     * Shown as text in the header. Only setPostCount writes it, and deletePost reads it to choose
     * between the cleared callback and a plain refresh.
     */
    private var postCount = 0
    /**
     * Current sort type for the header highlight. -1 equals SORT_TYPE_EARLIEST, and init
     * overwrites it right away with the stored value for the tab.
     */
    private var sortType = -1
    /**
     * Used only on the "all" tab. When it is null, that tab hides the role entrance view.
     */
    private var roleEntranceModel: RoleEntranceView.RoleEntranceModel? = null

    /**
     * Receives the new sort type after a sort button writes it to config. The adapter does not
     * reload data itself.
     */
    private var sortClickListener: OnSortClickListener? = null
    /**
     * Told the post id and 3 or 4 after every local like or unlike toggle.
     */
    private var praiseClickListener: OnPraiseClickListener? = null
    /**
     * Called first after a successful delete, before the adapter checks postCount.
     */
    private var postDeleteListener: OnPostDeleteListener? = null
    /**
     * Called instead of notifyDataSetChanged when postCount is 0 after a delete.
     */
    private var postClearedListener: OnPostClearedListener? = null

    /**
     * Does not notify. The header picks up the new list on its next bind, and only while its
     * container has no children yet (see the childCount check in getView).
     */
    fun setTopPosts(posts: List<BookClubTabListModel.TopPost>) {
        this.topPosts.clear()
        this.topPosts.addAll(posts)
    }

    /**
     * Does not refresh. The header shows the value on its next bind, and deletePost reads it, so
     * the owner should update it in onPostDeleted before the zero check runs.
     */
    fun setPostCount(count: Int) {
        this.postCount = count
    }

    fun getPostCount(): Int {
        return postCount
    }

    /**
     * Returns the live backing list, not a copy.
     */
    fun getPosts(): ArrayList<BookClubTabListModel.Post> {
        return posts
    }

    /**
     * Affects the essence, comment and fan tabs. The "all" tab rereads its config on every header
     * bind and overwrites this value.
     */
    fun setSortType(sortType: Int) {
        this.sortType = sortType
    }

    /**
     * Appends without removing duplicates, so a post passed twice gets two rows. It then refreshes
     * the list, which rebinds the header too.
     */
    fun addPosts(posts: List<BookClubTabListModel.Post>) {
        this.posts.addAll(posts)
        notifyDataSetChanged()
    }

    /**
     * No refresh. Passing null makes the "all" tab hide the entrance on its next header bind.
     */
    fun setRoleEntranceModel(model: RoleEntranceView.RoleEntranceModel?) {
        this.roleEntranceModel = model
    }

    fun setSortClickListener(listener: OnSortClickListener?) {
        this.sortClickListener = listener
    }

    /**
     * Lets the owner check or reuse the registered sort listener. It may be null.
     */
    fun getSortClickListener(): OnSortClickListener? {
        return sortClickListener
    }

    fun setPostDeleteListener(listener: OnPostDeleteListener) {
        this.postDeleteListener = listener
    }

    fun setPostClearedListener(listener: OnPostClearedListener) {
        this.postClearedListener = listener
    }

    fun setPraiseClickListener(listener: OnPraiseClickListener) {
        this.praiseClickListener = listener
    }

    /**
     * Loads the stored sort type for the tab. Any tabId other than "0", "1" or "2" uses the fan
     * sort config; for example tabId "3" reads getBookClubFanSortType().
     */
    init {
        sortType = when (tabId) {
            TAB_ID_ALL -> XXUserConfig.getBookClubAllSortType()
            TAB_ID_ESSENCE -> XXUserConfig.getBookClubCreamSortType()
            TAB_ID_COMMENT -> XXUserConfig.getBookCommentSortType()
            else -> XXUserConfig.getBookClubFanSortType()
        }
    }

    /**
     * One header row plus one row per post. With no posts the list still has one row; with 5 posts
     * it has 6.
     */
    override fun getCount(): Int {
        return posts.size + 1
    }

    /**
     * Post rows shift by one, so position 3 returns posts[2]. Position 0 maps to posts[0], but
     * getView never asks for the header's item.
     */
    override fun getItem(position: Int): Any {
        return if (getItemViewType(position) == TYPE_TOP) {
            posts[0]
        } else {
            posts[position - 1]
        }
    }

    /**
     * Ids are positions, so they change whenever posts are added or removed above a row.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Only position 0 is TYPE_TOP. getViewTypeCount is not overridden, so header and post rows
     * share one recycled view pool. That is why both sections live in one layout and every bind
     * sets each section's visibility.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) TYPE_TOP else TYPE_POST
    }

    /**
     * Inflates the combined layout once per new view and caches its children in a ViewHolder
     * stored in the view's tag. Because any view can come back as either row type, each branch
     * must reset every piece of state that an earlier bind may have set.
     */
    override fun getView(position: Int, converView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        if (converView == null) {
            // Inflating with the parent and attachToRoot false keeps the root's layout params
            // without adding the view twice.
            view = LayoutInflater.from(context).inflate(R.layout.book_club_all_item, parent, false)
            holder = ViewHolder()
            holder.rootLayout = view.findViewById(R.id.ll_book_club_root)
            holder.roleEntranceView = view.findViewById(R.id.ll_book_club_role_entrance)
            holder.headerLayout = view.findViewById(R.id.ll_book_club_header)
            holder.topPostContainer = view.findViewById(R.id.ll_book_club_top_post_container)
            holder.headerDivider = view.findViewById(R.id.book_club_header_divider)
            holder.postLayout = view.findViewById(R.id.ll_book_club_post)
            holder.postCountText = view.findViewById(R.id.tv_post_count)
            holder.hotLayout = view.findViewById(R.id.ll_post_hot)
            holder.hotText = view.findViewById(R.id.tv_post_hot)
            holder.newReplyLayout = view.findViewById(R.id.ll_post_new_reply)
            holder.newReplyText = view.findViewById(R.id.tv_post_new_reply)
            holder.newPostLayout = view.findViewById(R.id.ll_post_new_post)
            holder.newPostText = view.findViewById(R.id.tv_post_new_post)
            holder.avatarView = view.findViewById(R.id.iv_user_avatar)
            holder.userNameText = view.findViewById(R.id.tv_user_name)
            holder.publishTimeText = view.findViewById(R.id.tv_publish_time)
            holder.ipAddressText = view.findViewById(R.id.tv_ip_address)
            holder.sectionCommentView = view.findViewById(R.id.tv_section_comment)
            holder.postDivider = view.findViewById(R.id.book_club_post_divider)
            holder.imageContainer = view.findViewById(R.id.book_image_container)
            holder.imageView0 = view.findViewById(R.id.book_club_image0)
            holder.imageView1 = view.findViewById(R.id.book_club_image1)
            holder.imageView2 = view.findViewById(R.id.book_club_image2)
            holder.ugcTagViewGroup = view.findViewById(R.id.ugc_tag_view_group)
            holder.praiseLayout = view.findViewById(R.id.rl_praise)
            holder.praiseText = view.findViewById(R.id.praise_btn)
            holder.praiseIcon = view.findViewById(R.id.praise_iv)
            holder.replyLayout = view.findViewById(R.id.rl_reply)
            holder.replyText = view.findViewById(R.id.reply_btn)
            holder.replyIcon = view.findViewById(R.id.reply_iv)
            holder.moreImageText = view.findViewById(R.id.book_club_more_image)
            holder.avatarDressView = view.findViewById(R.id.iv_user_avatar_dress)
            holder.actionText = view.findViewById(R.id.tv_action)
            holder.essenceLayout = view.findViewById(R.id.ll_essence)
            view.tag = holder
        } else {
            view = converView
            // The tag always holds a ViewHolder, because every view this adapter returns was
            // created in the branch above.
            holder = converView.tag as ViewHolder
        }

        // The header and post branches each show their own section and hide the other, so a
        // recycled view never shows both.
        when (getItemViewType(position)) {
            TYPE_TOP -> {
                holder.headerLayout?.visibility = View.VISIBLE
                holder.postLayout?.visibility = View.GONE
                // The count is shown as a raw integer, with no count formatting.
                holder.postCountText?.text =  postCount.toString()
                // With pinned posts the container and divider are shown. Otherwise both are hidden
                // and the container is emptied, so a later non-empty list rebuilds it.
                if (topPosts.isNotEmpty()) {
                    holder.topPostContainer?.visibility = View.VISIBLE
                    holder.headerDivider?.visibility = View.VISIBLE
                    // The divider uses the transparent border color scaled to 12% alpha. The post
                    // divider below does the same.
                    holder.headerDivider?.setBackgroundColor(
                        ResourcesCompat.getColor(context.resources, R.color.neutral_border_transparent, null)
                            .adjustColorAlpha(0.12f)
                    )
                    // The container keeps its children across rebinds of the same view, so pinned
                    // items are inflated only while it is empty. This stops them from piling up on
                    // each notifyDataSetChanged.
                    if (holder.topPostContainer?.childCount == 0) {
                        for (topPost in topPosts) {
                            // Type 1 gets the notice layout and type 0 the activity layout; any
                            // other value gets the generic top layout. Every type opens the post
                            // detail on tap, shows its text and binds the same "top_posts"
                            // statistic.
                            when (topPost.postType) {
                                POST_TYPE_NOTICE -> {
                                    // Inflated with a null parent, so the root's layout_*
                                    // attributes are not applied. addView then uses the
                                    // container's default params.
                                    val noticeItemView = LayoutInflater.from(context).inflate(
                                        R.layout
                                            .top_post_notice, null)
                                    val textView = noticeItemView.findViewById<TextView>(R.id.tv_book_club_notice)
                                    // Opens the post detail for this pinned post with no extra
                                    // argument, then records the click.
                                    noticeItemView.setOnClickListener {
                                        UgcService.openPostDetail(
                                            context, cbid, topPost.postId, null
                                        )
                                        EventTrackAgent.onClick(it)
                                    }
                                    // The title wins; content is the fallback only when the title
                                    // is null or empty.
                                    val content = if (TextUtils.isEmpty(topPost.title)) {
                                        topPost.content
                                    } else {
                                        topPost.title
                                    }
                                    // Line breaks become spaces so the pinned text stays on one
                                    // line.
                                    textView.text = YWStringUtils.replaceLineBreaksWithSpace(content)
                                    holder.topPostContainer?.addView(noticeItemView)
                                    // Tags the item for exposure and click statistics with bid,
                                    // post_id and the post type as a string.
                                    StatisticsBinder.bindStatistical(
                                        noticeItemView,
                                        AppStaticButtonStat(
                                            "top_posts",
                                            buildTopPostJson(cbid, topPost.postId, topPost.postType.toString()),
                                        )
                                    )
                                }

                                POST_TYPE_ACTIVITY -> {
                                    // Same as the notice item but with the activity layout and
                                    // text view. Here the text is set before the click listener;
                                    // the order has no effect.
                                    val activityItemView = LayoutInflater.from(context).inflate(
                                        R.layout
                                            .top_post_activity, null)
                                    val textView = activityItemView.findViewById<TextView>(R.id.tv_book_club_activity)
                                    val content = if (TextUtils.isEmpty(topPost.title)) {
                                        topPost.content
                                    } else {
                                        topPost.title
                                    }
                                    textView.text = YWStringUtils.replaceLineBreaksWithSpace(content)
                                    activityItemView.setOnClickListener {
                                        UgcService.openPostDetail(
                                            context, cbid, topPost.postId, null
                                        )
                                        EventTrackAgent.onClick(it)
                                    }
                                    holder.topPostContainer?.addView(activityItemView)
                                    StatisticsBinder.bindStatistical(
                                        activityItemView,
                                        AppStaticButtonStat(
                                            "top_posts",
                                            buildTopPostJson(cbid, topPost.postId, topPost.postType.toString()),
                                        )
                                    )
                                }

                                else -> {
                                    // Fallback for every other postType value, using the generic
                                    // top layout.
                                    val topItemView = LayoutInflater.from(context).inflate(
                                        R.layout
                                            .top_post_top, null)
                                    topItemView.setOnClickListener {
                                        UgcService.openPostDetail(
                                            context, cbid, topPost.postId, null
                                        )
                                        EventTrackAgent.onClick(it)
                                    }
                                    val textView = topItemView.findViewById<TextView>(R.id.tv_book_club_top)
                                    val content = if (TextUtils.isEmpty(topPost.title)) {
                                        topPost.content
                                    } else {
                                        topPost.title
                                    }
                                    textView.text = YWStringUtils.replaceLineBreaksWithSpace(content)
                                    holder.topPostContainer?.addView(topItemView)
                                    StatisticsBinder.bindStatistical(
                                        topItemView,
                                        AppStaticButtonStat(
                                            "top_posts",
                                            buildTopPostJson(cbid, topPost.postId, topPost.postType.toString()),
                                        )
                                    )
                                }
                            }
                        }
                    }
                } else {
                    // Emptying the container resets the childCount guard, so the next non-empty
                    // topPosts list is inflated fresh.
                    holder.topPostContainer?.visibility = View.GONE
                    holder.topPostContainer?.removeAllViews()
                    holder.headerDivider?.visibility = View.GONE
                }

                // Each tab sets its own labels, highlights one of the three buttons and binds
                // click listeners that save to that tab's config key. Listeners are reassigned on
                // every header bind, replacing the previous ones.
                when (tabId) {
                    TAB_ID_ALL -> {
                        // Copied to locals so the null checks can smart-cast the mutable field and
                        // the nullable holder view.
                        val entranceModel = roleEntranceModel
                        val entranceView = holder.roleEntranceView
                        if (entranceModel != null && entranceView != null) {
                            // Needs context to be an Activity. The else path hides the entrance;
                            // this path leaves visibility to setData.
                            entranceView.setData(context as Activity, entranceModel)
                        } else {
                            holder.roleEntranceView?.visibility = View.GONE
                        }

                        // The "all" tab labels its buttons hot, new replies and new posts. The
                        // other tabs use hot, earliest and latest.
                        holder.hotText?.text = "热门"
                        holder.newReplyText?.text = "新回复"
                        holder.newPostText?.text = "新发布"

                        // Reread from config on every bind, so the highlight follows the last
                        // saved choice even if setSortType passed something else.
                        sortType = XXUserConfig.getBookClubAllSortType()
                        // TIME (2) highlights the middle button and HOT (5) the left one. Any
                        // other value, including NEW (1) and -1, highlights the right button. The
                        // highlighted button gets the sort background and full neutral text; the
                        // others get no background and text at 48% alpha.
                        when(sortType) {
                            SORT_TYPE_TIME -> {
                                holder.hotLayout?.background = null
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newReplyLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time)
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                                )
                                holder.newPostLayout?.background = null
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(
                                        context.resources,
                                        R.color.neutral_content_medium,
                                        null
                                    ).adjustColorAlpha(0.48f)
                                )
                            }

                            SORT_TYPE_HOT -> {
                                holder.hotLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time
                                )
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content, null)
                                )
                                holder.newReplyLayout?.background = null
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newPostLayout?.background = null
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                            }

                            else -> {
                                holder.hotLayout?.background = null
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newReplyLayout?.background = null
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newPostLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time
                                )
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                                )
                            }
                        }

                        // Offline, a toast is shown and the click is tracked, but nothing is saved
                        // and no listener fires. Online, the field and the config both take the
                        // new value and the listener is told. The highlight itself changes only
                        // when the header is bound again.
                        holder.hotLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_HOT
                            XXUserConfig.setBookClubAllSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }

                        // Middle button on the "all" tab: selects TIME (2) and saves it to the
                        // all-posts config.
                        holder.newReplyLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_TIME
                            XXUserConfig.setBookClubAllSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }

                        // Right button on the "all" tab: selects NEW (1) and saves it to the
                        // all-posts config.
                        holder.newPostLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_NEW
                            XXUserConfig.setBookClubAllSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }
                    }
                    // The essence tab never shows the role entrance. Unlike the "all" tab it uses
                    // the field as set by init or setSortType, without rereading config.
                    TAB_ID_ESSENCE -> {
                        holder.roleEntranceView?.visibility = View.GONE
                        holder.hotText?.text = "热门"
                        holder.newReplyText?.text = "最早"
                        holder.newPostText?.text = "最新"

                        // EARLIEST (-1) highlights the middle button and HOT (5) the left one.
                        // Every other value, NEW (1) and TIME (2) included, falls to the right
                        // button.
                        when(sortType) {
                            SORT_TYPE_EARLIEST -> {
                                holder.hotLayout?.background = null
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newReplyLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time)
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                                )
                                holder.newPostLayout?.background = null
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(
                                        context.resources,
                                        R.color.neutral_content_medium,
                                        null
                                    ).adjustColorAlpha(0.48f)
                                )
                            }

                            SORT_TYPE_HOT -> {
                                holder.hotLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time
                                )
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content, null)
                                )
                                holder.newReplyLayout?.background = null
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newPostLayout?.background = null
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                            }

                            else -> {
                                holder.hotLayout?.background = null
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newReplyLayout?.background = null
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newPostLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time
                                )
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                                )
                            }
                        }

                        // Same offline guard as the "all" tab. These three listeners save to the
                        // cream sort config instead.
                        holder.hotLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_HOT
                            XXUserConfig.setBookClubCreamSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }

                        // Middle button here selects EARLIEST (-1), not TIME.
                        holder.newReplyLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_EARLIEST
                            XXUserConfig.setBookClubCreamSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }

                        // Right button selects NEW (1) for the essence tab.
                        holder.newPostLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_NEW
                            XXUserConfig.setBookClubCreamSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }

                    }
                    // The comment tab uses the same labels and highlight rules as the essence tab.
                    // Only the config setter its listeners call differs.
                    TAB_ID_COMMENT -> {
                        holder.roleEntranceView?.visibility = View.GONE
                        holder.hotText?.text = "热门"
                        holder.newReplyText?.text = "最早"
                        holder.newPostText?.text = "最新"

                        // EARLIEST highlights the middle button, HOT the left, anything else the
                        // right.
                        when(sortType) {
                            SORT_TYPE_EARLIEST -> {
                                holder.hotLayout?.background = null
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newReplyLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time)
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                                )
                                holder.newPostLayout?.background = null
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(
                                        context.resources,
                                        R.color.neutral_content_medium,
                                        null
                                    ).adjustColorAlpha(0.48f)
                                )
                            }

                            SORT_TYPE_HOT -> {
                                holder.hotLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time
                                )
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content, null)
                                )
                                holder.newReplyLayout?.background = null
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newPostLayout?.background = null
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                            }

                            else -> {
                                holder.hotLayout?.background = null
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newReplyLayout?.background = null
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newPostLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time
                                )
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                                )
                            }
                        }

                        // Saves through setBookCommentSortType, the key init reads for tab "2".
                        holder.hotLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_HOT
                            XXUserConfig.setBookCommentSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }

                        // Middle button selects EARLIEST for the comment tab.
                        holder.newReplyLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_EARLIEST
                            XXUserConfig.setBookCommentSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }

                        // Right button selects NEW for the comment tab.
                        holder.newPostLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_NEW
                            XXUserConfig.setBookCommentSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }
                    }

                    else -> {
                        // Any other tab id is treated as the fan tab. It has the same layout logic
                        // as the essence tab and saves to the fan sort key.
                        holder.roleEntranceView?.visibility = View.GONE
                        holder.hotText?.text = "热门"
                        holder.newReplyText?.text = "最早"
                        holder.newPostText?.text = "最新"

                        // Same mapping again: EARLIEST is the middle button, HOT the left,
                        // everything else the right.
                        when(sortType) {
                            SORT_TYPE_EARLIEST -> {
                                holder.hotLayout?.background = null
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newReplyLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time)
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                                )
                                holder.newPostLayout?.background = null
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(
                                        context.resources,
                                        R.color.neutral_content_medium,
                                        null
                                    ).adjustColorAlpha(0.48f)
                                )
                            }

                            SORT_TYPE_HOT -> {
                                holder.hotLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time
                                )
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content, null)
                                )
                                holder.newReplyLayout?.background = null
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newPostLayout?.background = null
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                            }

                            else -> {
                                holder.hotLayout?.background = null
                                holder.hotText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newReplyLayout?.background = null
                                holder.newReplyText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources,
                                        R.color.neutral_content_medium, null)
                                        .adjustColorAlpha(0.48f)
                                )
                                holder.newPostLayout?.background = AppCompatResources.getDrawable(
                                    context, R.drawable.bg_book_club_sort_by_time
                                )
                                holder.newPostText?.setTextColor(
                                    ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                                )
                            }
                        }

                        // Saves through setBookClubFanSortType, matching init's fallback for
                        // unknown tab ids.
                        holder.hotLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_HOT
                            XXUserConfig.setBookClubFanSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }

                        // Middle button selects EARLIEST for the fan tab.
                        holder.newReplyLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_EARLIEST
                            XXUserConfig.setBookClubFanSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }

                        // Right button selects NEW for the fan tab.
                        holder.newPostLayout?.setOnClickListener {
                            if (!NetWorkUtil.isNetworkConnected(context)) {
                                ReaderToast.makeTextWithMessage(context,
                                    "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                                EventTrackAgent.onClick(it)
                                return@setOnClickListener
                            }

                            sortType = SORT_TYPE_NEW
                            XXUserConfig.setBookClubFanSortType(sortType)
                            sortClickListener?.onSortSelected(sortType)
                            EventTrackAgent.onClick(it)
                        }
                    }
                }
            }

            TYPE_POST -> {
                // The role entrance sits outside the header section, so post rows hide it
                // explicitly in case this view last showed the "all" tab header.
                holder.roleEntranceView?.visibility = View.GONE
                holder.headerLayout?.visibility = View.GONE
                holder.postLayout?.visibility = View.VISIBLE
                // Always a Post here, because position is at least 1 and maps to posts[position -
                // 1].
                val post = getItem(position) as BookClubTabListModel.Post
                // Priority order: author liked and replied, then liked only, then replied only,
                // then the first role's nickname followed by the interaction description. With a
                // role interaction but no role names the label is hidden.
                if (post.authorLike || post.authorReply || post.roleInteract != null) {
                    holder.actionText?.visibility = View.VISIBLE
                    if (post.authorLike && post.authorReply) {
                        holder.actionText?.text = "作家点赞并回复过"
                    } else if (post.authorLike) {
                        holder.actionText?.text = "作家点赞过"
                    } else if (post.authorReply) {
                        holder.actionText?.text = "作家回复过"
                    } else {
                        // roleInteract is non-null here because both author flags are false and
                        // the outer condition held.
                        if (!post.roleInteract!!.roleNameList.isNullOrEmpty()) {
                            val roleName = post.roleInteract!!.roleNameList!![0]
                            holder.actionText?.text = roleName.nickName +
                                " " + (post.roleInteract!!.interactionDesc)
                        } else {
                            holder.actionText?.visibility = View.GONE
                        }
                    }
                } else {
                    holder.actionText?.visibility = View.GONE
                }

                // The whole post area, the reply button and later the like button and thumbnails
                // each get their own statistic name with the same bid and post_id JSON.
                StatisticsBinder.bindStatistical(holder.postLayout,
                    AppStaticButtonStat("posts",
                        buildPostJson(cbid, post.postId)))
                StatisticsBinder.bindStatistical(holder.replyLayout,
                    AppStaticButtonStat("respond",
                        buildPostJson(cbid, post.postId)))

                // Tapping reply and tapping the post body both open the same post detail.
                holder.replyLayout?.setOnClickListener{
                    UgcService.openPostDetail(context, cbid, post.postId, null)
                    EventTrackAgent.onClick(it)
                }

                holder.postLayout?.setOnClickListener {
                    UgcService.openPostDetail(context, cbid, post.postId, null)
                    EventTrackAgent.onClick(it)
                }
                // Taps on the collapsible content text go through INoDoubleOnClickListener, which
                // filters repeated taps. No click event is tracked here.
                holder.sectionCommentView?.setOnContentTextClickListener(object : INoDoubleOnClickListener(){
                    override fun onNoDoubleClick(view: View?) {

                        UgcService.openPostDetail(
                            context, cbid, post.postId, null
                        )
                    }
                })

                // Long press shows the delete or report menu only when the post has a user. It
                // returns true either way, so the long press is always consumed.
                holder.sectionCommentView?.setOnContentTextLongClickListener {
                    if (post.user != null) {
                        showPostMenu(post.user!!, holder.sectionCommentView!!, post)
                    }
                    true
                }
                // Reset on every bind, since nothing else in this adapter changes the reply text
                // color.
                holder.replyText?.setTextColor(ResourcesCompat
                    .getColor(context.resources, R.color.neutral_content_medium, null)
                    .adjustColorAlpha(0.48f))
                // A positive count shows the number with the typeface from Utility.getTypeface;
                // zero or less shows the reply label. The typeface is cleared to null in that case
                // so a recycled view does not keep the number font.
                if (post.commentCount > 0) {
                    holder.replyText?.typeface = Utility.getTypeface("100",true)
                    holder.replyText?.text = post.commentCount.toString()
                }else{
                    holder.replyText?.text = "回复"
                    holder.replyText?.typeface = null
                }
                // Zero or negative likes show the like label in the default typeface. Otherwise
                // the count goes through StringFormatUtil.formatCount.
                if (post.likeCount<=0){
                    holder.praiseText?.text = "点赞"
                    holder.praiseText?.typeface = null
                }else{
                    holder.praiseText?.typeface = Utility.getTypeface("100",true)
                    holder.praiseText?.text = StringFormatUtil.formatCount(post.likeCount)
                }

                // Colors the icon and text from post.support. The !! calls need the layout to
                // contain both views.
                updatePraiseStyle(post.support, holder.praiseText!!, holder.praiseIcon!!)
                // Logged-in users toggle at once. Otherwise login starts, and on status 1 the
                // toggle runs on the main thread 50 ms later, using the holder views and post
                // captured at this bind. Context must be a ReaderBaseActivity on this path.
                holder.praiseLayout?.setOnClickListener(object : INoDoubleOnClickListener() {
                    override fun onNoDoubleClick(view: View?) {

                        if (LoginManager.isLogin()) {
                            onPraiseClicked(holder.praiseText!!, holder.praiseIcon!!,
                                holder.praiseLayout!!, post)
                        } else {
                            val activity = context as ReaderBaseActivity
                            activity.startLogin()
                            activity.setLoginNextTask { status ->
                                if (status == 1) {
                                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                                        onPraiseClicked(
                                            holder.praiseText!!,
                                            holder.praiseIcon!!, holder.praiseLayout!!, post
                                        )
                                    }, 50L)
                                }
                            }
                        }
                    }
                })
                StatisticsBinder.bindStatistical(holder.praiseLayout,
                    AppStaticButtonStat("post_likes",
                        buildPostJson(cbid, post.postId)))
                // 帖子用户区域（头像、头像框、用户名）
                holder.avatarView?.setBorderWidth(0)
                // Every post row needs a user: this !! throws for a post without one, even though
                // the long-press handler checks for null.
                val user: BookClubTabListModel.User = post.user!!
                // Opens the user's qurl when present. The click is tracked even when there is
                // nothing to open.
                holder.avatarView?.setOnClickListener {
                    if (user.userQurl != null) {
                        URLCenter.excuteURL(context as Activity, user.userQurl)
                    }
                    EventTrackAgent.onClick(it)
                }

                // Authors and ordinary users get different placeholder icons. Both loads are
                // circle-cropped and use Glide's automatic disk cache strategy.
                var options: RequestOptions
                if (user.author) {
                    options = RequestOptions()
                        .placeholder(
                            R.drawable
                                .skin_author_page_default_icon
                        )
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .circleCrop()
                } else {
                    options = RequestOptions()
                        .placeholder(
                            R.drawable
                                .skin_user_center_default_user_icon
                        )
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .circleCrop()

                }
                // Glide ties the load to the context's lifecycle and replaces any earlier request
                // on the same view, which matters for recycled rows.
                Glide.with(context)
                    .load(user.avatar)
                    .apply(options)
                    .into(holder.avatarView!!)
                // The avatar frame loads with no placeholder or crop options.
                Glide.with(context)
                    .load(user.avatarDressUrl)
                    .into(holder.avatarDressView!!)

                // Names longer than 14 characters are cut to 12 plus "...": a 15-character name
                // shows its first 12 characters and the dots, while a 14-character name is shown
                // whole. A null or empty name shows the placeholder label.
                if (!user.name.isNullOrEmpty()) {
                    if (user.name!!.length > 14) {
                        holder.userNameText?.text =
                            user.name!!.substring(0, 12) + "..."
                    } else {
                        holder.userNameText?.text = user.name
                    }
                } else {
                    holder.userNameText?.text = "用户名"
                }
                // Greyed to 48% alpha like the other secondary text.
                holder.userNameText?.setTextColor(ResourcesCompat
                    .getColor(context.resources, R.color.neutral_content_medium, null)
                    .adjustColorAlpha(0.48f))
                // Same action as tapping the avatar: follow userQurl if it is set, and always
                // track the click.
                holder.userNameText?.setOnClickListener {

                    if (user.userQurl != null) {
                        URLCenter.excuteURL(context as Activity, user.userQurl)
                    }
                    EventTrackAgent.onClick(it)
                }
                // 设置发帖的ip地址
                if (post.ipInfo == null) {
                    // Hidden when ipInfo is null and shown with its raw text otherwise. An empty
                    // string still shows the view.
                    holder.ipAddressText?.visibility = View.GONE
                } else {
                    holder.ipAddressText?.visibility = View.VISIBLE
                    holder.ipAddressText?.text = post.ipInfo
                }

                // A value of zero or less shows the placeholder label and logs an error. Otherwise
                // StringFormatUtil.formatTime decides the wording.
                val createTime = post.createTime
                if (createTime <= 0) {
                    holder.publishTimeText?.text = "发表时间"
                    Logger.e("BookClubAllAdapter", "setPublishTime createTime < 0", true)
                } else {
                    val formattedTime = StringFormatUtil.formatTime(createTime)
                    holder.publishTimeText?.text = formattedTime
                }

                // With spContentType 1 the content is a JSON array of BlueLinkModel segments
                // turned into HTML. The payload must be a valid JSON array, or fromJson throws out
                // of getView. Example: title "A<B" becomes "<b>A&lt;B</b> ", a type-1 segment
                // becomes a span of escaped text, and every other segment becomes a link span
                // followed by a span holding one space.
                if (post.spContentType == 1) {
                    // An anonymous TypeToken subclass keeps the generic List type so Gson can
                    // build BlueLinkModel items.
                    val type = object : TypeToken<List<BlueLinkModel>>() {}.type
                    val gson = Gson()
                    val list: List<BlueLinkModel> = gson.fromJson(post.postContent(), type)
                    val sb = StringBuilder()
                    val title = YWStringUtils.replaceLineBreaksWithSpace(post.postTitle)
                    // The title part is added only when the line-break replacement returns
                    // non-null. It is escaped so user text cannot add tags.
                    if (title != null) {
                        sb.append("<b>${TextUtils.htmlEncode(title)}</b> ")
                    }
                    for (model in list) {
                        // Type 1 is plain text, appended escaped, with null turned into an empty
                        // string. Every other type is treated as a link whose context is itself
                        // JSON.
                        if (model.type == 1) {
                            sb.append("<span>${TextUtils.htmlEncode(model.context ?: "")}</span>")
                            continue
                        }
                        // Parses the nested JSON string. The link URL and name default to empty
                        // strings when missing.
                        val blueLinkContexModel = gson.fromJson<BlueLinkContexModel>(
                            model.context,
                            BlueLinkContexModel::class.java
                        )
                        val linkUrl = TextUtils.htmlEncode(blueLinkContexModel.linkUrl ?: "")
                        val linkName = TextUtils.htmlEncode(blueLinkContexModel.linkName ?: "")
                        // The empty img tag is a placeholder; the image getter below turns each
                        // one into the link icon drawn before the link name.
                        sb.append("<span><a href=\"$linkUrl\"><img src=\"\">$linkName</a></span>")
                        sb.append("<span> </span>")
                    }
                    // The icon is 16dp, converted to pixels and truncated to an Int for the
                    // drawable bounds.
                    val linkIconSize =
                        YWResUtil.getDimension2(holder.sectionCommentView?.context,
                            R.dimen.common_dp_16).toInt()
                    // Every img tag gets the same post_link_icon at linkIconSize square; the
                    // source string s is ignored. No tag handler is passed, so only standard tags
                    // are handled.
                    val html = Html.fromHtml(sb.toString(), { s ->
                        createLinkDrawable(this, linkIconSize, s)
                    }, null)
                    holder.sectionCommentView?.setContentText(html)
                    val tv = holder.sectionCommentView?.contentTextView
                    // Without LinkMovementMethod the a-tag spans would be drawn but taps would not
                    // reach them.
                    tv?.movementMethod = LinkMovementMethod.getInstance()
                } else {

                    // Plain posts are parsed for emotion markers scaled to the content text size.
                    // The 1.0F and 3 arguments are passed to EmoUtils as they are.
                    val content = post.postContent()
                    val contentSize = holder.sectionCommentView!!.contentTextSize

                    val contentText = EmoUtils.parseEmotion(context, content, contentSize, 1.0F, 3)
                    val title = YWStringUtils.replaceLineBreaksWithSpace(post.postTitle)
                    // With a title, the text is the title, a space, then the content, and a bold
                    // span covers only the title characters. For example, title "Hi" and content
                    // "yo" give "Hi yo" with [0, 2) in bold. EXCLUSIVE_INCLUSIVE means text
                    // inserted at the span's end would also turn bold.
                    if (!TextUtils.isEmpty(title)) {
                        val titleString = title
                        val contentSpannable = SpannableStringBuilder()
                        contentSpannable.append(titleString).append(" $contentText")
                        val boldSpan = StyleSpan(Typeface.BOLD)
                        contentSpannable.setSpan(
                            boldSpan, 0, titleString!!.length,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        )
                        holder.sectionCommentView?.setContentText(contentSpannable)
                    } else {
                        holder.sectionCommentView?.setContentText(contentText)
                    }
                }

                // Same 12% alpha border color as the header divider, reapplied on every bind.
                holder.postDivider?.setBackgroundColor(
                    ResourcesCompat.getColor(
                        context.resources, R.color.neutral_border_transparent, null
                    ).adjustColorAlpha(0.12f)
                )
                // 设置图片区域
                if (post.images.isNullOrEmpty()) {
                    // No images hides the whole container; the three image views keep whatever
                    // state they had.
                    holder.imageContainer?.visibility = View.GONE
                } else {
                    holder.imageContainer?.visibility = View.VISIBLE

                    // All three thumbnails get the "post_pic" statistic even when some stay
                    // hidden.
                    StatisticsBinder.bindStatistical(holder.imageView0,
                        AppStaticButtonStat("post_pic",
                            buildPostJson(cbid, post.postId)))
                    StatisticsBinder.bindStatistical(holder.imageView1,
                        AppStaticButtonStat("post_pic",
                            buildPostJson(cbid, post.postId)))
                    StatisticsBinder.bindStatistical(holder.imageView2,
                        AppStaticButtonStat("post_pic",
                            buildPostJson(cbid, post.postId)))

                    // One image shows only the first view. Two show the first two. Three or more
                    // show three, and more than three adds a total label: 5 images show three
                    // thumbnails and "共5张". Each loads at 88dp square, center-cropped, with the
                    // review hint for the post's audit status in the top-right.
                    when (post.images!!.size) {
                        1 -> {
                            val imgSize = YWCommonUtil.dpToPx(
                                88.0f)
                            holder.imageView0?.visibility = View.VISIBLE
                            holder.imageView0?.loadImage(post.images!![0].imageUrl, imgSize, imgSize)
                            holder.imageView0?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                            holder.imageView0?.setTipsRT(CommentUtils.getReviewHint(post.auditStatus))
                            holder.imageView1?.visibility = View.GONE
                            holder.imageView2?.visibility = View.GONE
                            holder.moreImageText?.visibility = View.GONE
                        }

                        2 -> {
                            val imgSize = YWCommonUtil.dpToPx(88.0f)
                            holder.imageView0?.visibility = View.VISIBLE
                            holder.imageView1?.visibility = View.VISIBLE
                            holder.imageView2?.visibility = View.GONE
                            holder.moreImageText?.visibility = View.GONE
                            holder.imageView0?.loadImage(post.images!![0].imageUrl, imgSize, imgSize)
                            holder.imageView0?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                            holder.imageView0?.setTipsRT(CommentUtils.getReviewHint(post.auditStatus))
                            holder.imageView1?.loadImage(post.images!![1].imageUrl, imgSize, imgSize)
                            holder.imageView1?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                            holder.imageView1?.setTipsRT(CommentUtils.getReviewHint(post.auditStatus))
                        }

                        else -> {
                            val imgSize = YWCommonUtil.dpToPx(88.0f)
                            holder.imageView0?.visibility = View.VISIBLE
                            holder.imageView1?.visibility = View.VISIBLE
                            holder.imageView2?.visibility = View.VISIBLE
                            holder.imageView0?.loadImage(post.images!![0].imageUrl, imgSize, imgSize)
                            holder.imageView0?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                            holder.imageView0?.setTipsRT(CommentUtils.getReviewHint(post.auditStatus))
                            holder.imageView1?.loadImage(post.images!![1].imageUrl, imgSize, imgSize)
                            holder.imageView1?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                            holder.imageView1?.setTipsRT(CommentUtils.getReviewHint(post.auditStatus))
                            holder.imageView2?.loadImage(post.images!![2].imageUrl, imgSize, imgSize)
                            holder.imageView2?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                            holder.imageView2?.setTipsRT(CommentUtils.getReviewHint(post.auditStatus))
                            if (post.images!!.size > 3) {
                                holder.moreImageText?.visibility = View.VISIBLE
                                holder.moreImageText?.text = "共" + post.images!!.size + "张"
                            } else {
                                holder.moreImageText?.visibility = View.GONE
                            }
                        }
                    }
                    // Clears any load listener left from an earlier bind of this recycled view.
                    holder.imageView0?.setOnLoadListener(null)
                    // Each thumbnail builds its own preview list, so the display rect comes from
                    // the tapped view. The index passed to the preview (0, 1 or 2) selects which
                    // of at most three items opens first.
                    val pics0 = createImageItems(post.images!!, holder.imageView0)
                    holder.imageView0?.setOnClickListener {
                        ImagePreviewSaveActivity
                            .startPreviewActivity(
                                context as Activity, 0, 0, pics0
                            )
                        EventTrackAgent.onClick(it)
                    }
                    holder.imageView1?.setOnLoadListener(null)
                    val pics1 = createImageItems(post.images!!, holder.imageView1)
                    // Listeners are set on all three views even when only one or two are visible.
                    // Hidden views cannot be tapped.
                    holder.imageView1?.setOnClickListener {
                        ImagePreviewSaveActivity
                            .startPreviewActivity(
                                context as Activity, 0, 1, pics1
                            )
                        EventTrackAgent.onClick(it)
                    }
                    holder.imageView2?.setOnLoadListener(null)
                    val pics2 = createImageItems(post.images!!, holder.imageView2)
                    holder.imageView2?.setOnClickListener {
                        ImagePreviewSaveActivity
                            .startPreviewActivity(
                                context as Activity, 0, 2, pics2
                            )
                        EventTrackAgent.onClick(it)
                    }
                }
                // 设置UGC标签（作者、评官、书粉头衔）
                holder.ugcTagViewGroup?.setAuthor(user.author)
                // The comment-officer tag gets its own statistic through
                // collectCommentOfficerStat, bound separately from the tag group.
                holder.ugcTagViewGroup?.setCommentOfficer(user.bookReviewer)
                StatisticsBinder.bindStatistical(holder.ugcTagViewGroup?.ugcCommentOfficerTag) { set ->
                    collectCommentOfficerStat(set)
                }
                // Shows the fan title and level. UgcTagViewGroup decides how to show a null title.
                holder.ugcTagViewGroup?.setBookFans(user.title, user.titleLevel)

                // The essence badge is set both ways on every bind so a recycled view does not
                // keep the previous post's badge.
                if (post.essence) {
                    holder.essenceLayout?.visibility = View.VISIBLE
                } else {
                    holder.essenceLayout?.visibility = View.GONE
                }
            }
        }
        return view
    }

    /**
     * Holds one findViewById result per child of book_club_all_item, for header and post views
     * alike. Fields are nullable and used with ?. almost everywhere. The !! uses (praise views,
     * avatar views, content view) require those ids to exist in the layout.
     */
    class ViewHolder {

        var rootLayout: LinearLayout? = null

        // 头部、置顶帖容器、帖子区域
        var headerLayout: LinearLayout? = null
        /**
         * Keeps the inflated pinned-post items between binds. getView fills it only while it has
         * no children.
         */
        var topPostContainer: LinearLayout? = null
        var postLayout: LinearLayout? = null

        var postCountText: TextView? = null
        /**
         * The three sort buttons. Each pair is a layout that takes the highlight background and a
         * text whose label and color change per tab.
         */
        var hotLayout: LinearLayout? = null
        var hotText: TextView? = null
        var newReplyLayout: LinearLayout? = null
        var newReplyText: TextView? = null
        var newPostLayout: LinearLayout? = null
        var newPostText: TextView? = null

        // 帖子内容: 头像, 名字, 发表时间, IP, 正文
        var avatarView: UserCircleImageView? = null
        var userNameText: TextView? = null
        var publishTimeText: TextView? = null
        var ipAddressText: TextView? = null
        /**
         * Holds the post title and body. getView reads its contentTextSize and contentTextView and
         * sets its click and long-click handlers.
         */
        var sectionCommentView: CollapseExpandTextView? = null

        var praiseLayout: RelativeLayout? = null
        var replyLayout: RelativeLayout? = null
        var ugcTagViewGroup: UgcTagViewGroup? = null
        var praiseIcon: ImageView? = null
        var praiseText: TextView? = null
        var replyIcon: ImageView? = null
        var replyText: TextView? = null

        var headerDivider: View? = null

        var postDivider: View? = null

        var imageContainer: ConstraintLayout? = null
        /**
         * The three thumbnail slots. getView fills at most three images no matter how many the
         * post has.
         */
        var imageView0: LoadStateImageView? = null
        var imageView1: LoadStateImageView? = null
        var imageView2: LoadStateImageView? = null

        var roleEntranceView: RoleEntranceView? = null
        var essenceLayout: LinearLayout? = null
        /**
         * Shown only when a post has more than three images, with the total count.
         */
        var moreImageText: TextView? = null
        var avatarDressView: ImageView? = null
        var actionText: TextView? = null

    }

    /**
     * Builds at most three preview items, matching the three thumbnails: 5 images give 3 items.
     * Each item gets a fixed 93dp square size, not the image's real size, and the display rect of
     * the given view.
     */
    private fun createImageItems(images: List<BookClubTabListModel.Image>, view: View?): ArrayList<ImageItem> {
        val size = YWCommonUtil.dpToPx(93.0f)
        val list = ArrayList<ImageItem>()
        for (i in 0 until min(3, images.size)) {
            val image = images[i]
            val imageItem = ImageItem()
            imageItem.path = image.imageUrl
            imageItem.width = size
            imageItem.height = size
            // getDisplayRect is called with the tapped thumbnail for every item in the list, so
            // all items share that one rect.
            imageItem.displayRect = Utils.getDisplayRect(view)
            list.add(imageItem)
        }
        return list
    }

    /**
     * Builds {"bid": ..., "post_id": ...} for statistics. On JSONException it logs a warning and
     * returns whatever was put before the failure, down to "{}".
     */
    private fun buildPostJson(bid: String, postId: String): String {
        val json = JSONObject()
        try {
            json.put("bid", bid)
            json.put("post_id", postId)
        } catch (e: JSONException) {
            Logger.w("BookClubAllAdapter", "buildX5Json failed.")
        }
        return json.toString()
    }

    /**
     * Same as buildPostJson plus post_type, already passed as a string, so the JSON value is a
     * string like "1" rather than a number.
     */
    private fun buildTopPostJson(bid: String, postId: String, postType: String): String {
        val json = JSONObject()
        try {
            json.put("bid", bid)
            json.put("post_id", postId)
            json.put("post_type", postType)
        } catch (e: JSONException) {
            Logger.w("BookClubAllAdapter", "buildX5Json failed.")
        }
        return json.toString()
    }

    /**
     * Shows a pop-up over the content text with delete for the user's own posts and report for
     * anyone else's; share is always hidden. Statistics are bound to both actions whichever one is
     * visible.
     */
    private fun showPostMenu(
        user: BookClubTabListModel.User,
        sectionCommentView: CollapseExpandTextView,
        post: BookClubTabListModel.Post
    ) {

        // The true flag is passed as-is to PopupWindowWithArrow.
        val popupWindow = PopupWindowWithArrow(context, true)
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.popup_quick_menu_paragraph_comment, null, false)
        // Decides ownership from the post author's guid through ReplyUtil.
        val isSelf = ReplyUtil.isSelf(user.guid)
        val shareLayout = contentView.findViewById<LinearLayout>(R.id.ll_share)
        val reportLayout = contentView.findViewById<LinearLayout>(R.id.ll_report)
        val deleteLayout = contentView.findViewById<LinearLayout>(R.id.ll_delete)
        shareLayout.visibility = View.GONE
        if (isSelf) {
            deleteLayout.visibility = View.VISIBLE
            reportLayout.visibility = View.GONE
            // Closes the pop-up before opening the confirm dialog, so the two never show together.
            deleteLayout.setOnClickListener { view: View ->
                popupWindow.dismiss()
                // The positive button runs deletePost and both buttons record the dialog click.
                // Cancel only records the click.
                val deleteDialog = AlertDialog.Builder(context)
                    .setTitle("确认删除帖子")
                    .setMessage("删除后帖子将不再展示，无法找回")
                    .setPositiveButton(
                        "确认删除"
                    ) { dialog: DialogInterface?, which: Int ->
                        deletePost(post)
                        EventTrackAgent.trackDialogButtonClick(dialog, which)
                    }
                    .setNegativeButton(
                        "取消"
                    ) { dialog: DialogInterface, which: Int -> EventTrackAgent.trackDialogButtonClick(dialog, which) }.create()
                // Fixes the dialog height from the main_back_dialog_height dimension before
                // showing it.
                deleteDialog.setDialogHeight(
                    context.resources
                        .getDimensionPixelOffset(R.dimen.main_back_dialog_height)
                )
                deleteDialog.show()
                EventTrackAgent.onClick(view)
            }
        } else {
            deleteLayout.visibility = View.GONE
            reportLayout.visibility = View.VISIBLE
            // Report goes through MiscService.shareWithLogin with the book id, post id and the
            // code 191, then closes the pop-up.
            reportLayout.setOnClickListener { view: View ->
                MiscService.shareWithLogin(
                    context as Activity, cbid,
                    post.postId, 191
                )
                popupWindow.dismiss()
                EventTrackAgent.onClick(view)
            }
        }
        // Both handlers are null-safe on the DataSet and add the same x5 JSON built from cbid and
        // the post id.
        StatisticsBinder.bindStatistical(deleteLayout) { set: DataSet? ->
            set?.let {
                it.put("pdid", "bookfans_community")
                it.put("did", "post_delete")
                it.put("x2", "3")
                it.put("dt", "button")
                it.put("x5", buildPostJson(cbid, post.postId))
            }
        }
        StatisticsBinder.bindStatistical(reportLayout) { set: DataSet? ->
            set?.let {
                it.put("pdid", "bookfans_community")
                it.put("did", "post_report")
                it.put("x2", "3")
                it.put("dt", "button")
                it.put("x5", buildPostJson(cbid, post.postId))
            }
        }
        popupWindow.setContent(contentView)
        // With outside touches off, taps outside the pop-up are not delivered to views outside its
        // window.
        popupWindow.setOutsideTouchable(false)
        // Anchored to the content view with offsets 44 and 0 as passed to
        // PopupWindowWithArrow.show.
        popupWindow.show(sectionCommentView, 44, 0)
    }

    /**
     * Asks UgcService to delete the post with the type argument 1. On success it switches to the
     * UI thread through BookClubCircleActivity, so the context must be that activity. The post is
     * removed by equality, postDeleteListener runs, then postCount chooses between the cleared
     * callback and a refresh, and a success toast is shown. On failure the list stays as it is.
     */
    private fun deletePost(post: BookClubTabListModel.Post) {
        UgcService.deletePost(cbid, post.postId, 1, object : PostDeleteListener {
            override fun onSuccess() {
                (context as BookClubCircleActivity).runOnUiThread {
                    // ArrayList.remove(Object) removes the first element equal to the post.
                    posts.remove(post)
                    postDeleteListener?.onPostDeleted()
                    // postCount is not changed here, so this check sees whatever the owner set,
                    // for example through setPostCount inside onPostDeleted. When it is 0 the list
                    // is not refreshed here; the cleared listener gets control instead.
                    if (postCount == 0) {
                        postClearedListener?.onAllPostsCleared()
                    } else {
                        notifyDataSetChanged()
                    }
                    ReaderToast.makeTextWithMessage(context, "删除成功", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailed(errorCode: Int, errorMsg: String) {

            }
        })
    }

    /**
     * Toggles the like at once, before any server reply, by changing the post object in posts, so
     * later binds keep the new state. Offline, it shows a toast and changes nothing. Example: a
     * liked post with 1 like goes to 0 and shows the like label; an unliked post with 9 goes to
     * 10, formatted.
     */
    private fun onPraiseClicked(
        praiseText: TextView,
        praiseIcon: ImageView,
        praiseLayout: RelativeLayout,
        post: BookClubTabListModel.Post
    ) {
        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(context, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        if (post.support) {
            post.support = false
            post.likeCount -= 1
            val count = post.likeCount
            // Exactly 0 shows the label in the default typeface. Any other value, negative
            // included, shows the formatted count in the number typeface.
            if (count == 0) {
                praiseText.text = "点赞"
                praiseText.typeface = null
            } else {
                praiseText.text = StringFormatUtil.formatCount(count)
                praiseText.typeface = Utility.getTypeface("100",true)
            }
            updatePraiseStyle(false, praiseText, praiseIcon)
            // 4 is reported for removing a like; no pop-up animation plays.
            praiseClickListener?.onPraiseClicked(post.postId, 4)
        } else {
            post.support = true
            post.likeCount += 1
            praiseText.text = StringFormatUtil.formatCount(post.likeCount)
            praiseText.typeface = Utility.getTypeface("100",true)
            updatePraiseStyle(true, praiseText, praiseIcon)
            // 3 is reported for adding a like, and only this path shows AgreePopupWindow over the
            // like text, which needs an Activity context.
            praiseClickListener?.onPraiseClicked(post.postId, 3)
            AgreePopupWindow.show(context as Activity, praiseText, praiseLayout)
        }
    }

    /**
     * Sets the icon as the view's background, not its image. If the drawable cannot be loaded, the
     * old background stays while the text color still changes. Liked text uses the negative
     * content color at full alpha; unliked text uses neutral medium at 48%.
     */
    private fun updatePraiseStyle(isSupport: Boolean, praiseText: TextView, praiseIcon: ImageView) {
        if (isSupport) {
            val drawable = R.drawable.ugc_praise_self.getDrawableFromRes(context)
            if (drawable != null) {
                praiseIcon.background = drawable
            }
            praiseText.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.negative_content, null
                )
            )
        } else {
            val drawable = R.drawable.ugc_praise_icon.getDrawableFromRes(context)
            if (drawable != null) {
                praiseIcon.background = drawable
            }
            praiseText.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.neutral_content_medium, null
                ).adjustColorAlpha(0.48f)
            )
        }
    }

    companion object {
        /**
         * getItemViewType returns these values. Only position 0 is TYPE_TOP.
         */
        private const val TYPE_TOP = 0
        private const val TYPE_POST = 1

        /**
         * Values stored in and read from the per-tab sort configs and passed to onSortSelected.
         * EARLIEST equals the field's initial -1.
         */
        private const val SORT_TYPE_HOT = 5
        private const val SORT_TYPE_TIME = 2
        private const val SORT_TYPE_NEW = 1
        private const val SORT_TYPE_EARLIEST = -1

        /**
         * The header inflates a different layout for each value. Any postType other than these two
         * uses the generic top layout.
         */
        private const val POST_TYPE_NOTICE = 1
        private const val POST_TYPE_ACTIVITY = 0

        /**
         * Compared by string equality with tabId. Any other id is handled as the fan tab.
         */
        private const val TAB_ID_ALL = "0"
        private const val TAB_ID_ESSENCE = "1"
        private const val TAB_ID_COMMENT = "2"

        /**
         * Receives the adapter explicitly because the companion has no instance. It reads only the
         * adapter's private context. Every image source maps to the same link icon with square
         * bounds, and the result is null if the drawable cannot be loaded.
         */
        private fun createLinkDrawable(
            adapter: BookClubAllAdapter,
            linkIconSize: Int,
            s: String?
        ): Drawable? {
            val res: Resources = adapter.context.resources
            val linkDrawable = ResourcesCompat.getDrawable(res, R.drawable.post_link_icon, null)
            linkDrawable?.setBounds(0, 0, linkIconSize, linkIconSize)
            return linkDrawable
        }

        /**
         * Fills the statistic for the comment-officer tag with the same pdid, dt and x2 values the
         * menu statistics use, but with no x5 post JSON.
         */
        private fun collectCommentOfficerStat(set: DataSet) {
            set.put(
                "pdid",
                "bookfans_community"
            )
            set.put("dt", "button")
            set.put("did", "evaluator")
            set.put(
                "x2",
                "3"
            )
        }
    }

    /**
     * praiseType is 3 when a like is added and 4 when it is removed, as sent by onPraiseClicked.
     */
    interface OnPraiseClickListener {
        fun onPraiseClicked(postId: String, praiseType: Int)
    }

    /**
     * Called on the UI thread after a successful delete and after the post has left the list,
     * before the postCount check.
     */
    interface OnPostDeleteListener {
        fun onPostDeleted()
    }

    /**
     * Receives the sort type already saved to config. The receiver is expected to reload data,
     * since the adapter only repaints on its next bind.
     */
    interface OnSortClickListener {
        fun onSortSelected(sortType: Int)
    }

    /**
     * Called instead of a refresh when postCount is 0 after a delete.
     */
    interface OnPostClearedListener {
        fun onAllPostsCleared()
    }
}
