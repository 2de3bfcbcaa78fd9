/*
 * Renders a post detail screen as a ListView adapter. Row 0 is the post header: author, title,
 * rich or emoji text, image grid, comment count and sort tabs. It is followed either by one
 * empty-state row or by one row per comment, each with praise, reply previews and a long-press
 * menu. Every row inflates the same layout, shows one of three sub-layouts by view type, and
 * caches its child views in a ViewHolder kept in the view tag. The owner supplies state through
 * setHeader, setBookId, setSourceTag, setCommentCount and addComments, and learns about sort
 * changes and deletions through the two listener interfaces. Praise and delete call UgcService,
 * and the adapter also changes its local model and views for those actions.
 */
package com.xx.reader.ugc.bookclub.adapter

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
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
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.popup.AgreePopupWindow
import com.qq.reader.view.popup.PopupWindowWithArrow
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.api.bean.BlueLinkContexModel
import com.xx.reader.api.bean.BlueLinkModel
import com.xx.reader.api.bean.PostDetailModel
import com.xx.reader.api.listener.PostDeleteListener
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.config.XXUserConfig
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.ugc.bookclub.PostDetailActivity
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWStringUtils
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.component.imageloader.YWImageLoader

import java.util.regex.Pattern

import org.json.JSONException
import org.json.JSONObject

/**
 * The context is cast to Activity, ReaderBaseActivity or PostDetailActivity on several click and
 * callback paths, so it must be an activity of a matching type. fm is only used to show reply
 * panels through UgcService.
 */
