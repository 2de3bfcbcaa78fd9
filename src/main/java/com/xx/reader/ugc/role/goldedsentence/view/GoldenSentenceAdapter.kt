/*
 * Binds a list of user comments under a role audio item, with a sort header at position 0 and then
 * one row per comment, or a single placeholder row when there are none. The host sets bid, audio
 * and the listeners, appends pages through addComments and sets commentCount itself. Every row
 * comes from the same layout, and getView switches between the header, comment and empty sections
 * by visibility. A praise tap updates the Comment and its views at once and puts them back if the
 * request fails. A long press opens a popup: the writer's own comment gets a delete entry, which
 * goes through a confirm dialog and the delete service, and other comments get a report entry. The
 * chosen sort order is kept in a field and also saved in XXUserConfig.
 */
package com.xx.reader.ugc.role.goldedsentence.view

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.activity.ReaderBaseActivity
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
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.popup.AgreePopupWindow
import com.qq.reader.view.popup.PopupWindowWithArrow
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.R
import com.xx.reader.api.bean.role.RoleDocumentBean
import com.xx.reader.api.listener.PostDeleteListener
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.config.XXUserConfig
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.ugc.role.goldedsentence.Comment
import com.xx.reader.ugc.role.goldedsentence.User
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.imageloader.YWImageLoader

import org.json.JSONException
import org.json.JSONObject

/**
 * roleId and fromPage are only read when building the user statistics JSON. Several handlers cast
 * context to Activity or ReaderBaseActivity without a check, so the adapter needs an activity
 * context.
 */
