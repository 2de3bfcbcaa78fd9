/*
 * Binds a list whose row 0 is an author header and whose later rows each show one book-club
 * activity of that author: a post, a reply, or a like. getView inflates a single layout for every
 * row and switches sections by visibility. For activity rows it dispatches on opType to
 * bindPostItem, bindReplyItem or bindPraiseItem, which fill avatars, names, times, text, tags,
 * counts and thumbnails. The adapter holds the state it renders: the author, page URL, post count
 * and sort order set from outside, and postList, which appendPosts grows. Follow, like and sort
 * taps update local models and views and report through optional listener interfaces; follow and
 * like taps made while logged out start login and replay the action after a login result of 1.
 */
package com.xx.reader.ugc.bookclub.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.Spannable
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
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.LoadStateImageView
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.popup.AgreePopupWindow
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.api.bean.BlueLinkContexModel
import com.xx.reader.api.bean.BlueLinkModel
import com.xx.reader.api.bean.BookClubTabAuthorListModel
import com.xx.reader.api.bean.BookClubTabAuthorListModel.Author
import com.xx.reader.api.bean.BookClubTabAuthorListModel.AuthorDynamic
import com.xx.reader.api.bean.BookClubTabAuthorListModel.Dynamic
import com.xx.reader.api.bean.BookClubTabAuthorListModel.Image
import com.xx.reader.api.bean.BookClubTabAuthorListModel.Source
import com.qq.reader.view.CollapseExpandTextView
import com.xx.reader.config.XXUserConfig
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.UgcTagViewGroup
import com.ixlefen.baseutil.JsonUtilKt
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.component.imageloader.YWImageLoader

import org.json.JSONException
import org.json.JSONObject

/**
 * Adapter positions are shifted by one against postList because of the leading header row. The
 * context is cast to Activity for navigation taps and to ReaderBaseActivity when login is needed,
 * so those taps only work when it is such an activity. cbid goes into every post-detail call and
 * into the statistics JSON.
 */
class BookClubAuthorAdapter(private val context: Context, private val cbid: String) : BaseAdapter() {