class PostDetailAdapter(private val context: Context, private val fm: FragmentManager) :
    BaseAdapter() {
    /**
     * Stays null until setHeader is called. While it is null, the header and empty rows show their
     * layouts but skip all binding.
     */
    private var post: PostDetailModel.Post? = null
    /**
     * Row p (p >= 1) maps to index p - 1. addComments and a successful delete are the only changes
     * made here; callers get read access only.
     */
    var commentInfoList = ArrayList<PostDetailModel.CommentInfo>()
        private set
    /**
     * Sent as "bid" in every stat JSON and passed to every UgcService call. It stays empty until
     * setBookId is called.
     */
    private var bookId = ""
    /**
     * Handed to the image grid adapter and to the reply detail screen. Reply calls turn null into
     * "".
     */
    private var sourceTag: String? = ""

    private var sortClickListener: OnSortClickListener? = null

    /**
     * Read once from the persisted config when the adapter is built. A value of -1 highlights the
     * "early" tab; any other value highlights the "new" tab. The tab clicks only ever write -1 or
     * 1.
     */
    private var sortType = XXUserConfig.getPostDetailCommentSortType()
    private var commentDeleteListener: OnCommentDeleteListener? = null
    /**
     * Works together with highlightCommentId. A highlight is applied only to the comment at
     * position 1, and only when this flag is true and the ids match.
     */
    private var highlightEnabled = false
    private var highlightCommentId: String? = null

    private var headerHeight = 0
    /**
     * Supplied by the owner and shown in the header when above 0. The adapter never changes it
     * itself, including after a delete.
     */
    private var commentCount = 0

    /**
     * All three types share one inflated layout and differ only in which sub-layout is visible.
     * This lets a recycled row serve any position.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_CONTENT = 1
        private const val TYPE_EMPTY = 2
    }

    fun getCommentCount(): Int {
        return commentCount
    }

    /**
     * Only stores the value. The header shows it the next time row 0 is bound.
     */
    fun setCommentCount(commentCount: Int) {
        this.commentCount = commentCount
    }

    /**
     * Has an effect only when the first comment's id also matches the id set through
     * setHighlightCommentId.
     */
    fun setHighlightEnabled(highlightEnabled: Boolean) {
        this.highlightEnabled = highlightEnabled
    }

    fun setHighlightCommentId(highlightCommentId: String?) {
        this.highlightCommentId = highlightCommentId
    }

    fun setCommentDeleteListener(onCommentDeleteListener: OnCommentDeleteListener) {
        commentDeleteListener = onCommentDeleteListener
    }

    fun setHeader(post: PostDetailModel.Post?) {
        this.post = post
    }

    /**
     * Appends without checking for duplicates and refreshes the list. Paging can call this
     * repeatedly; the list is never cleared here.
     */
    fun addComments(list: List<PostDetailModel.CommentInfo>) {
        commentInfoList.addAll(list)
        notifyDataSetChanged()
    }

    fun setBookId(bookId: String) {
        this.bookId = bookId
    }

    fun setSourceTag(sourceTag: String?) {
        this.sourceTag = sourceTag
    }

    /**
     * Position 0 is always the header. Every later position is the empty row when there are no
     * comments, otherwise a comment. With an empty list, getCount is 2, so position 1 becomes
     * TYPE_EMPTY.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) {
            TYPE_HEADER
        } else {
            if (commentInfoList.isEmpty()) TYPE_EMPTY else TYPE_CONTENT
        }
    }

    fun setSortClickListener(onSortClickListener: OnSortClickListener) {
        this.sortClickListener = onSortClickListener
    }

    /**
     * The header row is always counted. For example, 0 comments gives 2 rows (header + empty), and
     * 5 comments gives 6 rows.
     */
    override fun getCount(): Int {
        return if (commentInfoList.isEmpty()) 2 else commentInfoList.size + 1
    }

    /**
     * Returns null for the header and empty rows. Any other position p returns commentInfoList[p -
     * 1], so position 1 gives the first comment.
     */
    override fun getItem(position: Int): PostDetailModel.CommentInfo? {
        return if (getItemViewType(position) != TYPE_HEADER && getItemViewType(position) != TYPE_EMPTY) {
            commentInfoList[position - 1]
        } else null
    }

    /**
     * Uses the position as the id, so ids shift when a comment is removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Binds one row. First it reuses or inflates the shared layout, then it fills exactly one of
     * the header, empty or comment sub-layouts, based on getItemViewType.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val viewHolder: ViewHolder
        var view: View
        // A new row looks up every child once and stores them in the ViewHolder on the view tag.
        // Recycled rows read them back without calling findViewById again.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.post_detail_item, parent, false)
            viewHolder = ViewHolder()
            viewHolder.headerLayout = view.findViewById(R.id.ll_post_detail_header)
            viewHolder.postLayout = view.findViewById(R.id.ll_post_detail_post)
            viewHolder.emptyLayout = view.findViewById(R.id.rl_post_detail_empty)
            viewHolder.userAvatar = view.findViewById(R.id.iv_user_avatar)
            viewHolder.userName = view.findViewById(R.id.tv_user_name)
            viewHolder.userTagGroup = view.findViewById(R.id.ugc_tag_view_group)
            viewHolder.publishTime = view.findViewById(R.id.tv_publish_time)
            viewHolder.ipAddress = view.findViewById(R.id.tv_ip_address)
            viewHolder.essenceLayout = view.findViewById(R.id.ll_essence)
            viewHolder.postTitle = view.findViewById(R.id.tv_post_detail_title)
            viewHolder.postContent = view.findViewById(R.id.tv_post_detail_content)
            viewHolder.imageList = view.findViewById(R.id.rv_image)
            viewHolder.postCount = view.findViewById(R.id.tv_post_count)
            viewHolder.earlyLayout = view.findViewById(R.id.ll_post_detail_early)
            viewHolder.earlyText = view.findViewById(R.id.tv_post_detail_early)
            viewHolder.newLayout = view.findViewById(R.id.ll_post_detail_new)
            viewHolder.newText = view.findViewById(R.id.tv_post_detail_new)
            viewHolder.committerAvatar = view.findViewById(R.id.iv_committer_avatar)
            viewHolder.committerName = view.findViewById(R.id.tv_committer_name)
            viewHolder.committerTagGroup = view.findViewById(R.id.ugc_tag_view_group_committer)
            viewHolder.committerPublishTime = view.findViewById(R.id.tv_publish_time_committer)
            viewHolder.committerIpAddress = view.findViewById(R.id.tv_ip_address_committer)
            viewHolder.sectionComment = view.findViewById(R.id.tv_section_comment)
            viewHolder.replyLayout = view.findViewById(R.id.ll_reply)
            viewHolder.reply1Text = view.findViewById(R.id.tv_reply_1)
            viewHolder.reply2Text = view.findViewById(R.id.tv_reply_2)
            viewHolder.allReplyText = view.findViewById(R.id.tv_all_reply)
            viewHolder.postContainer = view.findViewById(R.id.rl_post_container)
            viewHolder.praiseButton = view.findViewById(R.id.praise_btn)
            viewHolder.praiseIcon = view.findViewById(R.id.praise_iv)
            viewHolder.praiseLayout = view.findViewById(R.id.rl_praise)
            viewHolder.replyRow = view.findViewById(R.id.rl_reply)
            viewHolder.replyButton = view.findViewById(R.id.reply_btn)
            viewHolder.replyIcon = view.findViewById(R.id.reply_iv)
            viewHolder.postTypeText = view.findViewById(R.id.tv_post_type)
            viewHolder.firstPostText = view.findViewById(R.id.tv_post_detail_first)
            viewHolder.floorCommitterText = view.findViewById(R.id.tv_floor_committer)
            viewHolder.waitText = view.findViewById(R.id.tv_wait)
            viewHolder.userAvatarDress = view.findViewById(R.id.iv_user_avatar_dress)
            viewHolder.committerAvatarDress = view.findViewById(R.id.iv_committer_avatar_dress)
            viewHolder.roleActionText = view.findViewById(R.id.tv_role_action)
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }
        // Header row: shows the header layout, hides the other two, then binds the post when one
        // is set.
        if (getItemViewType(position) == TYPE_HEADER) {
            viewHolder.headerLayout?.visibility = View.VISIBLE
            viewHolder.postLayout?.visibility = View.GONE
            viewHolder.emptyLayout?.visibility = View.GONE
            viewHolder.userAvatar?.setBorderWidth(0)
            if (post != null) {
                val author = post!!.user
                var options: RequestOptions
                // user is force-unwrapped, so a post without a user throws here. Authors get a
                // different placeholder avatar; both cases are circle-cropped.
                if (author!!.author) {
                    options =
                        RequestOptions().placeholder(R.drawable.skin_author_page_default_icon)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
                } else {
                    options = RequestOptions()
                        .placeholder(R.drawable.skin_user_center_default_user_icon)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .circleCrop()
                }
                Glide.with(context).load(author.avatar).apply(options).into(viewHolder.userAvatar!!)
                // Opens the author's profile link through URLCenter. Unlike the name click below,
                // this does not check userQurl for null first.
                viewHolder.userAvatar?.setOnClickListener { v: View ->
                    URLCenter.excuteURL(
                        context as Activity,
                        author.userQurl
                    )
                    EventTrackAgent.onClick(v)
                }
                // Draws the avatar decoration frame in a separate ImageView layered over the
                // avatar.
                YWImageLoader.displayImageSized(
                    viewHolder.userAvatarDress,
                    author.avatarDressUrl
                )
                val userName = author.name
                // Names longer than 14 characters are cut to the first 14 plus "...". For example,
                // a 20-character name shows 14 characters and an ellipsis. A null or empty name
                // shows the fixed placeholder label.
                if (userName != null && userName.isNotEmpty()) {
                    if (userName.length > 14) {
                        viewHolder.userName?.text = "${userName.substring(0, 14)}..."
                    } else {
                        viewHolder.userName?.text = userName
                    }
                } else {
                    viewHolder.userName?.text = "用户名"
                }
                // The tag group shows up to three badges: author, book reviewer, and fan title
                // with its level.
                viewHolder.userTagGroup?.setAuthor(author.author)
                viewHolder.userTagGroup?.setCommentOfficer(author.bookReviewer)
                // Attaches click statistics to the reviewer badge only, tagged with page
                // post_detail and id evaluator.
                StatisticsBinder.bindStatistical(
                    viewHolder.userTagGroup?.ugcCommentOfficerTag
                ) { map: DataSet ->
                    map.put("pdid", "post_detail")
                    map.put("dt", "button")
                    map.put("did", "evaluator")
                    map.put("x2", "3")
                }
                viewHolder.userTagGroup?.setBookFans(author.title, author.titleLevel)
                // Secondary texts throughout this adapter use neutral_content_medium at 48% alpha.
                viewHolder.userName?.setTextColor(
                    adjustColorAlpha(
                        ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
                    )
                )
                viewHolder.userName?.setOnClickListener { v: View ->
                    if (author.userQurl != null) {
                        URLCenter.excuteURL(context as Activity, author.userQurl)
                    }
                    EventTrackAgent.onClick(v)
                }
                viewHolder.ipAddress?.text = post!!.ipInfo
                viewHolder.postTypeText?.text = post!!.typeName
                setPublishTime(post!!.createTime, viewHolder.publishTime)
                // The essence badge is shown only for posts flagged as essence.
                if (post!!.essence) viewHolder.essenceLayout?.visibility =
                    View.VISIBLE else viewHolder.essenceLayout?.visibility =
                    View.GONE
                // An empty title hides its view entirely rather than leaving a blank line.
                if (post!!.postTitle.isNotEmpty()) {
                    viewHolder.postTitle?.visibility = View.VISIBLE
                    viewHolder.postTitle?.text = post!!.postTitle
                } else {
                    viewHolder.postTitle?.visibility = View.GONE
                }
                // For spContentType 1, postContent is a JSON array of BlueLinkModel segments,
                // which is turned into HTML. Type 1 segments are plain text. Every other type
                // holds a nested JSON BlueLinkContexModel with a link URL and a link name.
                if (post?.spContentType == 1) {
                    val gson = Gson() // 创建Gson对象
                    // Malformed JSON makes Gson throw here, and nothing in getView catches it.
                    val blueLinkModel: List<BlueLinkModel> = gson.fromJson(
                        post?.postContent(), object : TypeToken<List<BlueLinkModel>>() {}.type
                    )
                    val douHuangLinkBuilder = StringBuilder()
                    for (i in blueLinkModel.indices) {
                        if (blueLinkModel[i].type == 1) {
                            // The text is HTML-escaped before newlines become <br>. Characters
                            // such as < or & in the post therefore show as text and do not become
                            // markup.
                            val spanText: String =
                                "<span>" + YWStringUtils.newlinesToBr(encodeHtml(blueLinkModel[i].context)) + "</span>"
                            douHuangLinkBuilder.append(spanText)
                        } else {
                            val contexModel =
                                gson.fromJson(
                                    blueLinkModel[i].context,
                                    BlueLinkContexModel::class.java
                                )
                            // Each link becomes an anchor that starts with an empty img tag. The
                            // ImageGetter below swaps that tag for the link icon before the
                            // escaped link name. A span holding a single space is then added so
                            // the next segment does not touch the link.
                            douHuangLinkBuilder.append("<span>")
                                .append("<a href=\"").append(encodeHtml(contexModel.linkUrl))
                                .append("\" >").append("<img src=\"\">")
                                .append(encodeHtml(contexModel.linkName)).append("</a>").append("</span>")
                            douHuangLinkBuilder.append("<span>").append(" ").append("</span>")
                        }
                    }
                    // The icon size is the 16dp dimension in pixels. loadLinkIcon uses it for both
                    // width and height.
                    val size = YWResUtil.getDimension2(
                        viewHolder.postContent?.context, R.dimen.common_dp_16
                    ).toInt()

                    // Every img tag is resolved through loadLinkIcon, which ignores the source, so
                    // all links get the same square icon.
                    val htmlText =
                        Html.fromHtml(douHuangLinkBuilder.toString(), { source: String ->
                            loadLinkIcon(size, source)
                        }, null)

                    viewHolder.postContent?.text = htmlText
                    // Without LinkMovementMethod, the anchors would render but would not respond
                    // to taps.
                    viewHolder.postContent?.movementMethod = LinkMovementMethod.getInstance()
                } else {
                    // Each newline is doubled, and the second newline of each pair is then shrunk
                    // to 6dp, which gives a small gap between paragraphs. For example, "a\nb"
                    // becomes "a\n\nb". The match covers indexes 1 to 3, so the span covers index
                    // 2 to 3, which is only the added newline.
                    val content = post!!.postContent().replace("\n", "\n\n")
                    val spanText = SpannableString(content)
                    val m = Pattern.compile("\n\n").matcher(content)
                    while (m.find()) {
                        spanText.setSpan(
                            AbsoluteSizeSpan(6, true),
                            m.start() + 1,
                            m.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    // Replaces emotion codes in the spanned text with images sized to the content
                    // TextView's text size.
                    val emotionContent = EmoUtils.buildEmotionText(
                        context, spanText, viewHolder.postContent!!.textSize, 1f, 3
                    )
                    viewHolder.postContent?.text = emotionContent
                }
                // A non-empty image list gets a fresh 3-column grid adapter on every header bind.
                // A null or empty list hides the grid.
                val images = post!!.images
                if (images != null && images.isNotEmpty()) {
                    viewHolder.imageList?.visibility = View.VISIBLE
                    viewHolder.imageList?.layoutManager = GridLayoutManager(context, 3)
                    val imageGridAdapter = PostDetailImageGridAdapter(
                        context as Activity, bookId, sourceTag
                    )
                    imageGridAdapter.setImages(images)
                    viewHolder.imageList?.adapter = imageGridAdapter
                } else {
                    viewHolder.imageList?.visibility = View.GONE
                }
                viewHolder.postCount?.setTextColor(
                    adjustColorAlpha(
                        ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
                    )
                )
                // A count of 0 or less hides the label instead of showing "0".
                if (commentCount > 0) {
                    viewHolder.postCount?.visibility = View.VISIBLE
                    viewHolder.postCount?.text = commentCount.toString()
                } else {
                    viewHolder.postCount?.visibility = View.GONE
                }
                // Highlights one sort tab and dims the other. sortType -1 selects the early tab;
                // every other value selects the new tab.
                if (sortType == -1) {
                    viewHolder.earlyLayout?.background =
                        AppCompatResources.getDrawable(
                            context, R.drawable.bg_para_comment_sort_by_time
                        )
                    viewHolder.earlyText?.setTextColor(
                        ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                    )
                    viewHolder.newLayout?.background = null
                    viewHolder.newText?.setTextColor(
                        adjustColorAlpha(
                            ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
                        )
                    )
                } else {
                    viewHolder.newLayout?.background =
                        AppCompatResources.getDrawable(
                            context, R.drawable.bg_para_comment_sort_by_time
                        )
                    viewHolder.newText?.setTextColor(
                        ResourcesCompat.getColor(context.resources, R.color.neutral_content, null)
                    )
                    viewHolder.earlyLayout?.background = null
                    viewHolder.earlyText?.setTextColor(
                        adjustColorAlpha(
                            ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
                        )
                    )
                }
                // These handlers update sortType and the listener, but they do not re-bind this
                // header. The tab styling changes only on the next getView of row 0.
                viewHolder.earlyLayout?.setOnClickListener { v: View ->
                    onSortDefaultClicked(v)
                }
                viewHolder.newLayout?.setOnClickListener { v: View ->
                    onSortByTimeClicked(v)
                }
                headerHeight = viewHolder.headerLayout?.height ?: 0
            }
        } else if (getItemViewType(position) == TYPE_EMPTY) {
            // Empty row: shows the empty-state layout and hides the header and comment layouts.
            viewHolder.headerLayout?.visibility = View.GONE
            viewHolder.postLayout?.visibility = View.GONE
            viewHolder.emptyLayout?.visibility = View.VISIBLE
            viewHolder.waitText?.setTextColor(
                adjustColorAlpha(
                    ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
                )
            )
            // The "first post" guide gets its click handler and statistics only when a post is
            // loaded. onNullCommentGuideClicked relies on this because it force-unwraps post.
            if (post != null) {
                viewHolder.firstPostText?.setOnClickListener { v: View ->
                    onNullCommentGuideClicked(
                        v
                    )
                }

                val statusJson = buildPostStatJson(bookId, post!!.postId)
                StatisticsBinder.bindStatistical(
                    viewHolder.firstPostText,
                    AppStaticButtonStat("null_comment_guide", statusJson)
                )
            }
        } else {
            // Comment row: shows the comment layout and binds the CommentInfo at position - 1.
            viewHolder.headerLayout?.visibility = View.GONE
            viewHolder.postLayout?.visibility = View.VISIBLE
            viewHolder.emptyLayout?.visibility = View.GONE
            val postAndReply = getItem(position)
            val item: PostDetailModel.Comment? = postAndReply?.commentInfo
            // A CommentInfo without a comment body returns the row with the layout toggled but
            // none of its fields bound.
            if (postAndReply == null || item == null) {
                return view
            }
            val user = item.userInfo
            viewHolder.committerAvatar?.setBorderWidth(0)

            // userInfo is force-unwrapped, so a comment without a user throws. The placeholder
            // choice matches the header avatar logic.
            val options: RequestOptions = if (user!!.author) {
                RequestOptions().placeholder(R.drawable.skin_author_page_default_icon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
            } else {
                RequestOptions().placeholder(R.drawable.skin_user_center_default_user_icon)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
            }

            Glide.with(context).load(user.avatar).apply(options).into(viewHolder.committerAvatar!!)
            viewHolder.committerAvatar?.setOnClickListener { v: View ->
                onCommentAvatarClicked(
                    user,
                    v
                )
            }
            YWImageLoader.displayImageSized(
                viewHolder.committerAvatarDress, user.avatarDressUrl
            )
            // Uses the same 14-character truncation and placeholder rule as the author name in the
            // header.
            val userName = user.name
            if (userName != null && userName.isNotEmpty()) {
                if (userName.length > 14) {
                    viewHolder.committerName?.text = "${userName.substring(0, 14)}..."
                } else {
                    viewHolder.committerName?.text = userName
                }
            } else {
                viewHolder.committerName?.text = "用户名"
            }
            viewHolder.committerName?.setTextColor(
                adjustColorAlpha(
                    ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
                )
            )

            viewHolder.committerName?.setOnClickListener { v: View ->
                onCommentNameClicked(user, v)
            }
            // A positive floor shows as "N楼", for example 3 becomes "3楼". A floor of 0 or below
            // clears the text so a recycled row does not keep an old floor.
            if (item.floor > 0) {
                viewHolder.floorCommitterText?.text = item.floor.toString() + "楼"
            } else {
                viewHolder.floorCommitterText?.text = ""
            }
            viewHolder.committerIpAddress?.text = item.ipInfo
            // The publish time is written only when createTime is present.
            item.createTime?.let { setPublishTime(it, viewHolder.committerPublishTime) }
            viewHolder.committerTagGroup?.setAuthor(user.author)
            viewHolder.committerTagGroup?.setCommentOfficer(user.bookReviewer)
            StatisticsBinder.bindStatistical(
                viewHolder.committerTagGroup?.ugcCommentOfficerTag
            ) { map: DataSet ->
                map.put("pdid", "post_detail")
                map.put("dt", "button")
                map.put("did", "evaluator")
                map.put("x2", "3")
            }
            viewHolder.committerTagGroup?.setBookFans(user.title, user.titleLevel)
            val sectionComment = item.commentContent()

            viewHolder.sectionComment?.text = sectionComment


            // The long press opens the delete or report menu. It returns true so the long press
            // does not also trigger the click handler on the same text.
            viewHolder.sectionComment?.setOnLongClickListener { v: View ->
                onCommentLongClick(
                    item, viewHolder, postAndReply, v
                )
            }

            // A tap on the comment text opens a reply panel that addresses the commenter by
            // nickname.
            viewHolder.sectionComment?.setOnClickListener { v: View ->
                onCommentClick(item, user, v)
            }

            // Each stat payload carries bid, post_id and respond_id, built by
            // buildCommentStatJson.
            StatisticsBinder.bindStatistical(
                viewHolder.postContainer,
                AppStaticButtonStat("comment", buildCommentStatJson(item.commentId))
            )

            StatisticsBinder.bindStatistical(
                viewHolder.praiseLayout,
                AppStaticButtonStat("comment_likes", buildCommentStatJson(item.commentId))
            )

            // 暖心动作ui
            val roleInteract = item.roleInteract
            // Shows only the first role's nickname, cut to 10 characters plus "..." when longer,
            // followed by the interaction description. That nickname is force-unwrapped. A missing
            // or empty role list hides the line.
            val roleNameList = roleInteract?.roleNameList
            if (roleInteract != null && roleNameList != null && roleNameList.isNotEmpty()) {
                viewHolder.roleActionText?.visibility = View.VISIBLE
                val roleName = roleNameList[0].nickName!!
                val actionDesc = roleInteract.interactionDesc
                val actionText =
                    if (roleName.length > 10) "${roleName.substring(0, 10)}..." else roleName
                viewHolder.roleActionText?.text = "$actionText $actionDesc"
                viewHolder.roleActionText?.setTextColor(
                    adjustColorAlpha(
                        ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
                    )
                )
            } else {
                viewHolder.roleActionText?.visibility = View.GONE
            }

            // 点赞逻辑
            if (item.likeCount <= 0) {
                // A like count of 0 or less shows the fixed label in the default typeface. A
                // positive count is formatted and shown in the numeric typeface.
                viewHolder.praiseButton?.text = "点赞"
                viewHolder.praiseButton?.typeface = null
            } else {
                viewHolder.praiseButton?.text = StringFormatUtil.formatCount(item.likeCount)
                viewHolder.praiseButton?.typeface = Utility.getTypeface("100", true)
            }
            // Sets the icon and text color from the stored support flag. praiseComment later flips
            // that flag.
            val isPraised = item.support
            updatePraiseView(
                isPraised, viewHolder.praiseButton!!, viewHolder.praiseIcon!!
            )
            // INoDoubleOnClickListener filters rapid repeat taps. A logged-out user is sent to
            // login, and the praise is queued as the login callback. It runs only when that
            // callback reports which == 1.
            val praiseListener: View.OnClickListener = object : INoDoubleOnClickListener() {
                override fun onNoDoubleClick(v: View) {
                    if (!LoginManager.isLogin()) {
                        (context as ReaderBaseActivity).startLogin()
                        (context as ReaderBaseActivity).setLoginNextTask { which ->
                            if (which != 1) return@setLoginNextTask
                            praiseComment(
                                viewHolder.praiseButton!!, viewHolder.praiseIcon!!,
                                viewHolder.praiseLayout!!, item
                            )
                        }
                        return
                    }
                    praiseComment(
                        viewHolder.praiseButton!!,
                        viewHolder.praiseIcon!!,
                        viewHolder.praiseLayout!!,
                        item
                    )
                }
            }

            // Only the first comment row can be highlighted. It gets a 24%-alpha primary overlay
            // for 2000 ms, and then its previous background is put back. Every other comment row
            // clears its background, which also removes a highlight carried over by a recycled
            // view.
            if (position == 1 && highlightEnabled && item.commentId == highlightCommentId) {
                val drawable = ColorDrawableUtils.ShapeDrawableBuilder()
                    .setSolidColor(
                        adjustColorAlpha(
                            YWResUtil.getColor(context, R.color.primary_overlay), 0.24f
                        )
                    )
                    .build()
                val oldBg = view.background
                view.background = drawable
                // The restore runs on the view itself after the delay, whatever position the view
                // shows by then.
                view.postDelayed({
                    view.background = oldBg
                }, 2000L)
            } else {
                view.background = null
            }

            viewHolder.praiseLayout?.setOnClickListener(praiseListener)

            viewHolder.replyButton?.setTextColor(
                adjustColorAlpha(
                    ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
                )
            )
            // A positive reply count shows the number in the numeric typeface. Otherwise the fixed
            // reply label is shown with the default typeface.
            if (item.replyCount > 0) {
                viewHolder.replyButton?.typeface = Utility.getTypeface("100", true)
                viewHolder.replyButton?.text = item.replyCount.toString()
            } else {
                viewHolder.replyButton?.text = "回复"
                viewHolder.replyButton?.typeface = null
            }
            viewHolder.replyRow?.setOnClickListener { v: View? ->
                onReplyIconClick(item, v)
            }

            StatisticsBinder.bindStatistical(
                viewHolder.replyRow,
                AppStaticButtonStat("reply_icon", buildCommentStatJson(item.commentId))
            )

            // Which preview lines appear depends on replyCount, not on the list size. A count of 1
            // shows one line and a count of 2 shows two. Any other count shows two lines plus
            // "全部N条回复"; for example, a replyCount of 5 shows "全部5条回复". In the two-line cases, the
            // texts are set only when at least two replies came with the comment.
            val replyListNew = postAndReply.replyInfoList
            if (replyListNew != null && replyListNew.isNotEmpty()) {
                viewHolder.replyLayout?.visibility = View.VISIBLE
                when (item.replyCount) {
                    1 -> {
                        viewHolder.reply1Text?.visibility = View.VISIBLE
                        viewHolder.reply2Text?.visibility = View.GONE
                        viewHolder.allReplyText?.visibility = View.GONE
                        viewHolder.reply1Text?.text = buildReplySpannable(replyListNew[0])
                    }

                    2 -> {
                        viewHolder.reply1Text?.visibility = View.VISIBLE
                        viewHolder.reply2Text?.visibility = View.VISIBLE
                        viewHolder.allReplyText?.visibility = View.GONE
                        if (replyListNew.size > 1) {
                            viewHolder.reply1Text?.text = buildReplySpannable(replyListNew[0])
                            viewHolder.reply2Text?.text = buildReplySpannable(replyListNew[1])
                        }
                    }

                    else -> {
                        viewHolder.reply1Text?.visibility = View.VISIBLE
                        viewHolder.reply2Text?.visibility = View.VISIBLE
                        viewHolder.allReplyText?.visibility = View.VISIBLE
                        if (replyListNew.size > 1) {
                            viewHolder.reply1Text?.text = buildReplySpannable(replyListNew[0])
                            viewHolder.reply2Text?.text = buildReplySpannable(replyListNew[1])
                        }
                        viewHolder.allReplyText?.text = "全部" + item.replyCount + "条回复"
                    }
                }
            } else {
                viewHolder.replyLayout?.visibility = View.GONE
            }
            // This click statistic is bound even when the reply preview is hidden.
            StatisticsBinder.bindStatistical(
                viewHolder.replyLayout,
                AppStaticButtonStat("more_reply", buildCommentStatJson(item.commentId))
            )
            // Tapping the preview area opens the same reply detail screen as the reply icon.
            viewHolder.replyLayout?.setOnClickListener { v: View ->
                onReplyToComment(item, v)
            }
        }
        return view
    }

    /**
     * Builds the x5 statistic payload. org.json's put with a null value drops the key, so post_id
     * is left out before setHeader, and respond_id is left out for a null comment id.
     */
    private fun buildCommentStatJson(commentId: String?): String {
        val json = JSONObject()
        json.put("bid", bookId)
        json.put("post_id", post?.postId)
        json.put("respond_id", commentId)
        return json.toString()
    }

    /**
     * Same shape as buildCommentStatJson without respond_id, used for the empty-state guide. A
     * JSONException is only logged, and the partly filled JSON is still returned.
     */
    private fun buildPostStatJson(bookId: String?, postId: String?): String {
        val json = JSONObject()
        try {
            json.put("bid", bookId)
            json.put("post_id", postId)
        } catch (e: JSONException) {
            Logger.w("PostDetailAdapter", "buildX5Json failed.")
        }
        return json.toString()
    }

    /**
     * Toggles the comment's praise state and updates the button at once, before the server
     * answers. Without a network it shows a toast and changes nothing. Cancelling sends operate
     * type 4 and praising sends type 3. Both callbacks only log, so after a failure the local
     * model and the view stay toggled.
     */
    private fun praiseComment(
        praiseButton: TextView,
        praiseIcon: ImageView,
        praiseLayout: RelativeLayout,
        item: PostDetailModel.Comment,
    ) {
        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(context, "网络错误,请稍后重试", 0).show()
            return
        }
        if (item.support) {
            item.support = false
            // Example: a count of 1 drops to 0 here, so the button shows the "点赞" label again
            // instead of "0".
            item.likeCount--
            if (item.likeCount == 0) {
                praiseButton.text = "点赞"
                praiseButton.typeface = null
            } else {
                praiseButton.typeface = Utility.getTypeface("100", true)
                praiseButton.text = StringFormatUtil.formatCount(item.likeCount)
            }
            updatePraiseView(false, praiseButton, praiseIcon)
            UgcService.commentPraise(
                bookId,
                item.commentId,
                4,
                object : PostPraiseListener {
                    override fun onSuccess() {
                        Logger.e(
                            "PostDetailAdapter",
                            "doPraise success, operateType = 4",
                            true
                        )
                    }

                    override fun onFailed(errorCode: Int, msg: String) {
                        Logger.e(
                            "PostDetailAdapter",
                            "doPraise fail, operateType = 4",
                            true
                        )
                    }
                })
        } else {
            // The count goes up by one; for example, 0 becomes 1 and is shown formatted in the
            // button.
            item.support = true
            item.likeCount++
            praiseButton.text = StringFormatUtil.formatCount(item.likeCount)
            updatePraiseView(true, praiseButton, praiseIcon)
            UgcService.commentPraise(
                bookId,
                item.commentId,
                3,
                object : PostPraiseListener {
                    override fun onSuccess() {
                        Logger.e(
                            "PostDetailAdapter",
                            "doPraise success, operateType = 3",
                            true
                        )
                    }

                    override fun onFailed(errorCode: Int, msg: String) {
                        Logger.e(
                            "PostDetailAdapter",
                            "doPraise fail, operateType = 3",
                            true
                        )
                    }
                })
            // The praise popup animation plays only when a praise is added, never when one is
            // removed.
            AgreePopupWindow.show(context as Activity, praiseButton, praiseLayout)
        }
    }

    /**
     * Swaps the praise icon background and text color for the given state. A drawable that fails
     * to load leaves the current icon in place, but the text color still changes.
     */
    private fun updatePraiseView(
        isPraised: Boolean, praiseButton: TextView, praiseIcon: ImageView,
    ) {
        if (isPraised) {
            val praisedDrawable = getDrawableFromRes(R.drawable.ugc_praise_self, context)
            if (null != praisedDrawable) {
                praiseIcon.background = praisedDrawable
            }
            praiseButton.setTextColor(ResourcesCompat.getColor(context.resources, R.color.negative_content, null))
        } else {
            val praiseDrawable = getDrawableFromRes(R.drawable.ugc_praise_icon, context)
            if (null != praiseDrawable) {
                praiseIcon.background = praiseDrawable
            }
            praiseButton.setTextColor(
                adjustColorAlpha(
                    ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
                ),
            )
        }
    }

    /**
     * Builds one reply preview line as "name回复target: content", or "name: content" when extend is
     * empty. The name and the target part are colored. Example: name "A" and target "B" give the
     * prefix "A回复B: " with length 6. The spans then cover index 0 to 1 for "A" and index 3 to 6
     * for "B: ", so the colon and space take the target's color.
     */
    private fun buildReplySpannable(replyItem: PostDetailModel.Reply): CharSequence {
        val user = replyItem.userInfo
        val replyCommentName = replyItem.extend
        val userName = user?.name
        // A null userName is turned into the text "null" by the concatenation. In that case no
        // color span is applied further down.
        val prefix: String = if (!TextUtils.isEmpty(replyCommentName)) {
            userName + "回复" + replyCommentName + ": "
        } else {
            userName + ": "
        }
        val replyContent = "$prefix${replyItem.commentContent}"
        val reply = SpannableString(replyContent)
        // The prefix always ends in ": ", so this check never fails.
        if (!TextUtils.isEmpty(prefix)) {
            val color1 = adjustColorAlpha(
                ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f
            )
            if (userName != null) {
                reply.setSpan(
                    ForegroundColorSpan(color1),
                    0,
                    userName.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                if (replyCommentName != null) {
                    reply.setSpan(
                        ForegroundColorSpan(color1),
                        userName.length + "回复".length,
                        prefix.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
        }
        return reply
    }

    /**
     * Selects the early order (-1), saves it as the user's preference, and asks the owner to
     * reload through OnSortClickListener. Without a network it shows an error toast and keeps the
     * current order. The click is tracked in both cases.
     */
    private fun onSortDefaultClicked(v: View) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            ReaderToast.makeTextWithMessage(context, "出错啦，请稍后重试", 0).show()
            EventTrackAgent.onClick(v)
            return
        }
        sortType = -1
        XXUserConfig.setPostDetailCommentSortType(sortType)
        if (null != sortClickListener) {
            sortClickListener!!.onSortClick(sortType)
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * Maps null to "" so that missing link fields become empty HTML text instead of the text
     * "null".
     */
    private fun encodeHtml(text: String?): String {
        return if (text == null) "" else TextUtils.htmlEncode(text)
    }

    /**
     * Returns the same link icon for every img tag, with square bounds of the given size. The
     * source argument is not used.
     */
    private fun loadLinkIcon(size: Int, source: String?): Drawable? {
        val drawable = ResourcesCompat.getDrawable(
            context.resources, R.drawable.post_link_icon, null
        )
        drawable?.setBounds(0, 0, size, size)

        return drawable
    }

    /**
     * Same as onSortDefaultClicked, but selects the time order (1).
     */
    private fun onSortByTimeClicked(v: View) {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            ReaderToast.makeTextWithMessage(context, "出错啦，请稍后重试", 0).show()
            EventTrackAgent.onClick(v)
            return
        }
        sortType = 1
        XXUserConfig.setPostDetailCommentSortType(sortType)
        if (null != sortClickListener) {
            sortClickListener!!.onSortClick(sortType)
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * Opens the commenter's profile link through URLCenter and tracks the click;
     * onCommentNameClicked does the same for the name.
     */
    private fun onCommentAvatarClicked(user: PostDetailModel.User, v: View) {
        URLCenter.excuteURL(context as Activity, user.userQurl)
        EventTrackAgent.onClick(v)
    }

    private fun onCommentNameClicked(user: PostDetailModel.User, view: View) {
        URLCenter.excuteURL(context as Activity, user.userQurl)
        EventTrackAgent.onClick(view)
    }

    /**
     * A logged-out user is sent to login; the safe cast makes this a no-op in other activities.
     * Otherwise a reply panel opens with the post's id as both the target id and the post id, so
     * the reply goes to the post itself.
     */
    private fun onNullCommentGuideClicked(v: View) {
        if (!LoginManager.isLogin()) {
            (context as? ReaderBaseActivity)?.startLogin()
        } else {
            UgcService.showPostReplyPanel(
                fm,
                bookId,
                post?.postTag,
                post!!.postId,
                post!!.postId,
                "postDetail"
            )
        }
        EventTrackAgent.onClick(v)
    }

    /**
     * A time of 0 or less shows the fixed placeholder label and logs an error. Any other value is
     * formatted by StringFormatUtil.
     */
    private fun setPublishTime(createTime: Long, publishTime: TextView?) {
        if (createTime <= 0) {
            publishTime?.text = "发表时间"
            Logger.e("PostDetailAdapter", "setPublishTime createTime < 0", true)
        } else {
            val time = StringFormatUtil.formatPublishTime(createTime)
            publishTime?.text = time
        }
    }

    /**
     * Logged-out users are sent to login. Otherwise a reply panel opens that targets this comment
     * and shows the commenter's name. Nothing opens if the post is not set yet.
     */
    private fun onCommentClick(item: PostDetailModel.Comment, user: PostDetailModel.User, view: View) {
        if (!LoginManager.isLogin()) {
            (context as ReaderBaseActivity).startLogin()
        } else {
            post?.let {
                UgcService.showPostReplyPanelWithNickname(
                    fm,
                    bookId,
                    it.postTag,
                    item.commentId,
                    it.postId,
                    user.name,
                    "postDetail"
                )
            }
        }
        EventTrackAgent.onClick(view)
    }

    /**
     * The view argument is not used. The menu anchors on the comment text view, and returning true
     * consumes the long press.
     */
    private fun onCommentLongClick(
        item: PostDetailModel.Comment,
        viewHolder: ViewHolder,
        post: PostDetailModel.CommentInfo,
        view: View,
    ): Boolean {
        showCommentMenu(item.userInfo!!, viewHolder.sectionComment!!, post)
        return true
    }

    /**
     * The popup menu is dismissed first so it is not left open behind the confirmation dialog.
     */
    private fun showDeleteConfirmDialog(
        window: PopupWindowWithArrow,
        post: PostDetailModel.CommentInfo,
        v: View?
    ) {
        window.dismiss()
        val alertDialog = AlertDialog.Builder(context)
            .setTitle("确认删除评论")
            .setMessage("删除后评论将不再展示，无法找回")
            .setPositiveButton(
                "确认删除"
            ) { dialog, which -> onDeleteConfirmed(post, dialog, which) }
            .setNegativeButton(
                "取消"
            ) { dialog, which -> onDeleteCancelled(dialog, which) }
            .create()

        alertDialog.setDialogHeight(context.resources.getDimensionPixelOffset(R.dimen.main_back_dialog_height))
        alertDialog.show()
        EventTrackAgent.onClick(v)
    }

    /**
     * Starts the delete request and records which dialog button was pressed.
     */
    private fun onDeleteConfirmed(
        post: PostDetailModel.CommentInfo,
        dialog: DialogInterface?,
        which: Int
    ) {
        deleteComment(post)
        EventTrackAgent.trackDialogButtonClick(dialog, which)
    }

    private fun onDeleteCancelled(dialog: DialogInterface?, which: Int) {
        EventTrackAgent.trackDialogButtonClick(dialog, which)
    }

    /**
     * Sends a delete request for the comment with operate type 2; a null comment id is sent as "".
     * On success it moves to the UI thread and removes that CommentInfo from the list by equality.
     * It then notifies OnCommentDeleteListener, refreshes the list and shows a toast. A failure is
     * silently ignored and the comment stays listed.
     */
    private fun deleteComment(post: PostDetailModel.CommentInfo) {
        UgcService.deletePost(
            bookId,
            post.commentInfo?.commentId ?: "",
            2,
            object : PostDeleteListener {
                override fun onSuccess() {
                    (context as PostDetailActivity).runOnUiThread { refreshAfterDelete(post) }
                }

                private fun refreshAfterDelete(post: PostDetailModel.CommentInfo) {
                    commentInfoList.remove(post)
                    commentDeleteListener?.onCommentDeleted()
                    if (commentCount == 0) notifyDataSetChanged()
                    else notifyDataSetChanged()
                    ReaderToast.makeTextWithMessage(context, "删除成功", 0).show()
                }

                override fun onFailed(errorCode: Int, msg: String) {}
            })
    }

    /**
     * Passes the comment id and a fixed code to MiscService.shareWithLogin, then closes the menu
     * and tracks the click.
     */
    private fun onReportCommentClicked2(v: View, window: PopupWindowWithArrow, post: PostDetailModel.CommentInfo) {
        MiscService.shareWithLogin(
            context as Activity,
            bookId,
            post.commentInfo?.commentId ?: "",
            1191
        )
        window.dismiss()
        EventTrackAgent.onClick(v)
    }

    /**
     * Opens the reply detail screen for this comment. onReplyToComment below does exactly the same
     * for the preview area.
     */
    private fun onReplyIconClick(comment: PostDetailModel.Comment, v: View?) {
        UgcService.openPostReplyDetail(context, bookId, sourceTag ?: "", comment.commentId, null)
        EventTrackAgent.onClick(v)
    }

    private fun onReplyToComment(model: PostDetailModel.Comment, v: View) {
        UgcService.openPostReplyDetail(context, bookId, sourceTag ?: "", model.commentId, null)
        EventTrackAgent.onClick(v)
    }

    /**
     * Shows a small menu above the long-pressed comment. Share is always hidden. The author of the
     * comment, as judged by ReplyUtil.isSelf on its guid, sees only delete; anyone else sees only
     * report. Both entries get statistics bound with the same comment payload. The popup is not
     * focusable and is shown at offset (44, 0) from the anchor.
     */
    private fun showCommentMenu(
        userInfo: PostDetailModel.User,
        root: View,
        postAndReply: PostDetailModel.CommentInfo,
    ) {
        val popupWindow = PopupWindowWithArrow(context, true)

        val favoritePopupWindow =
            LayoutInflater.from(context).inflate(
                R.layout.popup_quick_menu_paragraph_comment, null, false
            )
        val isSelf = ReplyUtil.isSelf(userInfo.guid)
        val shareLayout = favoritePopupWindow.findViewById<View>(R.id.ll_share) as LinearLayout
        val reportLayout = favoritePopupWindow.findViewById<View>(R.id.ll_report) as LinearLayout
        val deleteLayout = favoritePopupWindow.findViewById<View>(R.id.ll_delete) as LinearLayout

        shareLayout.visibility = View.GONE
        if (isSelf) {
            deleteLayout.visibility = View.VISIBLE
            reportLayout.visibility = View.GONE
            deleteLayout.setOnClickListener { v: View -> showDeleteConfirmDialog(popupWindow, postAndReply, v) }
        } else {
            deleteLayout.visibility = View.GONE
            reportLayout.visibility = View.VISIBLE
            reportLayout.setOnClickListener { v: View ->
                onReportCommentClicked2(
                    v, popupWindow, postAndReply
                )
            }
        }

        val statusJson = buildCommentStatJson(postAndReply.commentInfo?.commentId)
        StatisticsBinder.bindStatistical(deleteLayout, object : IStatistical {
            override fun collect(params: DataSet?) {
                params?.apply {
                    put("pdid", "post_detail")
                    put("dt", "button")
                    put("did", "respond_delete")
                    put("x2", "3")
                    put("x5", statusJson)
                }
            }
        })

        StatisticsBinder.bindStatistical(reportLayout, object : IStatistical {
            override fun collect(params: DataSet?) {
                params?.apply {
                    put("pdid", "post_detail")
                    put("dt", "button")
                    put("did", "respond_report")
                    put("x2", "3")
                    put("x5", statusJson)
                }
            }
        })

        popupWindow.setContent(favoritePopupWindow)
        popupWindow.setFocusable(false)
        popupWindow.show(root, 44, 0)
    }

    /**
     * Holds the child views looked up once per inflated row. Every field is nullable because
     * header, empty and comment rows all share one holder.
     */
    class ViewHolder {
        var headerLayout: LinearLayout? = null
        var postLayout: LinearLayout? = null
        var emptyLayout: RelativeLayout? = null
        var userAvatar: UserCircleImageView? = null
        var userName: TextView? = null
        var userTagGroup: UgcTagViewGroup? = null
        var publishTime: TextView? = null
        var ipAddress: TextView? = null
        var essenceLayout: LinearLayout? = null
        var postTitle: TextView? = null
        var postContent: TextView? = null
        var imageList: RecyclerView? = null
        var postCount: TextView? = null
        var earlyLayout: LinearLayout? = null
        var earlyText: TextView? = null
        var newLayout: LinearLayout? = null
        var newText: TextView? = null
        var committerAvatar: UserCircleImageView? = null
        var committerName: TextView? = null
        var committerTagGroup: UgcTagViewGroup? = null
        var committerPublishTime: TextView? = null
        var committerIpAddress: TextView? = null
        var sectionComment: TextView? = null
        var replyLayout: LinearLayout? = null
        var reply1Text: TextView? = null
        var reply2Text: TextView? = null
        var allReplyText: TextView? = null
        var postContainer: RelativeLayout? = null
        var praiseButton: TextView? = null
        var praiseIcon: ImageView? = null
        var praiseLayout: RelativeLayout? = null
        var replyRow: RelativeLayout? = null
        var replyButton: TextView? = null
        var replyIcon: ImageView? = null
        var postTypeText: TextView? = null
        var firstPostText: TextView? = null
        var floorCommitterText: TextView? = null
        var waitText: TextView? = null
        var userAvatarDress: ImageView? = null
        var committerAvatarDress: ImageView? = null
        var roleActionText: TextView? = null
    }

    /**
     * Receives the new sortType (-1 or 1) after a tab click. The owner is expected to reload the
     * comments in that order.
     */
    interface OnSortClickListener {
        fun onSortClick(sortType: Int)
    }

    /**
     * Called after a successful delete has removed the comment from commentInfoList and before the
     * list is refreshed.
     */
    interface OnCommentDeleteListener {
        fun onCommentDeleted()
    }
}