class GoldenSentenceAdapter(
    private val context: Context,
    private val roleId: String?,
    private val fromPage: Int?
) : BaseAdapter() {

    companion object

    /**
     * Receives the new sort value, 1 or 9, after the adapter has already stored it in sortType and
     * XXUserConfig. The adapter does not clear or reload comments itself.
     */
    interface OnSortClickListener {
        fun onSortClick(sort: Int)
    }

    /**
     * Called on the UI thread after the deleted comment has been removed from comments and before
     * the list is refreshed. The adapter never changes commentCount, so the header total stays the
     * same unless the host updates it.
     */
    interface OnCommentDeleteListener {
        fun onCommentDeleted()
    }

    /**
     * One holder type serves all three row kinds because they share one layout. It is created once
     * per inflated view and kept in the view's tag. Every field is nullable because each comes
     * straight from findViewById.
     */
    class ViewHolder {
        var headerLayout: LinearLayout? = null
        var postLayout: LinearLayout? = null
        var emptyLayout: RelativeLayout? = null
        var countText: TextView? = null
        var earlyLayout: LinearLayout? = null
        var earlyText: TextView? = null
        var newLayout: LinearLayout? = null
        var newText: TextView? = null
        var avatarFrame: FrameLayout? = null
        var avatarView: UserCircleImageView? = null
        var committerName: TextView? = null
        var tagGroup: UgcTagViewGroup? = null
        var publishTimeText: TextView? = null
        var ipAddressText: TextView? = null
        var sectionCommentText: TextView? = null
        var replyBox: LinearLayout? = null
        var replyText1: TextView? = null
        var replyText2: TextView? = null
        var allReplyText: TextView? = null
        var commentContainer: RelativeLayout? = null
        var praiseLayout: RelativeLayout? = null
        var praiseText: TextView? = null
        var praiseIcon: ImageView? = null
        var replyLayout: RelativeLayout? = null
        var replyBtnText: TextView? = null
        var replyIcon: ImageView? = null
        var firstText: TextView? = null
        var floorText: TextView? = null
        var waitText: TextView? = null
        var avatarDressIcon: ImageView? = null
        var rolePraiseText: TextView? = null
    }

    /**
     * Supplies ugcId, cbid, id and the unlock fields. While it is null, the placeholder prompt
     * gets no click handler, praise sends an empty cbid and delete sends 0.
     */
    private var audio: RoleDocumentBean.RoleAudio.Audio? = null
    private var bid: String = ""
    private var commentDeleteListener: OnCommentDeleteListener? = null
    /**
     * Public and set by the host. The header shows this number, not comments.size, and hides it
     * unless it is above 0.
     */
    var commentCount = 0
    /**
     * Backs every comment row: list row i shows comments[i - 1], because row 0 is the header.
     */
    val comments = ArrayList<Comment>()
    private var sortClickListener: OnSortClickListener? = null
    /**
     * Starts from the value saved in XXUserConfig, so the last choice carries over to new
     * adapters. Value 1 highlights the "early" option, and any other value highlights "new".
     */
    private var sortType = XXUserConfig.getGoldenSentenceCommentSortType()
    private var headerHeight = 0

    fun setBid(str: String) {
        bid = str
    }

    fun setAudio(audio: RoleDocumentBean.RoleAudio.Audio?) {
        this.audio = audio
    }

    fun setCommentDeleteListener(onCommentDeleteListener: OnCommentDeleteListener) {
        commentDeleteListener = onCommentDeleteListener
    }

    fun setSortClickListener(onSortClickListener: OnSortClickListener) {
        sortClickListener = onSortClickListener
    }

    /**
     * Appends without de-duplicating, so adding the same page twice shows its comments twice. Then
     * rebinds all rows.
     */
    fun addComments(list: List<Comment>) {
        this.comments.addAll(list)
        notifyDataSetChanged()
    }

    // Position 0 is the sort header; an empty list shows a single placeholder row after it.
    override fun getCount(): Int {
        // For example, 0 comments gives 2 rows (header and placeholder), and 3 comments gives 4
        // rows.
        return if (this.comments.isEmpty()) 2 else this.comments.size + 1
    }

    /**
     * Returns null for the header and the placeholder. For a comment row, row 1 maps to
     * comments[0], row 2 to comments[1], and so on.
     */
    override fun getItem(i: Int): Comment? {
        return if (getItemViewType(i) == 0 || getItemViewType(i) == 2) null else this.comments[i - 1]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Types are 0 for the header, 2 for the empty placeholder and 1 for a comment.
     * getViewTypeCount is not overridden, so BaseAdapter's default of one type applies and a
     * recycled view may come from any row kind. That is why each branch sets the visibility of the
     * sections again.
     */
    override fun getItemViewType(i: Int): Int {
        return if (i == 0) 0 else if (this.comments.isEmpty()) 2 else 1
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup?): View {
        val holder: ViewHolder
        val rootView: View
        // Inflates once and caches every sub-view in a new holder. A recycled view reuses the
        // holder stored in its tag.
        if (view == null) {
            rootView = LayoutInflater.from(this.context).inflate(R.layout.golden_sentence_item, viewGroup, false)
            val holder2 = ViewHolder()
            holder2.headerLayout = rootView.findViewById(R.id.ll_golden_sentence_header)
            holder2.postLayout = rootView.findViewById(R.id.ll_golden_sentence_post)
            holder2.emptyLayout = rootView.findViewById(R.id.rl_golden_sentence_empty)
            holder2.countText = rootView.findViewById(R.id.tv_golden_sentence_count)
            holder2.earlyLayout = rootView.findViewById(R.id.ll_golden_sentence_early)
            holder2.earlyText = rootView.findViewById(R.id.tv_golden_sentence_early)
            holder2.newLayout = rootView.findViewById(R.id.ll_golden_sentence_new)
            holder2.newText = rootView.findViewById(R.id.tv_golden_sentence_new)
            holder2.avatarFrame = rootView.findViewById(R.id.fl_golden_sentence_avatar)
            holder2.avatarView = rootView.findViewById(R.id.iv_golden_sentence_avatar)
            holder2.committerName = rootView.findViewById(R.id.tv_golden_sentence_committer_name)
            holder2.tagGroup = rootView.findViewById(R.id.ugc_golden_sentence_tag_group_committer)
            holder2.publishTimeText = rootView.findViewById(R.id.tv_golden_sentence_publish_time_committer)
            holder2.ipAddressText = rootView.findViewById(R.id.tv_golden_sentence_ip_address_committer)
            holder2.sectionCommentText = rootView.findViewById(R.id.tv_golden_sentence_section_comment)
            holder2.replyBox = rootView.findViewById(R.id.ll_golden_sentence_reply)
            holder2.replyText1 = rootView.findViewById(R.id.tv_reply_1)
            holder2.replyText2 = rootView.findViewById(R.id.tv_reply_2)
            holder2.allReplyText = rootView.findViewById(R.id.tv_all_reply)
            holder2.commentContainer = rootView.findViewById(R.id.rl_golden_sentence_container)
            holder2.praiseText = rootView.findViewById(R.id.golden_sentence_praise_btn)
            holder2.praiseIcon = rootView.findViewById(R.id.golden_sentence_praise_iv)
            holder2.praiseLayout = rootView.findViewById(R.id.rl_praise)
            holder2.replyLayout = rootView.findViewById(R.id.rl_golden_sentence_reply)
            holder2.replyBtnText = rootView.findViewById(R.id.golden_sentence_reply_btn)
            holder2.replyIcon = rootView.findViewById(R.id.golden_sentence_reply_iv)
            holder2.firstText = rootView.findViewById(R.id.tv_golden_sentence_first)
            holder2.floorText = rootView.findViewById(R.id.tv_golden_sentence_floor_committer)
            holder2.waitText = rootView.findViewById(R.id.tv_golden_sentence_wait)
            holder2.avatarDressIcon = rootView.findViewById(R.id.iv_golden_sentence_avatar_dress)
            holder2.rolePraiseText = rootView.findViewById(R.id.golden_sentence_role_praise_tv)
            rootView.tag = holder2
            holder = holder2
        } else {
            holder = view.tag as ViewHolder
            rootView = view
        }

        when {
            getItemViewType(i) == 0 -> {
                holder.headerLayout?.visibility = View.VISIBLE
                holder.postLayout?.visibility = View.GONE
                holder.emptyLayout?.visibility = View.GONE
                // The count, the unselected sort option and several other labels all use the
                // medium neutral colour at 48% alpha.
                holder.countText?.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
                if (this.commentCount > 0) {
                    holder.countText?.visibility = View.VISIBLE
                    holder.countText?.text = "${this.commentCount}"
                } else {
                    holder.countText?.visibility = View.GONE
                }
                // Highlights one of the two sort options from sortType. The selected one gets the
                // pill background and full-strength text, and the other loses its background.
                if (this.sortType == 1) {
                    holder.earlyLayout?.background = AppCompatResources.getDrawable(this.context, R.drawable.bg_para_comment_sort_by_time)
                    holder.earlyText?.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.neutral_content, null))
                    holder.newLayout?.background = null
                    holder.newText?.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
                } else {
                    holder.newLayout?.background = AppCompatResources.getDrawable(this.context, R.drawable.bg_para_comment_sort_by_time)
                    holder.newText?.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.neutral_content, null))
                    holder.earlyLayout?.background = null
                    holder.earlyText?.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
                }
                // Listeners are set again on every bind. When online, a tap stores 1, saves it and
                // notifies the host. The highlight itself only changes the next time row 0 is
                // bound. When offline, only an error toast appears and sortType stays unchanged.
                // The click is tracked either way.
                holder.earlyLayout?.setOnClickListener { v: View? ->
                    if (NetWorkUtil.isNetworkConnected(this.context)) {
                        this.sortType = 1
                        XXUserConfig.setGoldenSentenceCommentSortType(1)
                        this.sortClickListener?.onSortClick(this.sortType)
                        EventTrackAgent.onClick(v)
                    } else {
                        ReaderToast.makeTextWithMessage(this.context, "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                        EventTrackAgent.onClick(v)
                    }
                }
                // Same flow as the early option, but stores sort value 9.
                holder.newLayout?.setOnClickListener { v: View? ->
                    if (NetWorkUtil.isNetworkConnected(this.context)) {
                        this.sortType = 9
                        XXUserConfig.setGoldenSentenceCommentSortType(9)
                        this.sortClickListener?.onSortClick(this.sortType)
                        EventTrackAgent.onClick(v)
                    } else {
                        ReaderToast.makeTextWithMessage(this.context, "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
                        EventTrackAgent.onClick(v)
                    }
                }
                this.headerHeight = holder.headerLayout?.height ?: 0
            }

            getItemViewType(i) == 2 -> {
                holder.headerLayout?.visibility = View.GONE
                holder.postLayout?.visibility = View.GONE
                // Counts as unlocked when unlockStatus is 1, or when it is 2 and unlockTime is 0
                // or less. For example, status 2 with unlockTime 30 counts as locked, and so does
                // a null audio.
                var unlockStatus = false
                if (this.audio != null) {
                    val audio: RoleDocumentBean.RoleAudio.Audio? = this.audio
                    if (audio!!.unlockStatus == 1) {
                        unlockStatus = true
                    } else if (this.audio!!.unlockStatus == 2 && this.audio!!.unlockTime <= 0) {
                        unlockStatus = true
                    }
                }
                holder.emptyLayout?.visibility = View.VISIBLE
                // When unlocked, the wait text ends with a comma and is followed by the firstText
                // prompt. When locked, the wait text stands alone and firstText is hidden.
                if (unlockStatus) {
                    holder.waitText?.visibility = View.VISIBLE
                    holder.waitText?.text = "评论区虚位以待，"
                    holder.firstText?.visibility = View.VISIBLE
                } else {
                    holder.waitText?.visibility = View.VISIBLE
                    holder.waitText?.text = "评论区虚位以待"
                    holder.firstText?.visibility = View.GONE
                }
                holder.waitText?.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
                // The prompt only gets a handler when audio is set. A logged-out user is sent to
                // login through a safe cast, which does nothing if context is not a
                // ReaderBaseActivity. A logged-in user's tap posts an event on the
                // "golden_sentence_data_refresh" bus key.
                if (this.audio != null) {
                    holder.firstText?.setOnClickListener { v: View? ->
                        if (!LoginManager.isLogin()) {
                            (this.context as? ReaderBaseActivity)?.startLogin()
                            EventTrackAgent.onClick(v)
                        } else {
                            LiveDataBus.getInstance().with("golden_sentence_data_refresh").postValue(Any())
                            EventTrackAgent.onClick(v)
                        }
                    }
                    StatisticsBinder.bindStatistical(holder.firstText, AppStaticButtonStat("null_comment_guide", buildNullGuideJson(this.bid, this.audio!!.ugcId ?: "")))
                }
            }

            else -> {
                holder.headerLayout?.visibility = View.GONE
                holder.postLayout?.visibility = View.VISIBLE
                holder.emptyLayout?.visibility = View.GONE
                // Only the header and placeholder rows give null here, and they never reach this
                // branch. The early return just leaves such a row unbound.
                val comment = this.getItem(i) ?: return rootView
                val user = comment.user
                holder.avatarView?.setBorderWidth(0)
                // The placeholder avatar depends on whether authorHomeUrl is set. Both options
                // cache automatically and crop the image to a circle.
                val requestOptions: RequestOptions = if (user?.authorHomeUrl != null) {
                    RequestOptions().placeholder(R.drawable.skin_author_page_default_icon).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
                } else {
                    RequestOptions().placeholder(R.drawable.skin_user_center_default_user_icon).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).circleCrop()
                }
                // Assumes the layout always contains the avatar view. The !! throws if it does
                // not.
                Glide.with(this.context).load(user?.avatar).apply(requestOptions).into(holder.avatarView!!)
                holder.avatarFrame?.setOnClickListener { v: View? ->
                    openAvatarUrl(user, v)
                }
                StatisticsBinder.bindStatistical(holder.avatarFrame, AppStaticButtonStat("comment_head", buildUserJson(user)))
                // A missing dress URL is passed as an empty string rather than null.
                YWImageLoader.displayImageSized(holder.avatarDressIcon, user?.avatarDressUrl ?: "")
                // An empty or null name shows the placeholder label. A name longer than 14
                // characters keeps its first 14 and gains "...", so a 20-character name is shown
                // as 17 characters.
                val name = user?.name
                if (name == null || name.isEmpty()) {
                    holder.committerName?.text = "用户名"
                } else if (name.length > 14) {
                    holder.committerName?.text = name.substring(0, 14) + "..."
                } else {
                    holder.committerName?.text = name
                }
                holder.committerName?.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
                holder.committerName?.setOnClickListener { v: View? ->
                    openUserUrl(user, v)
                }
                StatisticsBinder.bindStatistical(holder.committerName, AppStaticButtonStat("comment_head", buildUserJson(user)))
                // A floor of 3 shows "3楼". Otherwise the text is cleared, so a recycled row does
                // not keep another comment's floor.
                if (comment.floor > 0) {
                    holder.floorText?.text = "${comment.floor}楼"
                } else {
                    holder.floorText?.text = ""
                }
                // Hidden first because views are reused. It is shown only when the first entry of
                // roleNameList has a non-empty nickName, and then it reads nickName followed by
                // interactionDesc. Later entries are ignored.
                holder.rolePraiseText?.visibility = View.GONE
                comment.roleInteract?.let { roleInteract ->
                    val roleNameList = roleInteract.roleNameList
                    var nickName: String? = null
                    if (roleNameList != null && roleNameList.isNotEmpty()) {
                        nickName = roleNameList[0]?.nickName
                    }
                    if (!TextUtils.isEmpty(nickName)) {
                        holder.rolePraiseText?.visibility = View.VISIBLE
                        holder.rolePraiseText?.text = nickName + roleInteract.interactionDesc
                    }
                }
                // A null ipInfo clears the text.
                holder.ipAddressText?.text = comment.ipInfo
                val createTime = comment.createTime
                // A null or non-positive createTime shows the placeholder label and logs an error
                // instead of formatting the time.
                if (createTime == null || createTime <= 0) {
                    holder.publishTimeText?.text = "发表时间"
                    Logger.e("GoldenSentenceAdapter", "setPublishTime createTime < 0", true)
                } else {
                    val commentTime = StringFormatUtil.formatCommentTime(createTime.toLong())
                    holder.publishTimeText?.text = commentTime
                }
                // The author and reviewer flags default to false when the user is null. titleLevel
                // is converted to Int before being passed on.
                holder.tagGroup?.setAuthor(user?.author ?: false)
                holder.tagGroup?.setCommentOfficer(user?.bookReviewer ?: false)
                holder.tagGroup?.setBookFans(user?.title, user?.titleLevel?.toInt())
                holder.sectionCommentText?.text = comment.content ?: ""
                // The menu only opens when the comment has a user. Returning true consumes the
                // long press, so the click listener below does not also fire.
                holder.sectionCommentText?.setOnLongClickListener { v: View? ->
                    val commentUser = comment.user
                    if (commentUser != null) {
                        commentLongClicked(commentUser, holder.sectionCommentText!!, comment)
                    }
                    true
                }
                // A logged-out tap starts login through a hard cast to ReaderBaseActivity. The
                // click is tracked in both cases.
                holder.sectionCommentText?.setOnClickListener { v: View? ->
                    val isLogined = LoginManager.isLogin()
                    if (isLogined) {
                        val audio = this.audio
                    } else {
                        (this.context as ReaderBaseActivity).startLogin()
                    }
                    EventTrackAgent.onClick(v)
                }
                // Both statistics bindings send resourceId as respond_id.
                StatisticsBinder.bindStatistical(holder.commentContainer, AppStaticButtonStat("comment", buildRespondJson("${comment.resourceId}")))
                StatisticsBinder.bindStatistical(holder.praiseLayout, AppStaticButtonStat("comment_likes", buildRespondJson("${comment.resourceId}")))
                // A count of 0 or less shows the text label with the default typeface. A higher
                // count shows the formatted number in the "100" typeface.
                if (comment.likeCount <= 0) {
                    holder.praiseText?.text = "点赞"
                    holder.praiseText?.typeface = null
                } else {
                    holder.praiseText?.text = StringFormatUtil.formatCount(comment.likeCount)
                    holder.praiseText?.typeface = Utility.getTypeface("100", true)
                }
                updatePraiseStyle(comment.selfLike, holder.praiseText!!, holder.praiseIcon!!)
                // The handler captures this bind's holder and comment. When logged out, it starts
                // login and registers a follow-up task that praises only when the login result is
                // 1. When logged in, it praises right away.
                holder.praiseLayout?.setOnClickListener(object : INoDoubleOnClickListener() {
                    override fun onNoDoubleClick(view: View) {
                        if (!LoginManager.isLogin()) {
                            val activity = this@GoldenSentenceAdapter.context as ReaderBaseActivity
                            activity.startLogin()
                            activity.setLoginNextTask {
                                if (it == 1) {
                                    this@GoldenSentenceAdapter.doPraise(holder.praiseText!!, holder.praiseIcon!!, holder.praiseLayout!!, comment)
                                }
                            }
                        } else {
                            this@GoldenSentenceAdapter.doPraise(holder.praiseText!!, holder.praiseIcon!!, holder.praiseLayout!!, comment)
                        }
                    }
                })
                holder.replyBtnText?.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
                // A positive replyCount shows the number in the "100" typeface, and otherwise the
                // text label. This mirrors the praise button.
                if (comment.replyCount > 0) {
                    holder.replyBtnText?.typeface = Utility.getTypeface("100", true)
                    holder.replyBtnText?.text = "${comment.replyCount}"
                } else {
                    holder.replyBtnText?.text = "回复"
                    holder.replyBtnText?.typeface = null
                }
                // Opens the reply detail for this comment using bid, the audio's ugcId (empty when
                // there is no audio) and resourceId as a string.
                holder.replyLayout?.setOnClickListener { v: View? ->
                    val context = this.context
                    val bid = this.bid
                    val ugcId = this.audio?.ugcId ?: ""
                    UgcService.openPostReplyDetail(context, bid, ugcId, "${comment.resourceId}", null)
                    EventTrackAgent.onClick(v)
                }
                StatisticsBinder.bindStatistical(holder.replyLayout, AppStaticButtonStat("reply_icon", buildRespondJson("${comment.resourceId}")))
                // The reply box is set to gone on every bind but still gets its statistics and
                // click handler. replyText1, replyText2 and allReplyText are not filled here.
                holder.replyBox?.visibility = View.GONE
                StatisticsBinder.bindStatistical(holder.replyBox, AppStaticButtonStat("more_reply", buildRespondJson("${comment.resourceId}")))
                holder.replyBox?.setOnClickListener { v: View? ->
                    val context = this.context
                    val bid = this.bid
                    val ugcId = this.audio?.ugcId ?: ""
                    UgcService.openPostReplyDetail(context, bid, ugcId, "${comment.resourceId}", null)
                    EventTrackAgent.onClick(v)
                }
            }
        }
        return rootView
    }

    /**
     * Offline, nothing changes. Otherwise the comment model and the views are updated before the
     * request is sent. A failed request puts the model back and rebinds the rows.
     */
    private fun doPraise(
        praiseTextView: TextView,
        praiseIcon: ImageView,
        praiseLayout: RelativeLayout,
        comment: Comment
    ) {
        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(context, "网络错误,请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }

        // Unlike path. For example, likeCount 5 with selfLike true becomes 4 with false, and the
        // request is sent with operate type 4. If likeCount drops to 0, the text label comes back.
        if (comment.selfLike) {
            comment.selfLike = false
            comment.likeCount -= 1
            if (comment.likeCount == 0) {
                praiseTextView.text = "点赞"
                praiseTextView.typeface = null
            } else {
                praiseTextView.typeface = Utility.getTypeface("100", true)
                praiseTextView.text = StringFormatUtil.formatCount(comment.likeCount)
            }
            updatePraiseStyle(false, praiseTextView, praiseIcon)
            // A missing audio sends an empty cbid, and a missing ugcId sends an empty string.
            UgcService.praisePost(this.audio?.cbid ?: "", comment.ugcId ?: "", 2, 4, 201, object : PostPraiseListener {
                override fun onSuccess() {
                    Logger.e("GoldenSentenceAdapter", "doPraise success, operateType = 4", true)
                }

                override fun onFailed(type: Int, msg: String) {
                    Logger.e("GoldenSentenceAdapter", "doPraise fail, operateType = 4", true)
                    comment.selfLike = true
                    comment.likeCount += 1
                    // The failure handler restores the model, for example back to 5 and liked. The
                    // rebind is posted to the view so that it runs on the UI thread that owns the
                    // view, and it redraws every row from the restored model.
                    praiseTextView.post { notifyDataSetChanged() }
                }
            })
        } else {
            // Like path: increments at once and sends operate type 3. A failure decrements again
            // and rebinds.
            comment.selfLike = true
            comment.likeCount += 1
            praiseTextView.typeface = Utility.getTypeface("100", true)
            praiseTextView.text = StringFormatUtil.formatCount(comment.likeCount)
            updatePraiseStyle(true, praiseTextView, praiseIcon)
            UgcService.praisePost(this.audio?.cbid ?: "", comment.ugcId ?: "", 2, 3, 201, object : PostPraiseListener {
                override fun onSuccess() {
                    Logger.e("GoldenSentenceAdapter", "doPraise success, operateType = 3", true)
                }

                override fun onFailed(type: Int, msg: String) {
                    Logger.e("GoldenSentenceAdapter", "doPraise fail, operateType = 3", true)
                    comment.selfLike = false
                    comment.likeCount -= 1
                    praiseTextView.post { notifyDataSetChanged() }
                }
            })
            // The agree popup appears only when liking, never when unliking, and it requires an
            // Activity context.
            AgreePopupWindow.show(context as Activity, praiseTextView, praiseLayout)
        }
    }

    /**
     * Sets the icon as a background, not an image source. If the drawable cannot be loaded, the
     * previous background stays in place, while the text colour still changes.
     */
    private fun updatePraiseStyle(
        isSelfLike: Boolean,
        praiseTextView: TextView,
        praiseIcon: ImageView
    ) {
        if (isSelfLike) {
            val drawable = getDrawableFromRes(R.drawable.ugc_praise_self, context)
            if (drawable != null) {
                praiseIcon.background = drawable
            }
            praiseTextView.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.negative_content, null))
        } else {
            val drawable = getDrawableFromRes(R.drawable.ugc_praise_icon, context)
            if (drawable != null) {
                praiseIcon.background = drawable
            }
            praiseTextView.setTextColor(ResourcesCompat.getColor(this.context.resources, R.color.neutral_content_medium, null).adjustColorAlpha(0.48f))
        }
    }

    private fun onDeleteCancelled(dialogInterface: DialogInterface, i: Int) {
        EventTrackAgent.trackDialogButtonClick(dialogInterface, i)
    }

    /**
     * Starts the delete request before tracking the button. The dialog's own dismissal is left to
     * AlertDialog.
     */
    private fun onDeleteConfirmed(comment: Comment, dialogInterface: DialogInterface, i: Int) {
        deleteComment(comment)
        EventTrackAgent.trackDialogButtonClick(dialogInterface, i)
    }

    /**
     * Produces bid and post_id. A JSONException is only logged, so the returned JSON may be
     * partial.
     */
    private fun buildNullGuideJson(bid: String, postId: String): String {
        val json = JSONObject()
        try {
            json.put("bid", bid)
            json.put("post_id", postId)
        } catch (e: JSONException) {
            Logger.w("GoldenSentenceAdapter", "buildX5Json failed.")
        }
        return json.toString()
    }

    /**
     * With org.json, putting a null value removes the key, so post_id is left out when audio or
     * its ugcId is null.
     */
    private fun buildRespondJson(respondId: String): String {
        val json = JSONObject()
        json.put("bid", bid)
        json.put("post_id", audio?.ugcId)
        json.put("respond_id", respondId)
        return json.toString()
    }

    /**
     * from is "new_read_page" for fromPage 1, "role_page" for 2 and empty otherwise. type is
     * checked in order: roleFlag, then author, then user. A user with both roleFlag and author set
     * to true reports "role". A null user adds no type key, and a null roleId or audio id leaves
     * that key out.
     */
    private fun buildUserJson(user: User?): String {
        val json = JSONObject()
        json.put("bid", bid)
        json.put("roleId", roleId)
        json.put("audio_id", this.audio?.id)
        when (fromPage) {
            1 -> json.put("from", "new_read_page")
            2 -> json.put("from", "role_page")
            else -> json.put("from", "")
        }
        if (user != null) {
            when {
                user.roleFlag == true -> json.put("type", "role")
                user.author == true -> json.put("type", "author")
                else -> json.put("type", "user")
            }
        }
        return json.toString()
    }

    /**
     * Share is always hidden. The writer's own comment shows only delete, and any other comment
     * shows only report, which calls shareComment. respondJson is built once and reused by both
     * statistics collectors. The popup is anchored on the comment text.
     */
    private fun commentLongClicked(user: User, view: View, comment: Comment) {
        val popupWindow = PopupWindowWithArrow(context, true)
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_quick_menu_paragraph_comment, null, false)
        val isSelf = ReplyUtil.isSelf(user.guid)
        val llShare = contentView.findViewById<LinearLayout>(R.id.ll_share)
        val llReport = contentView.findViewById<LinearLayout>(R.id.ll_report)
        val llDelete = contentView.findViewById<LinearLayout>(R.id.ll_delete)
        llShare.visibility = View.GONE
        if (isSelf) {
            llDelete.visibility = View.VISIBLE
            llReport.visibility = View.GONE
            llDelete.setOnClickListener { v: View? ->
                showDeleteDialog(popupWindow, comment, v)
            }
        } else {
            llDelete.visibility = View.GONE
            llReport.visibility = View.VISIBLE
            llReport.setOnClickListener { v: View? ->
                shareComment(comment, popupWindow, v)
            }
        }
        val respondJson = buildRespondJson("${comment.resourceId}")
        StatisticsBinder.bindStatistical(llDelete, object : IStatistical {
            override fun collect(dataSet: DataSet?) {
                dataSet?.put("pdid", "post_detail")
                dataSet?.put("dt", "button")
                dataSet?.put("did", "respond_delete")
                dataSet?.put("x2", "3")
                dataSet?.put("x5", respondJson)
            }
        })
        StatisticsBinder.bindStatistical(llReport, object : IStatistical {
            override fun collect(dataSet: DataSet?) {
                dataSet?.put("pdid", "post_detail")
                dataSet?.put("dt", "button")
                dataSet?.put("did", "respond_report")
                dataSet?.put("x2", "3")
                dataSet?.put("x5", respondJson)
            }
        })
        popupWindow.setContent(contentView)
        popupWindow.setOutsideTouchable(false)
        popupWindow.show(view, 44, 0)
    }

    /**
     * Dismisses the popup before showing the dialog, so only one of the two is on screen. Confirm
     * leads to deleteComment. Cancel only records the button.
     */
    private fun showDeleteDialog(popupWindow: PopupWindowWithArrow, comment: Comment, view: View?) {
        popupWindow.dismiss()
        val deleteDialog = AlertDialog.Builder(context)
            .setTitle("确认删除评论")
            .setMessage("删除后评论将不再展示，无法找回")
            .setPositiveButton("确认删除") { dialogInterface, i ->
                onDeleteConfirmed(comment, dialogInterface, i)
            }
            .setNegativeButton("取消") { dialogInterface, i ->
                onDeleteCancelled(dialogInterface, i)
            }.create()
        deleteDialog.setDialogHeight(context.resources.getDimensionPixelOffset(R.dimen.main_back_dialog_height))
        deleteDialog.show()
        EventTrackAgent.onClick(view)
    }

    /**
     * A missing audio or cbid sends 0L. On success, the work moves to the UI thread. There, the
     * first equal Comment is removed, the host is notified and the rows are rebound, and then a
     * toast appears. On failure, the error is only logged and the list stays unchanged.
     */
    private fun deleteComment(comment: Comment) {
        UgcService.deleteGoldenSentence(this.audio?.cbid?.toLong() ?: 0L, comment.ugcId ?: "", 2, 201,
            object : PostDeleteListener {
                override fun onSuccess() {
                    Logger.d("GoldenSentenceAdapter", "deleteComment onSuccess")
                    (context as Activity).runOnUiThread {
                        comments.remove(comment)
                        commentDeleteListener?.onCommentDeleted()
                        if (commentCount == 0) {
                            notifyDataSetChanged()
                        } else {
                            notifyDataSetChanged()
                        }
                        ReaderToast.makeTextWithMessage(context, "删除成功", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailed(errorCode: Int, msg: String) {
                    Logger.d("GoldenSentenceAdapter", "deleteComment onFailed $errorCode $msg")
                }
            }
        )
    }

    /**
     * Passes bid, the comment's ugcId (empty if missing) and the constant 1191 to the share
     * service, then closes the popup.
     */
    private fun shareComment(comment: Comment, popupWindow: PopupWindowWithArrow, view: View?) {
        MiscService.shareWithLogin(context as Activity, bid, comment.ugcId ?: "", 1191)
        popupWindow.dismiss()
        EventTrackAgent.onClick(view)
    }

    /**
     * A missing qurl is passed as an empty string.
     */
    private fun openAvatarUrl(user: User?, view: View?) {
        URLCenter.excuteURL(context as Activity, user?.userQurl ?: "")
        EventTrackAgent.onClick(view)
    }

    /**
     * Unlike openAvatarUrl, this passes userQurl as it is, including null.
     */
    private fun openUserUrl(user: User?, view: View?) {
        val qurl = user?.userQurl
        URLCenter.excuteURL(context as Activity, qurl)
        EventTrackAgent.onClick(view)
    }
}