    /**
     * Builds or reuses a row, then shows either the header section or the activity section. Both
     * sections live in the same inflated layout and are switched only by visibility, so each bind
     * has to set every view it depends on.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        // A new row looks up all child views once and stores the holder in the view's tag; a
        // recycled convertView is expected to carry that holder, which the cast in the else branch
        // relies on.
        val view = if (convertView == null) {
            val inflatedView = LayoutInflater.from(context).inflate(R.layout.book_club_author_item, parent, false)
            viewHolder = ViewHolder().apply {
                authorHeader = inflatedView.findViewById(R.id.ll_author_header)
                bookClubPost = inflatedView.findViewById(R.id.ll_book_club_post)
                avatarAuthor = inflatedView.findViewById(R.id.iv_author)
                nameAuthor = inflatedView.findViewById(R.id.tv_author_name)
                followLayout = inflatedView.findViewById(R.id.rl_follow_author)
                tvAuthorPage = inflatedView.findViewById(R.id.tv_author_page)
                tvPostCount = inflatedView.findViewById(R.id.tv_post_count)
                postSortEarlyLayout = inflatedView.findViewById(R.id.ll_post_early)
                tvPostEarly = inflatedView.findViewById(R.id.tv_post_early)
                postSortNewLayout = inflatedView.findViewById(R.id.ll_post_new)
                tvPostNew = inflatedView.findViewById(R.id.tv_post_new)
                authorPraiseContainer = inflatedView.findViewById(R.id.ll_author_praise_container)
                tvAuthorPraise = inflatedView.findViewById(R.id.tv_author_praise)
                tvAuthorPraiseName = inflatedView.findViewById(R.id.tv_author_praise_name)
                tvPraise = inflatedView.findViewById(R.id.tv_praise)
                avatarPraiseUser = inflatedView.findViewById(R.id.iv_user_praise)
                avatarDressPraise = inflatedView.findViewById(R.id.iv_user_praise_dress)
                nameUserPraise = inflatedView.findViewById(R.id.tv_user_name_praise)
                praiseBookFansTags = inflatedView.findViewById(R.id.ugc_tag_view_group_praise)
                tvTimePraise = inflatedView.findViewById(R.id.tv_publish_time_praise)
                tvAddressPraise = inflatedView.findViewById(R.id.tv_ip_address_praise)
                cbContentPraise = inflatedView.findViewById(R.id.tv_section_comment_praise)
                praiseDivider = inflatedView.findViewById(R.id.author_post_divider_praise)
                authorLayout = inflatedView.findViewById(R.id.rl_author)
                authorPostContainer = inflatedView.findViewById(R.id.ll_author_post_container)
                avatarUserPost = inflatedView.findViewById(R.id.iv_user_post)
                avatarDressPost = inflatedView.findViewById(R.id.iv_user_post_dress)
                nameUserPost = inflatedView.findViewById(R.id.tv_user_name_post)
                postBookFansTags = inflatedView.findViewById(R.id.ugc_tag_view_group_post)
                tvTimePost = inflatedView.findViewById(R.id.tv_publish_time_post)
                tvAddressPost = inflatedView.findViewById(R.id.tv_ip_address_post)
                cbContentPost = inflatedView.findViewById(R.id.tv_section_comment_post)
                postDivider = inflatedView.findViewById(R.id.author_post_divider_post)
                authorReplyContainer = inflatedView.findViewById(R.id.ll_author_reply_container)
                avatarBookClubUser = inflatedView.findViewById(R.id.iv_user_reply_user)
                nameBookClubUser = inflatedView.findViewById(R.id.tv_user_reply_user)
                cbContentBookClubUser = inflatedView.findViewById(R.id.tv_section_comment_user_reply_user)
                avatarReplyUser = inflatedView.findViewById(R.id.iv_user_reply)
                avatarDressReply = inflatedView.findViewById(R.id.iv_user_reply_dress)
                nameReplyUser = inflatedView.findViewById(R.id.tv_user_name_reply)
                replyBookFansTags = inflatedView.findViewById(R.id.ugc_tag_view_group_reply)
                tvTimeReply = inflatedView.findViewById(R.id.tv_publish_time_reply)
                tvAddressReply = inflatedView.findViewById(R.id.tv_ip_address_reply)
                cbContentReply = inflatedView.findViewById(R.id.tv_section_comment_reply)
                replyDivider = inflatedView.findViewById(R.id.author_post_divider_reply)
                replyPostHolder = inflatedView.findViewById(R.id.rl_reply_post)
                praisePostHolder = inflatedView.findViewById(R.id.rl_praise_post)
                replyReplyHolder = inflatedView.findViewById(R.id.rl_reply_reply)
                praiseReplyHolder = inflatedView.findViewById(R.id.rl_praise_reply)
                replyPraiseHolder = inflatedView.findViewById(R.id.rl_reply_praise)
                praisePraiseHolder = inflatedView.findViewById(R.id.rl_praise_praise)
                replyNumPost = inflatedView.findViewById(R.id.reply_btn_post)
                praiseNumPost = inflatedView.findViewById(R.id.praise_btn_post)
                praiseIconPost = inflatedView.findViewById(R.id.praise_iv_post)
                replyNumReply = inflatedView.findViewById(R.id.reply_btn_reply)
                praiseNumReply = inflatedView.findViewById(R.id.praise_btn_reply)
                praiseIconReply = inflatedView.findViewById(R.id.praise_iv_reply)
                replyNumPraise = inflatedView.findViewById(R.id.reply_btn_praise)
                praiseNumPraise = inflatedView.findViewById(R.id.praise_btn_praise)
                praiseIconPraise = inflatedView.findViewById(R.id.praise_iv_praise)
                userReplyUserLayout = inflatedView.findViewById(R.id.ll_user_reply_user)
                essenceLayout = inflatedView.findViewById(R.id.ll_essence_post)
                containerImagesHolder = inflatedView.findViewById(R.id.book_image_container)
                ivImage0Holder = inflatedView.findViewById(R.id.book_club_image0)
                ivImage1Holder = inflatedView.findViewById(R.id.book_club_image1)
                ivImage2Holder = inflatedView.findViewById(R.id.book_club_image2)
                bookClubMoreImagesHolder = inflatedView.findViewById(R.id.book_club_more_image)
                authorPostContainerImagesHolder = inflatedView.findViewById(R.id.cl_author_post_post_book_image_container)
                ivAuthorPostImage0Holder = inflatedView.findViewById(R.id.iv_author_post_book_club_image0)
                ivAuthorPostImage1Holder = inflatedView.findViewById(R.id.iv_author_post_book_club_image1)
                ivAuthorPostImage2Holder = inflatedView.findViewById(R.id.iv_author_post_book_club_image2)
                authorPostMoreImagesHolder = inflatedView.findViewById(R.id.tv_author_post_book_club_more_image)
                inflatedView.tag = this
            }
            inflatedView
        } else {
            viewHolder = convertView.tag as ViewHolder
            convertView
        }
        val type = getItemViewType(position)
        if (type == 0) {
            viewHolder.authorHeader?.visibility = View.VISIBLE
            viewHolder.bookClubPost?.visibility = View.GONE
            // The author block is filled only when currentAuthor is set; the post count and sort
            // tabs further down are bound either way.
            currentAuthor?.let { author ->
                viewHolder.avatarAuthor?.setBorderWidth(0)
                Glide.with(context)
                        .load(author.authorAvatar)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.skin_user_center_default_user_icon)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .circleCrop()
                        )
                        .into(viewHolder.avatarAuthor!!)
                // Names longer than 14 characters are cut to their first 14 and suffixed with
                // three dots, so a 20-character name shows as 14 characters plus "..."; a null or
                // empty name shows the fixed label 用户名.
                if (author.authorName?.isNotEmpty() == true) {
                    if (author.authorName!!.length > 14) {
                        viewHolder.nameAuthor?.text = author.authorName!!.substring(0, 14) + "..."
                    } else {
                        viewHolder.nameAuthor?.text = author.authorName
                    }
                } else {
                    viewHolder.nameAuthor?.text = "用户名"
                }
                // Registers the follow button with the statistics binder under writer_follow,
                // carrying the JSON that AppStaticUtils.buildBidJson builds from cbid.
                StatisticsBinder.bindStat(viewHolder.followLayout, AppStaticButtonStat("writer_follow", AppStaticUtils.buildBidJson(cbid)))
                // The card background follows NightModeUtil.isDarkMode() at bind time, so a mode
                // switch shows only after the row is bound again.
                if (NightModeUtil.isDarkMode()) {
                    viewHolder.authorLayout?.setBackgroundResource(R.drawable.bg_book_club_author_night)
                } else {
                    viewHolder.authorLayout?.setBackgroundResource(R.drawable.bg_book_club_author_light)
                }
                // Opens pageUrl through URLCenter: the value last passed to setPageUrl, or an
                // empty string until then. The page label further down opens the same URL.
                viewHolder.authorLayout?.setOnClickListener {
                    URLCenter.excuteURL(context as Activity, pageUrl, null)
                    EventTrackAgent.onClick(it)
                }
                StatisticsBinder.bindStat(viewHolder.authorLayout, AppStaticButtonStat("writer_page", AppStaticUtils.buildBidJson(cbid)))
                // When the author flag is set, or the author is already followed, the page label
                // is shown and the follow button hidden. Only the remaining case shows the follow
                // button and attaches its tap handler.
                if (author.author) {
                    viewHolder.tvAuthorPage?.visibility = View.VISIBLE
                    viewHolder.followLayout?.visibility = View.GONE
                } else if (author.hasFollowed) {
                    viewHolder.tvAuthorPage?.visibility = View.VISIBLE
                    viewHolder.followLayout?.visibility = View.GONE
                } else {
                    viewHolder.tvAuthorPage?.visibility = View.GONE
                    viewHolder.followLayout?.visibility = View.VISIBLE
                    // Logged in, a tap reports uguid with op type "1" to followAuthorListener and
                    // at once swaps to the page label without waiting for any result. Logged out,
                    // it starts login and queues a task that repeats the same steps.
                    viewHolder.followLayout?.setOnClickListener {
                        if (LoginManager.isLogin()) {
                            // currentAuthor is read at tap time; if it or its uguid is null,
                            // nothing is reported and the follow button stays visible.
                            currentAuthor?.uguid?.let { uguid ->
                                followAuthorListener?.onFollowAuthor(uguid, "1")
                                viewHolder.tvAuthorPage?.visibility = View.VISIBLE
                                viewHolder.followLayout?.visibility = View.GONE
                            }
                        } else {
                            val readerBaseActivity = context as ReaderBaseActivity
                            readerBaseActivity.startLogin()
                            // Only a login result of 1 continues. The follow is then posted to the
                            // main looper 50 ms later and reads currentAuthor again at that
                            // moment, not the author seen at bind time.
                            readerBaseActivity.setLoginNextTask { loginState ->
                                if (loginState == 1) {
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        currentAuthor?.uguid?.let { uguid ->
                                            followAuthorListener?.onFollowAuthor(uguid, "1")
                                            viewHolder.tvAuthorPage?.visibility = View.VISIBLE
                                            viewHolder.followLayout?.visibility = View.GONE
                                        }
                                    }, 50)
                                }
                            }
                        }
                        EventTrackAgent.onClick(it)
                    }
                }
                viewHolder.tvAuthorPage?.setOnClickListener {
                    URLCenter.excuteURL(context as Activity, pageUrl, null)
                    EventTrackAgent.onClick(it)
                }
            }
            // Shows the count set through setPostCount, which is not derived from postList.size,
            // so the two can differ.
            viewHolder.tvPostCount?.text = postCount.toString()
            // A sortType of -1 highlights the earliest-first tab. Any other value, such as 1,
            // highlights the newest-first tab. The selected tab gets the sort background and
            // full-strength text; the other tab gets no background and text at 48% alpha.
            if (sortType == -1) {
                viewHolder.postSortEarlyLayout?.background = AppCompatResources.getDrawable(context, R.drawable.bg_book_club_sort_by_time)
                viewHolder.tvPostEarly?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content, null))
                viewHolder.postSortNewLayout?.background = null
                viewHolder.tvPostNew?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
            } else {
                viewHolder.postSortEarlyLayout?.background = null
                viewHolder.tvPostEarly?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
                viewHolder.postSortNewLayout?.background = AppCompatResources.getDrawable(context, R.drawable.bg_book_club_sort_by_time)
                viewHolder.tvPostNew?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content, null))
            }
            // With a network connection, the choice is stored in sortType, persisted to
            // XXUserConfig and passed to sortClickListener. Without one, a toast is shown and
            // nothing changes. The tab highlight is not redrawn here; it follows sortType on the
            // next bind.
            viewHolder.postSortEarlyLayout?.setOnClickListener {
                if (NetWorkUtil.isNetworkConnected(context)) {
                    sortType = -1
                    XXUserConfig.setBookClubAuthorSortType(sortType)
                    sortClickListener?.onSortClick(sortType)
                } else {
                    ReaderToast.makeText(context, "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                }
                EventTrackAgent.onClick(it)
            }
            // Same flow as the earliest tab, with sortType 1.
            viewHolder.postSortNewLayout?.setOnClickListener {
                if (NetWorkUtil.isNetworkConnected(context)) {
                    sortType = 1
                    XXUserConfig.setBookClubAuthorSortType(sortType)
                    sortClickListener?.onSortClick(sortType)
                } else {
                    ReaderToast.makeText(context, "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                }
                EventTrackAgent.onClick(it)
            }
        } else {
            viewHolder.authorHeader?.visibility = View.GONE
            viewHolder.bookClubPost?.visibility = View.VISIBLE
            // getItem maps position p to postList[p - 1], so position 1 gives the first dynamic.
            val dynamic = getItem(position)
            // opType 1 binds an author post, 2 an author reply and 3 an author like. Any other
            // value hides all three sections and leaves the activity row empty.
            when (dynamic.opType) {
                1 -> bindPostItem(viewHolder, dynamic)
                2 -> bindReplyItem(viewHolder, dynamic)
                3 -> bindPraiseItem(viewHolder, dynamic)
                else -> {
                    viewHolder.authorPraiseContainer?.visibility = View.GONE
                    viewHolder.authorReplyContainer?.visibility = View.GONE
                    viewHolder.authorPostContainer?.visibility = View.GONE
                }
            }
        }
        return view
    }

    /**
     * Fills the like section: the author's name above the liked post, comment or reply (source)
     * with its user, text, tags, counts and images. When source is null, only the section
     * visibilities and the author name are set.
     */
    private fun bindPraiseItem(viewHolder: ViewHolder, dynamic: Dynamic) {
        viewHolder.authorPraiseContainer?.visibility = View.VISIBLE
        viewHolder.authorReplyContainer?.visibility = View.GONE
        viewHolder.authorPostContainer?.visibility = View.GONE
        viewHolder.tvAuthorPraiseName?.text = currentAuthor?.authorName
        // currentAuthor.authorHomeUrl is read at tap time; when it is empty, the tap is only
        // tracked and nothing opens.
        viewHolder.tvAuthorPraiseName?.setOnClickListener {
            if (!TextUtils.isEmpty(currentAuthor?.authorHomeUrl)) {
                URLCenter.excuteURL(context as Activity, currentAuthor?.authorHomeUrl)
            }
            EventTrackAgent.onClick(it)
        }
        viewHolder.avatarPraiseUser?.setBorderWidth(0)
        // Both labels are tinted neutral_content_medium at 48% alpha, the muted color this adapter
        // also uses for user names and for unselected states.
        viewHolder.tvAuthorPraise?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
        viewHolder.tvPraise?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
        dynamic.source?.let { source ->
            viewHolder.authorPraiseContainer?.setOnClickListener {
                UgcService.openPostDetail(context, cbid, source.postId, null)
                EventTrackAgent.onClick(it)
            }
            viewHolder.cbContentPraise?.setOnContentTextClickListener {
                UgcService.openPostDetail(context, cbid, source.postId, null)
                EventTrackAgent.onClick(it)
            }
            // A positive commentCount shows as its raw number; zero or less shows the label 回复
            // instead.
            viewHolder.replyNumPraise?.text = if (source.commentCount > 0) "${source.commentCount}" else "回复"
            // 点赞
            if (source.likeCount <= 0) {
                viewHolder.praiseNumPraise?.text = "点赞"
            } else {
                // Positive like counts go through StringFormatUtil.formatCount; zero or less shows
                // the label 点赞.
                viewHolder.praiseNumPraise?.text = StringFormatUtil.formatCount(source.likeCount)
            }
            // support is the current user's like state; updatePraiseState chooses the filled or
            // outline icon and the text color from it.
            val praise = source.support
            updatePraiseState(praise, viewHolder.praiseNumPraise!!, viewHolder.praiseIconPraise!!)
            // Logged in, the tap toggles at once; logged out, it starts login and toggles 50 ms
            // after a login result of 1. toggleSourceSupport changes this same source object in
            // place, so a later bind of this dynamic reads the updated support and likeCount.
            viewHolder.praisePraiseHolder?.setOnClickListener(object : INoDoubleOnClickListener() {
                override fun onNoDoubleClick(v: View) {
                    if (LoginManager.isLogin()) {
                        toggleSourceSupport(viewHolder.praiseNumPraise!!, viewHolder.praiseIconPraise!!, viewHolder.praisePraiseHolder!!, source)
                    } else {
                        val readerBaseActivity = context as ReaderBaseActivity
                        readerBaseActivity.startLogin()
                        readerBaseActivity.setLoginNextTask {
                            if (it == 1) {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    toggleSourceSupport(viewHolder.praiseNumPraise!!, viewHolder.praiseIconPraise!!, viewHolder.praisePraiseHolder!!, source)
                                }, 50)
                            }
                        }
                    }
                }
            })

            // With a user, the avatar is loaded circle-cropped through Glide, and both avatar and
            // name open userQurl when it is non-empty.
            val user = source.user
            if (user != null) {
                Glide.with(context)
                        .load(user.avatar)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.skin_user_center_default_user_icon)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .circleCrop()
                        )
                        .into(viewHolder.avatarPraiseUser!!)
                viewHolder.avatarPraiseUser?.setOnClickListener {
                    if (!user.userQurl.isNullOrEmpty()) {
                        URLCenter.excuteURL(context as Activity, user.userQurl)
                    }
                    EventTrackAgent.onClick(it)
                }
                // YWImageLoader loads the avatar decoration from avatarDressUrl into its own image
                // view layered with the avatar.
                YWImageLoader.loadImage(viewHolder.avatarDressPraise, user.avatarDressUrl)
                // Same 14-character rule as the header: longer names become their first 14
                // characters plus "...", and empty ones become 用户名.
                if (user.name.isNullOrEmpty()) {
                    viewHolder.nameUserPraise?.text = "用户名"
                } else if (user.name!!.length > 14) {
                    viewHolder.nameUserPraise?.text = user.name!!.substring(0, 14) + "..."
                } else {
                    viewHolder.nameUserPraise?.text = user.name
                }
                viewHolder.nameUserPraise?.setOnClickListener {
                    if (!user.userQurl.isNullOrEmpty()) {
                        URLCenter.excuteURL(context as Activity, user.userQurl)
                    }
                    EventTrackAgent.onClick(it)
                }
            } else {
                // Without a user, the pending Glide request is cleared before the placeholder is
                // set, so an earlier load on this recycled row cannot replace the placeholder; the
                // listeners and the decoration image are also cleared.
                Glide.with(context).clear(viewHolder.avatarPraiseUser!!)
                viewHolder.avatarPraiseUser?.setImageResource(R.drawable.skin_user_center_default_user_icon)
                viewHolder.avatarPraiseUser?.setOnClickListener(null)
                viewHolder.avatarDressPraise?.setImageDrawable(null)
                viewHolder.nameUserPraise?.text = "用户名"
                viewHolder.nameUserPraise?.setOnClickListener(null)
            }
            viewHolder.nameUserPraise?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
            // ipInfo is shown as given, with no formatting or null fallback.
            viewHolder.tvAddressPraise?.text = source.ipInfo
            // A createTime of zero or less shows the fixed label 发表时间 and logs an error; otherwise
            // StringFormatUtil.formatTime formats the value.
            if (source.createTime <= 0) {
                viewHolder.tvTimePraise?.text = "发表时间"
                Logger.e("BookClubAuthorAdapter", "setPublishTime createTime < 0", true)
            } else {
                viewHolder.tvTimePraise?.text = StringFormatUtil.formatTime(source.createTime)
            }
            // spContentType 1 marks postContent as a JSON array of BlueLinkModel. The title goes
            // first in bold. Each type-1 item is appended as escaped text. Every other item's
            // context is parsed again as BlueLinkContexModel and written as an anchor whose empty
            // img tag is later drawn as the link icon.
            if (source.spContentType == 1) {
                val gson = Gson()
                val str = StringBuilder()
                source.postTitle?.let {
                    str.append("<b>${htmlText(it)}</b> ")
                }

                // A parse error is logged and ends the loop, so the markup keeps the title and any
                // items added before the failure. A null list from Gson adds nothing, because of
                // orEmpty.
                try {
                    val itemlist: List<BlueLinkModel>? = gson.fromJson(source.postContent, object : TypeToken<List<BlueLinkModel>>() {}.type)
                    for (item in itemlist.orEmpty()) {
                        if (item.type == 1) {
                            str.append("<span>${htmlText(item.context)}</span>")
                        } else {
                            // A null model adds nothing. The URL and name are HTML-escaped by
                            // htmlText before they go into the anchor.
                            val model: BlueLinkContexModel? = gson.fromJson(item.context, BlueLinkContexModel::class.java)
                            if (model != null) {
                                str.append("<span><a href=\"${htmlText(model.linkUrl)}\"><img src=\"\">${htmlText(model.linkName)}</a></span>")
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.i("BookClubAuthorAdapter", "error：${e.message}")
                }
                //点击可跳转
                val html = Html.fromHtml(str.toString(), { loadLinkIconForContent(it) }, null)
                viewHolder.cbContentPraise?.setContentText(html)
                // LinkMovementMethod makes the anchor spans respond to taps inside the inner
                // content view.
                viewHolder.cbContentPraise?.contentTextView?.movementMethod = LinkMovementMethod.getInstance()
            } else {
                // Any other content type is treated as plain text, run through
                // EmoUtils.parseEmotion with the content view's text size, and given a bolded
                // title in front when one is present.
                val content = source.postContent
                val contentStr = EmoUtils.parseEmotion(context, content, viewHolder.cbContentPraise!!.contentTextSize, 1f,
                        3)
                val title = source.postTitle
                val combinedString: CharSequence
                // TextUtils.isEmpty treats null and "" alike here, so an empty title adds neither
                // the title nor the separating space.
                if (!TextUtils.isEmpty(title)) {
                    val span = SpannableStringBuilder()
                    span.append(title).append(" ").append(contentStr)
                    // The bold span covers only the title: the title "Hi" spans indices 0 to 2,
                    // and the separating space and the content stay regular.
                    span.setSpan(StyleSpan(Typeface.BOLD), 0, title!!.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    combinedString = span
                    viewHolder.cbContentPraise?.setContentText(combinedString)
                } else {
                    combinedString = contentStr
                    viewHolder.cbContentPraise?.setContentText(combinedString)
                }
            }

            // This row passes false to setAuthor, while post and reply rows pass true. The
            // commenter-officer tag follows user.bookReviewer and is false when there is no user.
            viewHolder.praiseBookFansTags?.apply {
                setAuthor(false)
                setCommentOfficer(user?.bookReviewer ?: false)
            }
            // The commenter-officer tag's statistics are filled by fillEvaluatorStat, defined at
            // the bottom of this file.
            StatisticsBinder.bindStatistical(viewHolder.praiseBookFansTags?.ugcCommentOfficerTag) { fillEvaluatorStat(it) }
            // Fan title and level come from the source user and are null without one.
            viewHolder.praiseBookFansTags?.setBookFans(user?.title, user?.titleLevel)
            // Dividers use neutral_border_transparent at 12% alpha, the same as in post and reply
            // rows.
            viewHolder.praiseDivider?.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.neutral_border_transparent, null).adjustColorAlpha(0.12f))
            // 帖子图片
            bindPraiseImages(viewHolder, source.images, source.postId)
        }
    }

    /**
     * Image getter for Html.fromHtml. The source argument is ignored and every img gets
     * post_link_icon, sized to its intrinsic bounds, because a drawable whose bounds are left
     * empty draws at zero size.
     */
    private fun loadLinkIconForContent(source: String): Drawable? {
        val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.post_link_icon, null)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }

    /**
     * Fills the post section for a post the author published: essence badge, counts and like
     * button, poster, time, title with content, tags and up to three thumbnails. Unlike the like
     * section, the content here is always rendered as plain text with emoticons; spContentType is
     * not checked.
     */
    private fun bindPostItem(viewHolder: ViewHolder, dynamic: Dynamic) {
        viewHolder.authorPraiseContainer?.visibility = View.GONE
        viewHolder.authorReplyContainer?.visibility = View.GONE
        viewHolder.authorPostContainer?.visibility = View.VISIBLE
        viewHolder.avatarUserPost?.setBorderWidth(0)
        dynamic.source?.let { source ->
            if (source.essence) {
                viewHolder.essenceLayout?.visibility = View.VISIBLE
            } else {
                viewHolder.essenceLayout?.visibility = View.GONE
            }
            // The container and the collapsible text both open post detail for source.postId with
            // no comment id; only the container tap is tracked.
            viewHolder.authorPostContainer?.setOnClickListener {
                UgcService.openPostDetail(context, cbid, source.postId, null)
                EventTrackAgent.onClick(it)
            }
            viewHolder.cbContentPost?.setOnContentTextClickListener(object : INoDoubleOnClickListener() {
                override fun onNoDoubleClick(v: View?) {
                    UgcService.openPostDetail(context, cbid, source.postId, null)
                }
            })
            // Reply and like counts follow the same rules as the like section: raw commentCount or
            // 回复, and formatted likeCount or 点赞.
            viewHolder.replyNumPost?.text = if (source.commentCount > 0) "${source.commentCount}" else "回复"
            // 点赞
            if (source.likeCount <= 0) {
                viewHolder.praiseNumPost?.text = "点赞"
            } else {
                viewHolder.praiseNumPost?.text = StringFormatUtil.formatCount(source.likeCount)
            }
            val praise = source.support
            updatePraiseState(praise, viewHolder.praiseNumPost!!, viewHolder.praiseIconPost!!)
            // Same login-gated toggle as the like section, applied to the post views and the same
            // source object.
            viewHolder.praisePostHolder?.setOnClickListener(object : INoDoubleOnClickListener() {
                override fun onNoDoubleClick(v: View) {
                    if (LoginManager.isLogin()) {
                        toggleSourceSupport(viewHolder.praiseNumPost!!, viewHolder.praiseIconPost!!, viewHolder.praisePostHolder!!, source)
                    } else {
                        val readerBaseActivity = context as ReaderBaseActivity
                        readerBaseActivity.startLogin()
                        readerBaseActivity.setLoginNextTask {
                            if (it == 1) {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    toggleSourceSupport(viewHolder.praiseNumPost!!, viewHolder.praiseIconPost!!, viewHolder.praisePostHolder!!, source)
                                }, 50)
                            }
                        }
                    }
                }
            })
            // The poster avatar uses skin_author_page_default_icon as placeholder, not the default
            // user icon used in like rows and quoted blocks.
            val user = source.user
            if (user != null) {
                Glide.with(context)
                        .load(user.avatar)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.skin_author_page_default_icon)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .circleCrop()
                        )
                        .into(viewHolder.avatarUserPost!!)
                // Avatar and name taps hand userQurl to URLCenter without checking for an empty
                // value, unlike the like section.
                viewHolder.avatarUserPost?.setOnClickListener {
                    URLCenter.excuteURL(context as Activity, user.userQurl)
                    EventTrackAgent.onClick(it)
                }
                YWImageLoader.loadImage(viewHolder.avatarDressPost, user.avatarDressUrl)
                if (user.name?.isNotEmpty() == true) {
                    if (user.name!!.length > 14) {
                        viewHolder.nameUserPost?.text = user.name?.substring(0, 14) + "..."
                    } else {
                        viewHolder.nameUserPost?.text = user.name
                    }
                } else {
                    viewHolder.nameUserPost?.text = "用户名"
                }
                viewHolder.nameUserPost?.setOnClickListener {
                    URLCenter.excuteURL(context as Activity, user.userQurl)
                    EventTrackAgent.onClick(it)
                }
            } else {
                Glide.with(context).clear(viewHolder.avatarUserPost!!)
                viewHolder.avatarUserPost?.setImageResource(R.drawable.skin_author_page_default_icon)
                viewHolder.avatarUserPost?.setOnClickListener(null)
                viewHolder.avatarDressPost?.setImageDrawable(null)
                viewHolder.nameUserPost?.text = "用户名"
                viewHolder.nameUserPost?.setOnClickListener(null)
            }
            // Name color is set after the user branch so it applies with or without a user.
            viewHolder.nameUserPost?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
            viewHolder.tvAddressPost?.text = source.ipInfo
            if (source.createTime <= 0) {
                viewHolder.tvTimePost?.text = "发表时间"
                Logger.e("BookClubAuthorAdapter", "setPublishTime createTime < 0", true)
            } else {
                viewHolder.tvTimePost?.text = StringFormatUtil.formatTime(source.createTime)
            }
            val content = source.postContent
            // The emoticon text is built before the title check, so it is reused unchanged whether
            // or not a title is prepended.
            val contentStr = EmoUtils.parseEmotion(context, content, viewHolder.cbContentPost!!.contentTextSize, 1f, 3)
            val title = source.postTitle
            val combinedString: CharSequence
            // Only a null title is skipped here. An empty title still adds a leading space before
            // the content and produces a zero-length bold span.
            if (title != null) {
                val span = SpannableStringBuilder()
                span.append(title).append(" ").append(contentStr)
                span.setSpan(StyleSpan(Typeface.BOLD), 0, title.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                combinedString = span
                viewHolder.cbContentPost?.setContentText(combinedString)
            } else {
                combinedString = contentStr
                viewHolder.cbContentPost?.setContentText(combinedString)
            }

            // This row passes true to setAuthor; the commenter-officer tag again follows the
            // user's bookReviewer flag.
            viewHolder.postBookFansTags?.apply {
                setAuthor(true)
                setCommentOfficer(user?.bookReviewer ?: false)
            }
            StatisticsBinder.bindStatistical(viewHolder.postBookFansTags?.ugcCommentOfficerTag) { fillEvaluatorStat(it) }
            viewHolder.postBookFansTags?.setBookFans(user?.title, user?.titleLevel)
            viewHolder.postDivider?.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.neutral_border_transparent, null).adjustColorAlpha(0.12f))
            // Thumbnails go into the post section's own image views, separate from the like
            // section's set.
            bindPostImages(viewHolder, source.images, source.postId)
        }
    }

    /**
     * Fills the reply section: the author's own comment or reply (authorDynamic) on top, and below
     * it the post, comment or reply it answers (source). A null authorDynamic hides the section in
     * the final else branch.
     */
    private fun bindReplyItem(viewHolder: ViewHolder, dynamic: Dynamic) {
        viewHolder.authorPraiseContainer?.visibility = View.GONE
        viewHolder.authorReplyContainer?.visibility = View.VISIBLE
        viewHolder.authorPostContainer?.visibility = View.GONE
        viewHolder.avatarReplyUser?.setBorderWidth(0)
        val authorDynamic = dynamic.authorDynamic
        if (authorDynamic != null) {
            viewHolder.replyNumReply?.text = if (authorDynamic.commentCount > 0) "${authorDynamic.commentCount}" else "回复"
            // 点赞
            if (authorDynamic.likeCount <= 0) {
                viewHolder.praiseNumReply?.text = "点赞"
            } else {
                viewHolder.praiseNumReply?.text = StringFormatUtil.formatCount(authorDynamic.likeCount)
            }
            // Like state and counts come from authorDynamic, not from source, so the toggle goes
            // through toggleDynamicSupport.
            val praise = authorDynamic.support
            updatePraiseState(praise, viewHolder.praiseNumReply!!, viewHolder.praiseIconReply!!)
            // Logged out, the tap starts login and toggles 50 ms after a login result of 1; the
            // authorDynamic captured here is the object that is changed.
            viewHolder.praiseReplyHolder?.setOnClickListener(object : INoDoubleOnClickListener() {
                override fun onNoDoubleClick(v: View) {
                    if (LoginManager.isLogin()) {
                        toggleDynamicSupport(viewHolder.praiseNumReply!!, viewHolder.praiseIconReply!!, viewHolder.praiseReplyHolder!!, authorDynamic)
                    } else {
                        val readerBaseActivity = context as ReaderBaseActivity
                        readerBaseActivity.startLogin()
                        readerBaseActivity.setLoginNextTask {
                            if (it == 1) {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    toggleDynamicSupport(viewHolder.praiseNumReply!!, viewHolder.praiseIconReply!!, viewHolder.praiseReplyHolder!!, authorDynamic)
                                }, 50)
                            }
                        }
                    }
                }
            })
            // The replying user comes from authorDynamic; with no user, the avatar, decoration and
            // name are reset as in the other sections.
            val user = authorDynamic.user
            if (user != null) {
                Glide.with(context)
                        .load(user.avatar)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.skin_author_page_default_icon)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .circleCrop()
                        )
                        .into(viewHolder.avatarReplyUser!!)
                viewHolder.avatarReplyUser?.setOnClickListener {
                    URLCenter.excuteURL(context as Activity, user.userQurl)
                    EventTrackAgent.onClick(it)
                }
                YWImageLoader.loadImage(viewHolder.avatarDressReply, user.avatarDressUrl)
                if (user.name?.isNotEmpty() == true) {
                    if (user.name!!.length > 14) {
                        viewHolder.nameReplyUser?.text = user.name!!.substring(0, 14) + "..."
                    } else {
                        viewHolder.nameReplyUser?.text = user.name
                    }
                } else {
                    viewHolder.nameReplyUser?.text = "用户名"
                }
                viewHolder.nameReplyUser?.setOnClickListener {
                    URLCenter.excuteURL(context as Activity, user.userQurl)
                    EventTrackAgent.onClick(it)
                }
            } else {
                Glide.with(context).clear(viewHolder.avatarReplyUser!!)
                viewHolder.avatarReplyUser?.setImageResource(R.drawable.skin_author_page_default_icon)
                viewHolder.avatarReplyUser?.setOnClickListener(null)
                viewHolder.avatarDressReply?.setImageDrawable(null)
                viewHolder.nameReplyUser?.text = "用户名"
                viewHolder.nameReplyUser?.setOnClickListener(null)
            }
            viewHolder.nameReplyUser?.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
            // ipInfo and createTime also come from authorDynamic, with the same 发表时间 fallback for
            // a createTime of zero or less.
            viewHolder.tvAddressReply?.text = authorDynamic.ipInfo
            if (authorDynamic.createTime <= 0) {
                viewHolder.tvTimeReply?.text = "发表时间"
                Logger.e("BookClubAuthorAdapter", "setPublishTime createTime < 0", true)
            } else {
                viewHolder.tvTimeReply?.text = StringFormatUtil.formatTime(authorDynamic.createTime)
            }
            // The content, reply button and like button are tagged for statistics with the JSON
            // buildX5Json builds from cbid and the author's postId.
            StatisticsBinder.bindStat(viewHolder.cbContentReply, AppStaticButtonStat("writer_responded_post", buildX5Json(cbid, authorDynamic.postId)))
            StatisticsBinder.bindStat(viewHolder.replyReplyHolder, AppStaticButtonStat("writer_responded_post_respond", buildX5Json(cbid, authorDynamic.postId)))
            StatisticsBinder.bindStat(viewHolder.praiseReplyHolder, AppStaticButtonStat("writer_responded_post_like", buildX5Json(cbid, authorDynamic.postId)))
            // The author's text comes from postContent() on the AuthorDynamic and is shown with
            // emoticons only, without a title or image markers.
            val contentStr = EmoUtils.parseEmotion(context, authorDynamic.postContent(), viewHolder.cbContentReply!!.contentTextSize, 1f, 3)
            viewHolder.cbContentReply?.setContentText(contentStr)

            viewHolder.replyBookFansTags?.apply {
                setAuthor(true)
                setCommentOfficer(user?.bookReviewer ?: false)
            }
            StatisticsBinder.bindStatistical(viewHolder.replyBookFansTags?.ugcCommentOfficerTag) { fillEvaluatorStat(it) }
            viewHolder.replyBookFansTags?.setBookFans(user?.title, user?.titleLevel)
            viewHolder.replyDivider?.setBackgroundColor(ResourcesCompat.getColor(context.resources, R.color.neutral_border_transparent, null).adjustColorAlpha(0.12f))

            // Tap handlers are attached only when a source exists, because replyToDynamic needs it
            // for level-2 replies.
            val source = dynamic.source
            if (source != null) {
                // Taps on the author's text, the reply button or the whole container open the
                // author's comment or reply through replyToDynamic. Taps on the quoted block open
                // the quoted item through openSourceDetail.
                viewHolder.cbContentReply?.setOnContentTextClickListener(object : INoDoubleOnClickListener() {
                    override fun onNoDoubleClick(v: View?) {
                        replyToDynamic(authorDynamic, source)
                    }
                })
                viewHolder.replyReplyHolder?.setOnClickListener {
                    replyToDynamic(authorDynamic, source)
                    EventTrackAgent.onClick(it)
                }
                viewHolder.authorReplyContainer?.setOnClickListener {
                    replyToDynamic(authorDynamic, source)
                    EventTrackAgent.onClick(it)
                }
                viewHolder.userReplyUserLayout?.setOnClickListener {
                    openSourceDetail(source)
                    EventTrackAgent.onClick(it)
                }
                viewHolder.cbContentBookClubUser?.setOnClickListener {
                    openSourceDetail(source)
                    EventTrackAgent.onClick(it)
                }
            }
            // 被回复的原帖或评论
            if (source?.user != null) {
                val sourceUser = source.user
                viewHolder.avatarBookClubUser?.setBorderWidth(0)
                Glide.with(context)
                        .load(sourceUser!!.avatar)
                        .apply(
                                RequestOptions()
                                        .placeholder(R.drawable.skin_user_center_default_user_icon)
                                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                        .circleCrop()
                        )
                        .into(viewHolder.avatarBookClubUser!!)
                // Same 14-character truncation and 用户名 fallback for the quoted user's name.
                if (sourceUser.name?.isNotEmpty() == true) {
                    if (sourceUser.name!!.length > 14) {
                        viewHolder.nameBookClubUser?.text = sourceUser.name!!.substring(0, 14) + "..."
                    } else {
                        viewHolder.nameBookClubUser?.text = sourceUser.name
                    }
                } else {
                    viewHolder.nameBookClubUser?.text = "用户名"
                }
                // A missing title becomes an empty string so the builders below can concatenate it
                // without null checks.
                val postTitle = source.postTitle ?: ""
                val postContent = source.postContent
                // At replyLevel 0 the quoted item shows its title, content and one [图片] marker per
                // image. Two images give the suffix "[图片][图片]", so the plain-text version reads
                // "Title content [图片][图片]".
                if (source.replyLevel == 0) {
                    val suffixStringBuild = StringBuilder()
                    source.images?.forEach { _ ->
                        suffixStringBuild.append("[图片]")
                    }
                    val suffix = suffixStringBuild.toString()
                    if (source.spContentType == 1) {
                        // Link content goes through buildBlueLinkHtml with an unbolded title and
                        // the image markers escaped at the end.
                        val spanned = buildBlueLinkHtml(postContent, postTitle, suffix)
                        viewHolder.cbContentBookClubUser?.text = spanned
                        viewHolder.cbContentBookClubUser?.movementMethod = LinkMovementMethod.getInstance()
                    } else {
                        // Spaces are added only between non-empty parts, so an empty title and no
                        // images leave just the content.
                        val builder = StringBuilder(postTitle)
                        if (postTitle.isNotEmpty()) {
                            builder.append(" ")
                        }
                        builder.append(postContent)
                        if (suffix.isNotEmpty()) {
                            builder.append(" ")
                            builder.append(suffix)
                        }
                        val text = EmoUtils.parseEmotion(context, builder.toString(), viewHolder.cbContentBookClubUser!!.textSize, 1f, 3)
                        viewHolder.cbContentBookClubUser?.text = text
                        // Clearing movementMethod stops a LinkMovementMethod left on this recycled
                        // view by an earlier link bind from handling plain text.
                        viewHolder.cbContentBookClubUser?.movementMethod = null
                    }
                } else if (source.spContentType == 1) {
                    val spanned = buildBlueLinkHtml(postContent)
                    viewHolder.cbContentBookClubUser?.text = spanned
                    viewHolder.cbContentBookClubUser?.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    val text = EmoUtils.parseEmotion(context, postContent, viewHolder.cbContentBookClubUser!!.textSize, 1f, 3)
                    viewHolder.cbContentBookClubUser?.text = text
                    viewHolder.cbContentBookClubUser?.movementMethod = null
                }
            }
        } else {
            // With no authorDynamic, the reply section is hidden and the source is not read.
            viewHolder.authorReplyContainer?.visibility = View.GONE
        }
    }

    /**
     * Shows up to three post thumbnails, each requested at imageSizePx square, and hides the
     * container for a null or empty list. One image fills slot 0, two fill slots 0 and 1, and
     * three or more fill all three slots.
     */
    private fun bindPostImages(viewHolder: ViewHolder, images: List<Image>?, postId: String?) {
        if (images.isNullOrEmpty()) {
            viewHolder.authorPostContainerImagesHolder?.visibility = View.GONE
        } else {
            viewHolder.authorPostContainerImagesHolder?.visibility = View.VISIBLE
            // All three slots are bound to the post_pic statistic with postId before the number of
            // visible slots is known.
            setPostPicStat(viewHolder.ivAuthorPostImage0Holder, postId)
            setPostPicStat(viewHolder.ivAuthorPostImage1Holder, postId)
            setPostPicStat(viewHolder.ivAuthorPostImage2Holder, postId)
            val size = images.size
            when {
                size == 1 -> {
                    viewHolder.ivAuthorPostImage0Holder?.visibility = View.VISIBLE
                    viewHolder.ivAuthorPostImage0Holder?.load(images[0].imageUrl, imageSizePx, imageSizePx)
                    // CENTER_CROP fills each square slot and trims whichever dimension overflows.
                    viewHolder.ivAuthorPostImage0Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivAuthorPostImage1Holder?.visibility = View.GONE
                    viewHolder.ivAuthorPostImage2Holder?.visibility = View.GONE
                    viewHolder.authorPostMoreImagesHolder?.visibility = View.GONE
                }
                size == 2 -> {
                    viewHolder.ivAuthorPostImage0Holder?.visibility = View.VISIBLE
                    viewHolder.ivAuthorPostImage0Holder?.load(images[0].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivAuthorPostImage0Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivAuthorPostImage1Holder?.visibility = View.VISIBLE
                    viewHolder.ivAuthorPostImage1Holder?.load(images[1].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivAuthorPostImage1Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivAuthorPostImage2Holder?.visibility = View.GONE
                    viewHolder.authorPostMoreImagesHolder?.visibility = View.GONE
                }
                else -> {
                    viewHolder.ivAuthorPostImage0Holder?.visibility = View.VISIBLE
                    viewHolder.ivAuthorPostImage0Holder?.load(images[0].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivAuthorPostImage0Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivAuthorPostImage1Holder?.visibility = View.VISIBLE
                    viewHolder.ivAuthorPostImage1Holder?.load(images[1].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivAuthorPostImage1Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivAuthorPostImage2Holder?.visibility = View.VISIBLE
                    viewHolder.ivAuthorPostImage2Holder?.load(images[2].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivAuthorPostImage2Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    // Above three images the count label shows the total, so five images show
                    // three thumbnails and "共5张"; exactly three hide the label.
                    if (size > 3) {
                        viewHolder.authorPostMoreImagesHolder?.visibility = View.VISIBLE
                        viewHolder.authorPostMoreImagesHolder?.text = "共${size}张"
                    } else {
                        viewHolder.authorPostMoreImagesHolder?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Binds the post_pic tap statistic; nothing is bound when the view or the id is null. Callers
     * pass a postId as replyId.
     */
    private fun setPostPicStat(view: View?, replyId: String?) {
        if (view != null && replyId != null) {
            StatisticsBinder.bindStat(view, AppStaticButtonStat("post_pic", buildX5Json(cbid, replyId)))
        }
    }

    /**
     * Returns a JSON object string with keys bid and respond_id, such as
     * {"bid":"1","respond_id":"2"}. If put throws JSONException, the warning is logged and the
     * object is returned with whatever fields were added before the failure.
     */
    private fun buildX5Json(bId: String, replyId: String): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("bid", bId)
            jsonObject.put("respond_id", replyId)
        } catch (e: JSONException) {
            Logger.w("BookClubAuthorAdapter", "buildX5Json failed.")
        }
        return jsonObject.toString()
    }

    /**
     * Same slot and count-label rules as bindPostImages, applied to the like section's image
     * views.
     */
    private fun bindPraiseImages(viewHolder: ViewHolder, images: List<Image>?, postId: String?) {
        if (images.isNullOrEmpty()) {
            viewHolder.containerImagesHolder?.visibility = View.GONE
        } else {
            viewHolder.containerImagesHolder?.visibility = View.VISIBLE
            setPostPicStat(viewHolder.ivImage0Holder, postId)
            setPostPicStat(viewHolder.ivImage1Holder, postId)
            setPostPicStat(viewHolder.ivImage2Holder, postId)
            val size = images.size
            when {
                size == 1 -> {
                    viewHolder.ivImage0Holder?.visibility = View.VISIBLE
                    viewHolder.ivImage0Holder?.load(images[0].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivImage0Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivImage1Holder?.visibility = View.GONE
                    viewHolder.ivImage2Holder?.visibility = View.GONE
                    viewHolder.bookClubMoreImagesHolder?.visibility = View.GONE
                }
                size == 2 -> {
                    viewHolder.ivImage0Holder?.visibility = View.VISIBLE
                    viewHolder.ivImage0Holder?.load(images[0].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivImage0Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivImage1Holder?.visibility = View.VISIBLE
                    viewHolder.ivImage1Holder?.load(images[1].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivImage1Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivImage2Holder?.visibility = View.GONE
                    viewHolder.bookClubMoreImagesHolder?.visibility = View.GONE
                }
                else -> {
                    viewHolder.ivImage0Holder?.visibility = View.VISIBLE
                    viewHolder.ivImage0Holder?.load(images[0].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivImage0Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivImage1Holder?.visibility = View.VISIBLE
                    viewHolder.ivImage1Holder?.load(images[1].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivImage1Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    viewHolder.ivImage2Holder?.visibility = View.VISIBLE
                    viewHolder.ivImage2Holder?.load(images[2].imageUrl, imageSizePx, imageSizePx)
                    viewHolder.ivImage2Holder?.setScaleType(ImageView.ScaleType.CENTER_CROP)
                    if (size > 3) {
                        viewHolder.bookClubMoreImagesHolder?.visibility = View.VISIBLE
                        viewHolder.bookClubMoreImagesHolder?.text = "共${size}张"
                    } else {
                        viewHolder.bookClubMoreImagesHolder?.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Builds link-aware text from a JSON array of BlueLinkModel: an escaped title plus a space,
     * each type-1 item as escaped text, each link as an anchor with the link icon and a trailing
     * space, and finally the escaped images suffix. Returns null if an exception is thrown inside
     * the try block; a null list leaves only the title and suffix.
     */
    private fun buildBlueLinkHtml(content: String?, title: String? = null, images: String? = null): Spanned? {
        val itemlist: List<BlueLinkModel>? = JsonUtilKt.toList(content, object : TypeToken<List<BlueLinkModel>>() {}.type)
        val str = StringBuilder()
        var spanned: Spanned? = null
        if (title?.isNotEmpty() == true) {
            str.append("${htmlText(title)} ")
        }
        try {
            itemlist?.let {
                for (item in it) {
                    if (item.type == 1) {
                        str.append("<span>${htmlText(item.context)}</span>")
                    } else {
                        val model = JsonUtilKt.toObject(item.context, BlueLinkContexModel::class.java)
                        // A link needs both a non-empty URL and a non-empty name; a parsed model
                        // missing either is dropped. The like-section builder only requires a
                        // non-null model.
                        if (!model?.linkUrl.isNullOrEmpty() && !model?.linkName.isNullOrEmpty()) {
                            str.append("<span><a href=\"${htmlText(model?.linkUrl)}\"><img src=\"\">${htmlText(model?.linkName)}</a></span>")
                            str.append("<span> </span>")
                        }
                    }
                }
            }
            // The suffix, such as "[图片][图片]", is separated from the text by a single space.
            if (images != null && images.isNotEmpty()) {
                str.append(" ").append(htmlText(images))
            }
            // Parses the markup with loadLinkIcon as image getter, so every img becomes the link
            // icon.
            spanned = Html.fromHtml(str.toString(), { loadLinkIcon(it) }, null)
        } catch (e: Exception) {
            Logger.i("BookClubAuthorAdapter", "error：${e.message}")
        }
        return spanned
    }

    /**
     * Escapes HTML special characters in the value's string form. Because toString on null yields
     * "null", a null value becomes that four-letter text.
     */
    private fun htmlText(value: Any?): String = TextUtils.htmlEncode(value.toString())

    /**
     * Same drawable and bounds as loadLinkIconForContent; this one serves buildBlueLinkHtml.
     */
    private fun loadLinkIcon(source: String): Drawable? {
        val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.post_link_icon, null)
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }

    /**
     * Flips the like on the author's comment or reply. Without a network it shows a toast and
     * changes nothing. Otherwise it changes support and likeCount on the model in place, redraws
     * the text and icon, and reports to praiseClickListener with op 4 for unlike or 3 for like.
     * replyLevel 1 reports commentId as type 2, replyLevel 2 reports replyId as type 3, and other
     * levels report nothing.
     */
    private fun toggleDynamicSupport(textView: TextView, imageView: ImageView, rlPraise: RelativeLayout, dynamic: AuthorDynamic?) {
        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeText(context, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        dynamic?.let {
            if (it.support) {
                it.support = false
                it.likeCount = it.likeCount - 1
                // With likeCount 1 and liked, a tap sets the count to 0 and shows 点赞 instead of a
                // number.
                textView.text = if (it.likeCount == 0) "点赞" else StringFormatUtil.formatCount(it.likeCount)
                updatePraiseState(false, textView, imageView)
                if (it.replyLevel == 1) {
                    praiseClickListener?.onPraiseClick(it.commentId, 2, 4)
                } else if (it.replyLevel == 2) {
                    praiseClickListener?.onPraiseClick(it.replyId, 3, 4)
                }
            } else {
                it.support = true
                it.likeCount = it.likeCount + 1
                textView.text = StringFormatUtil.formatCount(it.likeCount)
                updatePraiseState(true, textView, imageView)
                // Only a new like shows AgreePopupWindow, anchored on the count text and the
                // button.
                AgreePopupWindow.show(context as Activity, textView, rlPraise)
                if (it.replyLevel == 1) {
                    praiseClickListener?.onPraiseClick(it.commentId, 2, 3)
                } else if (it.replyLevel == 2) {
                    praiseClickListener?.onPraiseClick(it.replyId, 3, 3)
                }
            }
        }
    }

    /**
     * Same toggle for a source model, with a third level: replyLevel 0 reports postId as type 1, 1
     * reports commentId as type 2, and any other level reports replyId as type 3, so this version
     * always reports.
     */
    private fun toggleSourceSupport(textView: TextView, imageView: ImageView, rlPraise: RelativeLayout, source: Source?) {
        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeText(context, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }
        source?.let {
            if (it.support) {
                it.support = false
                it.likeCount = it.likeCount - 1
                textView.text = if (it.likeCount == 0) "点赞" else StringFormatUtil.formatCount(it.likeCount)
                updatePraiseState(false, textView, imageView)
                when (it.replyLevel) {
                    0 -> praiseClickListener?.onPraiseClick(it.postId, 1, 4)
                    1 -> praiseClickListener?.onPraiseClick(it.commentId, 2, 4)
                    else -> praiseClickListener?.onPraiseClick(it.replyId, 3, 4)
                }
            } else {
                it.support = true
                it.likeCount = it.likeCount + 1
                textView.text = StringFormatUtil.formatCount(it.likeCount)
                updatePraiseState(true, textView, imageView)
                AgreePopupWindow.show(context as Activity, textView, rlPraise)
                when (it.replyLevel) {
                    0 -> praiseClickListener?.onPraiseClick(it.postId, 1, 3)
                    1 -> praiseClickListener?.onPraiseClick(it.commentId, 2, 3)
                    else -> praiseClickListener?.onPraiseClick(it.replyId, 3, 3)
                }
            }
        }
    }

    /**
     * Opens the quoted item: level 0 as post detail, level 1 as post detail with commentId, level
     * 2 as reply detail with postId, commentId and replyId; other levels open nothing.
     */
    private fun openSourceDetail(source: Source) {
        if (source.replyLevel == 0) {
            UgcService.openPostDetail(context, cbid, source.postId, null)
        } else if (source.replyLevel == 1) {
            UgcService.openPostDetail(context, cbid, source.postId, source.commentId)
        } else if (source.replyLevel == 2) {
            UgcService.openPostReplyDetail(context, cbid, source.postId, source.commentId, source.replyId)
        }
    }

    /**
     * Level 1 opens post detail with the author's own postId and commentId. Level 2 opens reply
     * detail with source's postId and commentId and the author's replyId. Other levels open
     * nothing.
     */
    private fun replyToDynamic(dynamic: AuthorDynamic, source: Source) {
        if (dynamic.replyLevel == 1) {
            UgcService.openPostDetail(context, cbid, dynamic.postId, dynamic.commentId)
        } else if (dynamic.replyLevel == 2) {
            UgcService.openPostReplyDetail(context, cbid, source.postId, source.commentId, dynamic.replyId)
        }
    }

    /**
     * Liked shows ugc_praise_self with negative_content text; not liked shows ugc_praise_icon with
     * muted 48% alpha text. The icon is set as the view background, and a null drawable leaves the
     * previous background in place.
     */
    private fun updatePraiseState(isPraise: Boolean, textView: TextView, imageView: ImageView) {
        if (isPraise) {
            val praiseSelectedDrawable = R.drawable.ugc_praise_self.getDrawableFromRes(context)
            if (praiseSelectedDrawable != null) {
                imageView.background = praiseSelectedDrawable
            }
            textView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.negative_content, null))
        } else {
            val praiseSelectedDrawable = R.drawable.ugc_praise_icon.getDrawableFromRes(context)
            if (praiseSelectedDrawable != null) {
                imageView.background = praiseSelectedDrawable
            }
            textView.setTextColor(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
        }
    }

    /**
     * Requested width and height for every thumbnail: 88dp converted by YWCommonUtil.dpToPx.
     */
    private val imageSizePx = YWCommonUtil.dpToPx(88f)

    /**
     * Sort order read from XXUserConfig at construction and written back on each tab tap; -1 is
     * earliest and 1 is newest, as OnSortClickListener documents.
     */
    private var sortType = XXUserConfig.getBookClubAuthorSortType()
    /**
     * Dynamics in display order; row p shows postList[p - 1]. Within this adapter only appendPosts
     * adds to it, but getPostList exposes the same list to callers.
     */
    private var postList = ArrayList<BookClubTabAuthorListModel.Dynamic>()
    /**
     * Header author, set through setCurrentAuthor and read both at bind time and inside tap
     * handlers.
     */
    private var currentAuthor: BookClubTabAuthorListModel.Author? = null
    private var pageUrl: String = ""
    /**
     * Count shown in the header; it changes only through setPostCount.
     */
    private var postCount = 0

    /**
     * Listeners are optional; when one is unset, taps still update local state and views, but
     * nothing is reported.
     */
    private var sortClickListener: OnSortClickListener? = null
    private var followAuthorListener: OnFollowAuthorListener? = null
    private var praiseClickListener: OnPraiseClickListener? = null

    /**
     * This setter and the two below do not call notifyDataSetChanged, so the header changes only
     * when the list is next redrawn.
     */
    fun setCurrentAuthor(author: Author?) {
        currentAuthor = author
    }

    fun setPageUrl(url: String) {
        pageUrl = url
    }

    fun setPostCount(count: Int) {
        postCount = count
    }

    fun setFollowAuthorListener(listener: OnFollowAuthorListener) {
        followAuthorListener = listener
    }

    fun setPraiseClickListener(listener: OnPraiseClickListener) {
        praiseClickListener = listener
    }

    fun setSortClickListener(listener: OnSortClickListener) {
        sortClickListener = listener
    }

    /**
     * Returns the live list rather than a copy; changes made through it need notifyDataSetChanged
     * from the caller.
     */
    fun getPostList(): ArrayList<BookClubTabAuthorListModel.Dynamic> = postList

    /**
     * Appends to the end and refreshes the list. The adapter has no method of its own that clears
     * postList.
     */
    fun appendPosts(posts: List<BookClubTabAuthorListModel.Dynamic>) {
        postList.addAll(posts)
        notifyDataSetChanged()
    }

    /**
     * One header row plus one row per dynamic: 3 dynamics give 4 rows, and an empty list still
     * shows the header.
     */
    override fun getCount(): Int = postList.size + 1

    /**
     * Position 0 returns the first dynamic rather than a header model; getView does not call
     * getItem for position 0.
     */
    override fun getItem(position: Int): BookClubTabAuthorListModel.Dynamic {
        return if (getItemViewType(position) == 0) {
            postList[0]
        } else {
            postList[position - 1]
        }
    }

    /**
     * Ids are plain positions, so they are not stable across appends.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Position 0 is the header type 0; every other position is the activity type 1.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

    /**
     * View references looked up once per inflated row. The like, post and reply sections each keep
     * their own avatar, name, time, content, tag, count and divider views, and each bind method
     * fills only its own section's content views besides the three section visibilities.
     */
    class ViewHolder {
        // 作者信息
        var authorHeader: LinearLayout? = null
        var bookClubPost: LinearLayout? = null
        var avatarAuthor: UserCircleImageView? = null
        var nameAuthor: TextView? = null
        var followLayout: RelativeLayout? = null
        var tvAuthorPage: TextView? = null
        var tvPostCount: TextView? = null
        var authorLayout: RelativeLayout? = null
        // 排序
        var postSortEarlyLayout: LinearLayout? = null
        var tvPostEarly: TextView? = null
        var postSortNewLayout: LinearLayout? = null
        var tvPostNew: TextView? = null
        // 作者点赞
        var authorPraiseContainer: LinearLayout? = null
        var tvAuthorPraise: TextView? = null
        var tvAuthorPraiseName: TextView? = null
        var tvPraise: TextView? = null
        var avatarPraiseUser: UserCircleImageView? = null
        var avatarDressPraise: ImageView? = null
        var nameUserPraise: TextView? = null
        var praiseBookFansTags: UgcTagViewGroup? = null
        var tvTimePraise: TextView? = null
        var tvAddressPraise: TextView? = null
        var cbContentPraise: CollapseExpandTextView? = null
        var praiseDivider: View? = null
        // 作者发帖
        var authorPostContainer: LinearLayout? = null
        var avatarUserPost: UserCircleImageView? = null
        var avatarDressPost: ImageView? = null
        var nameUserPost: TextView? = null
        var postBookFansTags: UgcTagViewGroup? = null
        var tvTimePost: TextView? = null
        var tvAddressPost: TextView? = null
        var cbContentPost: CollapseExpandTextView? = null
        var postDivider: View? = null
        // 作者回复
        var authorReplyContainer: LinearLayout? = null
        var avatarBookClubUser: UserCircleImageView? = null
        var nameBookClubUser: TextView? = null
        var cbContentBookClubUser: TextView? = null
        var avatarReplyUser: UserCircleImageView? = null
        var avatarDressReply: ImageView? = null
        var nameReplyUser: TextView? = null
        var replyBookFansTags: UgcTagViewGroup? = null
        var tvTimeReply: TextView? = null
        var tvAddressReply: TextView? = null
        var cbContentReply: CollapseExpandTextView? = null
        var replyDivider: View? = null
        // 回复与点赞按钮
        var replyPostHolder: RelativeLayout? = null
        var praisePostHolder: RelativeLayout? = null
        var replyReplyHolder: RelativeLayout? = null
        var praiseReplyHolder: RelativeLayout? = null
        var replyPraiseHolder: RelativeLayout? = null
        var praisePraiseHolder: RelativeLayout? = null
        var replyNumPost: TextView? = null
        var praiseNumPost: TextView? = null
        var praiseIconPost: ImageView? = null
        var replyNumReply: TextView? = null
        var praiseNumReply: TextView? = null
        var praiseIconReply: ImageView? = null
        var replyNumPraise: TextView? = null
        var praiseNumPraise: TextView? = null
        var praiseIconPraise: ImageView? = null
        var userReplyUserLayout: LinearLayout? = null
        var essenceLayout: LinearLayout? = null
        // 图片容器
        var containerImagesHolder: ConstraintLayout? = null
        var ivImage0Holder: LoadStateImageView? = null
        var ivImage1Holder: LoadStateImageView? = null
        var ivImage2Holder: LoadStateImageView? = null
        var bookClubMoreImagesHolder: TextView? = null

        var authorPostContainerImagesHolder: ConstraintLayout? = null
        var ivAuthorPostImage0Holder: LoadStateImageView? = null
        var ivAuthorPostImage1Holder: LoadStateImageView? = null
        var ivAuthorPostImage2Holder: LoadStateImageView? = null
        var authorPostMoreImagesHolder: TextView? = null
    }

    interface OnPraiseClickListener {
        /**
         *
         * @param replyId String 帖子、评论或回复的 id
         * @param type Int 1 文章 2 评论 3 回复
         * @param op Int 3 点赞 4 取消点赞
         */
        fun onPraiseClick(replyId: String, type: Int, op: Int)
    }

    interface OnSortClickListener {
        /**
         * @param sortType Int
         * -1 最早 1 最新
         */
        fun onSortClick(sortType : Int)
    }

    /**
     * The follow button calls this with the author's uguid and op type "1".
     */
    interface OnFollowAuthorListener {
        fun onFollowAuthor(uguid: String, opType: String)
    }
}

/**
 * Fills fixed statistics fields for the commenter-officer tag shown in like, post and reply rows.
 */
private fun fillEvaluatorStat(dataSet: DataSet) {
    dataSet.put("pdid", "bookfans_community")
    dataSet.put("dt", "button")
    dataSet.put("did", "evaluator")
    dataSet.put("x2", "3")
}
