/*
 * Binds a list of paragraph comments from paraCommentList into para_comment_list_item rows. All
 * rows share one layout, and only position 0 shows the header with the quoted paragraph, the total
 * count and the hot/latest sort tabs. getView binds the row fields and then hands the content,
 * publish time, reply, praise and sort tabs to private bind helpers. Those helpers open the reply
 * page, require login before replying or praising, and show a long-press menu for share, report or
 * delete. Results reach the host through the listener interfaces, while sortType, quoteText and
 * the role-tip positions stay as adapter state across binds.
 */
package com.xx.reader.ugc.para.adapter

import com.xx.reader.read.ui.ReaderActivity
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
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
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.emotion.EmoUtils
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.framework.note.note.Note
import com.qq.reader.framework.note.note.ParagraphCommentShareListener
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
import com.qq.reader.view.ShareStyleSelectDialog
import com.qq.reader.view.popup.AgreePopupWindow
import com.qq.reader.view.popup.PopupWindowWithArrow
import com.qq.reader.widget.UserCircleImageView
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.api.bean.ParaCommentListModel.ParaCommentModel
import com.xx.reader.api.bean.ParaCommentListModel.User
import com.xx.reader.api.bean.ReplyModel
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.api.listener.ParaDeleteListener
import com.xx.reader.api.listener.ParaReplyListener
import com.xx.reader.bookreader.ContentServiceImpl
import com.qq.reader.view.CollapseExpandTextView
import com.xx.reader.config.XXUserConfig
import com.xx.reader.paracomment.reply.entity.ParaTransferInfo
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.UgcTagViewGroup
import com.xx.reader.ugc.role.RoleLocalConfig
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.framework.utils.ThreadUtil
import org.json.JSONObject

/**
 * sortType selects the active tab: 5 highlights the hot tab, and any other value highlights the
 * latest tab. sourceType is passed through to the reply page and the reply panel. A value of 0
 * also makes a successful delete update the reader's paragraph bubbles. mediaBean is attached to
 * every shared Note. The context is cast to Activity in several click paths, and to
 * ReaderBaseActivity in the login paths, so it must be one of those.
 */
class ParaCommentAdapter(
    private val context: Context,
    private val fragmentManager: FragmentManager,
    private var sortType: Int,
    private var sourceType: Int,
    private var mediaBean: MediaTextImageBean?
) : BaseAdapter() {
    /**
     * Total shown in the header. It is set only through setCommentCount, not derived from
     * paraCommentList.size. deleteComment reads it to decide between the cleared callback and a
     * plain refresh.
     */
    private var commentCount: Int = 0
    /**
     * Backing rows for getCount, getItem and getView. It grows through addComments and shrinks
     * only when a delete succeeds.
     */
    private val paraCommentList = ArrayList<ParaCommentModel>()
    /**
     * Adapter position that owns the role tip while sortType is 5. It stays -1 until the first
     * role row is bound.
     */
    private var hotBadgePosition: Int = -1           // 选中“最热”时角色引导提示显示的条目
    private var hasHotBadgeShown: Boolean = false    // 选中“最热”时角色引导提示是否显示过
    /**
     * Same rule as hotBadgePosition, used for every sortType other than 5. The two sort modes
     * therefore each keep their own tip row.
     */
    private var timeBadgePosition: Int = -1           // 选中“最新”时角色引导提示显示的条目
    private var hasTimeBadgeShown: Boolean = false    // 选中“最新”时角色引导提示是否显示过
    /**
     * Quoted paragraph text for the header. It is filled lazily in getView and is never reset
     * afterwards.
     */
    private var quoteText: String = ""

    private var praiseListener: OnPraiseClickListener? = null
    private var replyListener: OnReplyListener? = null
    private var sortListener: OnSortClickListener? = null
    private var paraClearedListener: OnParaClearedListener? = null
    private var paraDeleteListener: OnParaDeleteListener? = null
    /**
     * Holds the popup returned by the most recent like, which togglePraiseState overwrites on each
     * like.
     */
    private var agreePopup: AgreePopupWindow? = null

    companion object

    /**
     * Forwards the outcome of the reply panel opened by replyToComment.
     */
    interface OnReplyListener {
        /**
         * 回复成功的时候回调
         * @param ugcId ugcId
         */
        fun onReplySuccess(ugcId: String)

        /**
         * 回复失败的时候回调
         */
        fun onReplyFailed()
    }

    /**
     * praiseType is 3 when a comment becomes liked and 4 when a like is withdrawn, as sent by
     * togglePraiseState.
     */
    interface OnPraiseClickListener {
        fun onPraiseClick(ugcId: String, praiseType: Int)
    }

    /**
     * Receives 1 for the latest tab or 5 for the hot tab, after the value has already been stored
     * in sortType and XXUserConfig.
     */
    interface OnSortClickListener {
        fun onSortClick(sortType: Int)
    }

    /**
     * Called after a successful delete only while commentCount is 0. In that case the adapter does
     * not call notifyDataSetChanged itself.
     */
    interface OnParaClearedListener {
        fun onParaCleared()
    }

    /**
     * Called after every successful delete, once the model has been removed from paraCommentList.
     */
    interface OnParaDeleteListener {
        fun onParaDeleted()
    }


    fun setOnPraiseClickListener(onPraiseClickListener: OnPraiseClickListener) {
        this.praiseListener = onPraiseClickListener
    }

    fun setOnReplyListener(onReplyListener: OnReplyListener) {
        this.replyListener = onReplyListener
    }

    fun setOnSortClickListener(onSortClickListener: OnSortClickListener) {
        this.sortListener = onSortClickListener
    }

    fun setOnParaClearedListener(onParaClearedListener: OnParaClearedListener) {
        this.paraClearedListener = onParaClearedListener
    }

    fun setOnParaDeleteListener(onParaDeleteListener: OnParaDeleteListener) {
        this.paraDeleteListener = onParaDeleteListener
    }

    /**
     * Only updates the number. The header text changes on the next bind, because this setter does
     * not call notifyDataSetChanged.
     */
    fun setCommentCount(count: Int) {
        this.commentCount = count
    }

    fun getCommentCount(): Int {
        return commentCount
    }

    override fun getCount(): Int {
        return paraCommentList.size
    }

    override fun getItem(position: Int): Any {
        return paraCommentList[position]
    }

    /**
     * Ids are positions, so they shift when a row is deleted.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Type 0 marks the header row. getView uses it only to toggle headerLayout visibility, since
     * every row inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return 0
        }
        return 1
    }

    /**
     * Reuses the ViewHolder stored in the view's tag when a row is recycled. Every visible part is
     * reset on each bind, because a recycled view keeps the previous row's state. Several holder
     * fields and com.user are dereferenced with !!, so the layout must contain those ids and each
     * model must carry a user.
     */
    override fun getView(position: Int, recycledView: View?, parent: ViewGroup?): View {
        val holder: ViewHolder
        val convertView: View
        // First use of a row view: inflate it and cache every child lookup in a ViewHolder. That
        // way later binds skip findViewById.
        if (recycledView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.para_comment_list_item, parent, false)
            holder = ViewHolder().apply {
                roleTipLayout = convertView.findViewById<ConstraintLayout>(R.id.cl_role_page_tip_layout)
                contentLayout = convertView.findViewById<ConstraintLayout>(R.id.ll_para_content)
                headerLayout = convertView.findViewById<LinearLayout>(R.id.ll_para_header)
                contentText = convertView.findViewById<TextView>(R.id.tv_para_content)
                commentCountText = convertView.findViewById<TextView>(R.id.tv_comment_count)
                hotSortLayout = convertView.findViewById<LinearLayout>(R.id.ll_sort_by_hot)
                hotSortText = convertView.findViewById<TextView>(R.id.tv_sort_by_hot)
                timeSortLayout = convertView.findViewById<LinearLayout>(R.id.ll_sort_by_time)
                timeSortText = convertView.findViewById<TextView>(R.id.tv_sort_by_time)
                authorAvatarLayout = convertView.findViewById<FrameLayout>(R.id.fl_author_avatar)
                authorAvatar = convertView.findViewById<UserCircleImageView>(R.id.iv_author_avatar)
                authorAvatarDress = convertView.findViewById<ImageView>(R.id.iv_author_avatar_dress)
                authorName = convertView.findViewById<TextView>(R.id.tv_author_name)
                tagGroup = convertView.findViewById<UgcTagViewGroup>(R.id.ugc_tag_view_group)
                essenceLayout = convertView.findViewById<LinearLayout>(R.id.ll_essence)
                sectionComment = convertView.findViewById<CollapseExpandTextView>(R.id.tv_section_comment)
                publishTime = convertView.findViewById<TextView>(R.id.tv_publish_time)
                praiseBtn = convertView.findViewById<TextView>(R.id.praise_btn)
                praiseIv = convertView.findViewById<ImageView>(R.id.praise_iv)
                praiseLayout = convertView.findViewById<RelativeLayout>(R.id.rl_praise)
                commentContainer = convertView.findViewById<RelativeLayout>(R.id.rl_paragraph_comment_container)
                picView = convertView.findViewById<LoadStateImageView>(R.id.paragraph_pic)
                replyBtn = convertView.findViewById<TextView>(R.id.reply_btn)
                replyLayout = convertView.findViewById<RelativeLayout>(R.id.rl_reply)
                replyIv = convertView.findViewById<ImageView>(R.id.reply_iv)
                ipAddress = convertView.findViewById<TextView>(R.id.tv_ip_address)
                rootLayout = convertView.findViewById<RelativeLayout>(R.id.rl_comment_root)
                floorText = convertView.findViewById<TextView>(R.id.tv_floor)
                guideView = convertView.findViewById<View>(R.id.para_guide)
                roleActionText = convertView.findViewById<TextView>(R.id.tv_role_action)
                // Storing the holder in the tag lets the else branch recover it from a recycled
                // view.
                convertView.tag = this
            }
        } else {
            convertView = recycledView
            holder = convertView.tag as ViewHolder
        }
        val viewType = getItemViewType(position)
        // The header block is part of every row but is visible only at position 0.
        if (viewType == 0) {
            holder.headerLayout?.visibility = View.VISIBLE
        } else {
            // 0 类型是 header
            holder.headerLayout?.visibility = View.GONE
        }
        // Position 0 is both the header and the first comment, so com is always a real comment.
        val com = getItem(position) as ParaCommentModel
        // 点击段评原文进入回复页
        holder.contentLayout!!.setOnClickListener { v ->
            openReplyPage(com, true)
            EventTrackAgent.onClick(v)
        }
        // 0.48f scales the color's alpha, so the text shows at 48% opacity.
        holder.contentText?.setTextColor(
            adjustColorAlpha(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.neutral_content_medium, null
                ), 0.48f
            )
        )

        // 当前段落原文
        if (TextUtils.isEmpty(quoteText)) {
            // Scans the whole list and takes the first quoteMsg that is neither empty nor the
            // literal string "null". Example: quotes ["", "null", "abc"] yield "abc". Because
            // quoteText is then non-empty, later binds skip the scan. The header may stay blank
            // until a page that contains a usable quote is added.
            for (newCom in paraCommentList) {
                if (newCom.quoteMsg.isNotEmpty()) {
                    // 找出正确的段落原文
                    if (newCom.quoteMsg == "null" || newCom.quoteMsg == "") {
                        // 如果为null或为空字符时，跳过
                        continue;
                    }
                    quoteText = newCom.quoteMsg
                    break // 跳出循环
                }
            }
        }
        // Set on every row, although it is visible only where headerLayout is shown.
        holder.contentText?.setText(quoteText)
        // Drawable alpha runs from 0 to 255, so 12 leaves the guide background almost transparent.
        holder.guideView!!.getBackground().setAlpha(12)

        // 评论数样式
        holder.commentCountText?.setTextColor(
            // alpha 为 48%
            adjustColorAlpha(
                ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null),
                0.48f
            )
        )
        // Shows the externally supplied commentCount, not the number of loaded rows.
        holder.commentCountText?.setText(commentCount.toString())
        // Authors and ordinary users get different placeholder avatars. Both use circle crop and
        // automatic disk caching.
        var options: RequestOptions
        // The circle border is set to zero width on every bind, so a recycled row carries no
        // border from before.
        holder.authorAvatar?.setBorderWidth(0)
        val user = com.user!!
        if (user.author) {
            options = RequestOptions()
                .placeholder(R.drawable.skin_author_page_default_icon)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .circleCrop()

        } else {
            options = RequestOptions()
                .placeholder(R.drawable.skin_user_center_default_user_icon)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .circleCrop()
        }

        // Floor is optional. The label is hidden for null so that a recycled row does not show an
        // old floor.
        if (com.floor == null) {
            holder.floorText!!.setVisibility(View.GONE)
        } else {
            holder.floorText!!.setVisibility(View.VISIBLE)
            holder.floorText!!.setText("${com.floor}楼")
        }

        // author icon
        Glide.with(context)
            .load(user.icon).apply(options)
            .into(holder.authorAvatar!!)
        // Click statistics carry the JSON from buildAuthorJson, which marks the user as role,
        // author or user.
        StatisticsBinder.bindStatistical(holder.authorAvatarLayout, AppStaticButtonStat("comment_head", buildAuthorJson(user,com.cbid)))

        // 进入角色主页后不再显示角色引导tips（全局本地存储）
        if (user.roleFlag){
            // 标记是否展示过tips
            if (!RoleLocalConfig.hasShownRolePageTipInCommentParaDialog()){
                // 最热与最新各自只在一个条目上显示引导
                if (sortType == 5){
                    if (hasHotBadgeShown || hotBadgePosition != -1) {
                        if (position == hotBadgePosition) {
                            // 只在首次显示的条目上继续显示这个tips
                            hotBadgePosition = position;
                            holder.roleTipLayout?.setVisibility(View.VISIBLE)
                            hasHotBadgeShown = true;
                        } else {
                            holder.roleTipLayout?.setVisibility(View.GONE)
                        }
                    } else {
                        hotBadgePosition = position;
                        holder.roleTipLayout?.setVisibility(View.VISIBLE)
                        hasHotBadgeShown = true;
                    }

                }else{
                    // Same single-row rule for the latest sort, tracked separately, so switching
                    // tabs can show the tip on another row.
                    if (hasTimeBadgeShown || timeBadgePosition != -1) {
                        if (position == timeBadgePosition) {
                            // 只在首次显示的条目上继续显示这个tips
                            timeBadgePosition = position;
                            holder.roleTipLayout?.setVisibility(View.VISIBLE)
                            hasTimeBadgeShown = true;
                        } else {
                            holder.roleTipLayout?.setVisibility(View.GONE)
                        }
                    } else {
                        timeBadgePosition = position;
                        holder.roleTipLayout?.setVisibility(View.VISIBLE)
                        hasTimeBadgeShown = true;
                    }
                }

            }else{
                holder.roleTipLayout?.setVisibility(View.GONE)
            }

        }else{
            holder.roleTipLayout?.setVisibility(View.GONE)
        }

        //头像框
        YWImageLoader.displayImageSized(holder.authorAvatarDress, user.avatarDressUrl)

        // author header
        holder.authorName?.setTextColor(adjustColorAlpha(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f))
        // Names longer than 14 characters are cut to the first 14 plus "...". For example, a
        // 20-character name shows 14 characters and an ellipsis. A null or empty name shows a
        // placeholder label.
        val authNick = user.name
        if (authNick != null && !authNick.isEmpty()) {
            if (authNick.length > 14) {
                // 如果名称大于14，超出部分用省略号代替
                val string = authNick.substring(0, 14) + "..."
                holder.authorName?.setText(string)
            } else {
                holder.authorName?.setText(user.name)
            }

        } else {
            holder.authorName?.setText("用户名")
        }

        // 点击作者区域进入作者主页
        holder.authorAvatarLayout?.setOnClickListener { v ->
            if (!TextUtils.isEmpty(user.userQurl)) {
                RoleLocalConfig.saveHasShownRolePageTipInCommentParaDialog(true)
                notifyDataSetChanged()
                URLCenter.excuteURL(context as Activity, user.userQurl)
            }
            EventTrackAgent.onClick(v)
        }
        // Unlike the avatar, the name tap does not check userQurl before marking the tip as seen
        // and opening the URL.
        holder.authorName?.setOnClickListener { v ->

            RoleLocalConfig.saveHasShownRolePageTipInCommentParaDialog(true)
            notifyDataSetChanged()
            URLCenter.excuteURL(context as Activity, user.userQurl);
            EventTrackAgent.onClick(v)
        }
        StatisticsBinder.bindStatistical(holder.authorName, AppStaticButtonStat("comment_head", buildAuthorJson(user,com.cbid)))

        // IP名称
        holder.ipAddress?.setText(user.ipInfo)
        // The tag group is configured from the author, reviewer and fan-title fields on each bind.
        holder.tagGroup?.setAuthor(user.author)
        holder.tagGroup?.setCommentOfficer(user.bookReviewer)

        holder.tagGroup?.setBookFans(user.title, user.titleLevel)
        // Statistics for the reviewer tag are fixed values for this list and do not depend on the
        // row.
        StatisticsBinder.bindStatistical(holder.tagGroup?.ugcCommentOfficerTag) { dataSet: DataSet ->
            dataSet.setData("pdid", "paragraph_comment_list")
            dataSet.setData("dt", "button")
            dataSet.setData("did", "evaluator")
            dataSet.setData("x2", "3")
        }

        // The binds below each reset their own views and click handlers, so none of them depends
        // on state left on a recycled row.
        bindContent(holder.commentContainer!!, holder.sectionComment!!, com)

        // 发布时间
        bindPublishTime(holder.publishTime!!, com)

        // 回复按钮
        bindReply(holder.replyBtn!!, holder.replyIv!!, holder.replyLayout!!, com)

        bindPraise(holder.praiseBtn!!, holder.praiseIv!!, holder.praiseLayout!!, com)

        // 角色互动信息
        if (com.roleInteract != null && com.roleInteract!!.roleNameList != null){
            val roleNameList = com.roleInteract!!.roleNameList
            if (roleNameList != null && !roleNameList.isEmpty()) {
                // 角色互动信息显示
                holder.roleActionText?.setVisibility(View.VISIBLE)
                var roleName = com.roleInteract!!.roleNameList!![0].nickName
                var action = com.roleInteract!!.interactionDesc
                if (roleName!!.length > 10) {
                    // 如果名称大于10，超出部分用省略号代替
                    roleName = roleName.substring(0, 10) + "..."
                }
                holder.roleActionText?.setText("$roleName $action")
                holder.roleActionText?.setTextColor(
                    adjustColorAlpha(
                        ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null),
                        0.48f
                    )
                )
            }else{
                // 角色互动信息隐藏
                holder.roleActionText?.setVisibility(View.GONE)
            }
        }else{
            // 角色互动信息隐藏
            holder.roleActionText?.setVisibility(View.GONE)
        }

        // Each row rebinds the sort tabs from the current sortType. Only the header row shows
        // them.
        bindSortTabs(holder.hotSortLayout!!, holder.hotSortText!!, holder.timeSortLayout!!, holder.timeSortText!!, com)
        val paraCommentImages = com.images
        // Only the first image is displayed, and a missing or null first entry hides the picture
        // view. The review-status tip comes from ugcStatus.
        if (paraCommentImages != null && paraCommentImages.isNotEmpty() && paraCommentImages[0] != null) {
            val image = paraCommentImages[0]!!
            holder.picView!!.setActivity(context as Activity)
            holder.picView!!.setImageUrl(image.imgurl)
            val reviewStatus = CommentUtils.getReviewStatus(com.ugcStatus, true)
            holder.picView!!.setTipsRT(reviewStatus)
            holder.picView?.setVisibility(View.VISIBLE)
        } else {
            holder.picView?.setVisibility(View.GONE)
        }
        // isHigh controls the essence label, which is shown or hidden on every bind for recycling.
        if (com.isHigh) {
            holder.essenceLayout?.setVisibility(View.VISIBLE)
        } else {
            holder.essenceLayout?.setVisibility(View.GONE)
        }
        // isSelf is computed from the user's guid string and is fixed when the row is bound. The
        // long-press menu uses it to choose between delete and report.
        val isSelf = ReplyUtil.isSelf(user.guid.toString())

        // Returning true consumes the long press.
        holder.sectionComment?.setOnContentTextLongClickListener { v ->
            // 长按
            showCommentMenu(holder.sectionComment!!, isSelf, com)
            true
        }

        // Tapping the comment text and tapping the expand control both open the reply page,
        // guarded against double taps.
        holder.sectionComment?.setOnContentTextClickListener(object : INoDoubleOnClickListener() {
            override fun onNoDoubleClick(v: View?) {
                openReplyPage(com, true)
            }
        })

        holder.sectionComment?.setOnExpendClickListener(object : INoDoubleOnClickListener() {
            override fun onNoDoubleClick(v: View?) {
                openReplyPage(com, true)
            }
        })
        return convertView
    }

    /**
     * 生成头像、昵称埋点用的 x5 json
     */
    private fun buildAuthorJson(user: User, cbid: Long?): String {
        // roleFlag is checked before author, so a user who has both is reported as "role". A null
        // cbid is written as an empty string.
        val json = JSONObject()
        json.put("bid", cbid?.toString() ?: "")
        if (user.roleFlag) {
            json.put("type", "role")
        } else if (user.author) {
            json.put("type", "author")
        } else {
            json.put("type", "user")
        }
        return json.toString()
    }

    /**
     * 进入段评回复页面
     */
    private fun openReplyPage(model: ParaCommentModel?, shouldGoToReplyTab: Boolean) {
        // A null model is ignored. Otherwise the model's ids, offset, ugcId and createTime are
        // packed into ParaTransferInfo in constructor order together with sourceType. The result
        // is handed to MainBridge.
        model ?: return
        val info = ParaTransferInfo(
            model.cbid.toString(),
            model.ccid.toString(),
            model.paragraphOffset.toString(),
            model.ugcId,
            model.createTime,
            model.ugcId,
            shouldGoToReplyTab,
            0,
            600015,
            sourceType
        )
        MainBridge.jumpToParaComment(context as Activity, info)
    }

    private fun showCommentMenu(
        v: View?,
        isSelf: Boolean,
        currentComment: ParaCommentModel
    ) {
        // Builds the popup anew on every long press. Its visible entries depend on isSelf and
        // ugcStatus.
        val pingpop = PopupWindowWithArrow(context, true)
        val contentView =
            LayoutInflater.from(context).inflate(R.layout.popup_quick_menu_paragraph_comment, null, false)
        
        val shareLayout = contentView.findViewById<LinearLayout>(R.id.ll_share)
        val reportLayout = contentView.findViewById<LinearLayout>(R.id.ll_report)
        val deleteLayout = contentView.findViewById<LinearLayout>(R.id.ll_delete)
        // Your own comment offers delete and hides report. Anyone else's comment shows the
        // opposite.
        if (isSelf) {
            deleteLayout.visibility = View.VISIBLE
            reportLayout.visibility = View.GONE
            // Delete first dismisses the menu, then asks for confirmation. deleteComment runs only
            // from the positive button. The click event is recorded as soon as the dialog opens,
            // whatever the user then chooses.
            deleteLayout.setOnClickListener { view: View ->
                pingpop.dismiss()
                // 二次确认
                val alertDialog = AlertDialog.Builder(context)
                    .setTitle("确认删除段评")
                    .setMessage("删除后段评将不再展示，无法找回")
                    .setPositiveButton(
                        "确认"
                    ) { dialog, which ->
                        deleteComment(currentComment)
                        EventTrackAgent.trackDialogButtonClick(dialog, which)
                    }
                    .setNegativeButton(
                        "取消",
                    ) { dialog, which -> EventTrackAgent.trackDialogButtonClick(dialog, which) }
                    .create()
                alertDialog.setDialogHeight(context.resources.getDimensionPixelOffset(R.dimen.main_back_dialog_height))
                alertDialog.show()

                // 埋点
                val delete_stat_map = RDMStatMapUtil.getZeroParams()
                val bidjson = AppStaticUtils.buildBidJson(currentComment.cbid.toString())
                delete_stat_map["x5"] = bidjson
                delete_stat_map["x2"] = "3"
                delete_stat_map["dt"] = "button"
                delete_stat_map["did"] = "delete"
                delete_stat_map["pdid"] = "paragraph_comment_list"
                RDM.stat("event_A133", delete_stat_map, context)
                EventTrackAgent.onClick(view)
            }
            // event_A132 is recorded when the menu opens with a delete or report entry. event_A133
            // is recorded when that entry is tapped.
            val delete_map = RDMStatMapUtil.getZeroParams()
            val del = AppStaticUtils.buildBidJson(currentComment.cbid.toString())
            delete_map["x5"] = del
            delete_map["x2"] = "3"
            delete_map["dt"] = "button"
            delete_map["did"] = "delete"
            delete_map["pdid"] = "paragraph_comment_list"
            RDM.stat("event_A132", delete_map, context)
        } else {
            deleteLayout.visibility = View.GONE
            reportLayout.visibility = View.VISIBLE
            // 将自己的评论设置删除，别人的评论设置举报
            reportLayout.setOnClickListener { view: View? ->
                MiscService.shareWithLogin(
                    context as Activity,
                    currentComment.cbid.toString(),
                    currentComment.ugcId,
                    190
                )
                pingpop.dismiss()
                val report_stat_map = RDMStatMapUtil.getZeroParams()
                val bidjson = AppStaticUtils.buildBidJson(currentComment.cbid.toString())
                report_stat_map["x5"] = bidjson
                report_stat_map["x2"] = "3"
                report_stat_map["dt"] = "button"
                report_stat_map["did"] = "report"
                report_stat_map["pdid"] = "paragraph_comment_list"
                RDM.stat("event_A133", report_stat_map, context)
                EventTrackAgent.onClick(view)
            }
            val report_map = RDMStatMapUtil.getZeroParams()
            val report = AppStaticUtils.buildBidJson(currentComment.cbid.toString())
            report_map["x5"] = report
            report_map["x2"] = "3"
            report_map["dt"] = "button"
            report_map["did"] = "report"
            report_map["pdid"] = "paragraph_comment_list"
            RDM.stat("event_A132", report_map, context)
        }

        // Share is hidden for any ugcStatus above 200. At 200 or below the entry is shown, and its
        // exposure is recorded as event_A134.
        if (currentComment.ugcStatus > 200) {
            // ugcStatus 大于 200 时隐藏分享
            shareLayout.visibility = View.GONE
        } else {
            shareLayout.visibility = View.VISIBLE
            // Copies the comment, author and quote into a Note for the share dialog. Book title
            // and author come from ContentServiceImpl, and either may be null.
            shareLayout.setOnClickListener { view ->
                val note = Note()
                note.comment = currentComment.content
                note.publishTime = currentComment.createTime
                note.userNickname = currentComment.user?.name
                note.avatarUrl = currentComment.user?.icon
                note.quote = currentComment.quoteMsg
                note.bookId = currentComment.cbid
                note.chapterId = currentComment.ccid

                note.ugcId = currentComment.ugcId

                val bookInfo = ContentServiceImpl.getBookInfo(currentComment.cbid)
                val chapters = ContentServiceImpl.getChapterList(currentComment.cbid)
                var name = ""
                // Takes the title of the chapter whose ccid matches. The loop does not stop, so
                // the last match wins, and no match leaves the source empty.
                if (chapters != null) {
                    for (bookBean in chapters) {
                        if (bookBean.ccid == currentComment.ccid) {
                            name = bookBean.title ?: ""
                        }
                    }
                }
                note.source = name
                note.bookName = bookInfo?.title
                note.author = bookInfo?.author
                note.paragraphOffset = currentComment.paragraphOffset
                // The mediaBean given to the constructor is attached to every share, whichever
                // comment is shared.
                note.mediaBean = mediaBean
                val listener = ParagraphCommentShareListener(currentComment.cbid.toString())
                val shareDialog = ShareStyleSelectDialog(context as Activity, note, 2, listener)
                shareDialog.showDialog()
                pingpop.dismiss()

                // 埋点
                val share_stat_map = RDMStatMapUtil.getZeroParams()
                val bidjson = AppStaticUtils.buildBidJson(currentComment.cbid.toString())
                share_stat_map["x5"] = bidjson
                share_stat_map["x2"] = "3"
                share_stat_map["dt"] = "button"
                share_stat_map["did"] = "share"
                share_stat_map["pdid"] = "paragraph_comment_list"
                RDM.stat("event_A135", share_stat_map, context)
                EventTrackAgent.onClick(view)
            }
            val share_map = RDMStatMapUtil.getZeroParams()
            val share = AppStaticUtils.buildBidJson(currentComment.cbid.toString())
            share_map["x5"] = share
            share_map["x2"] = "3"
            share_map["dt"] = "button"
            share_map["did"] = "share"
            share_map["pdid"] = "paragraph_comment_list"
            RDM.stat("event_A134", share_map, context)
        }

        // setOutsideTouchable(false) is applied before show, which anchors the popup to the
        // long-pressed view.
        pingpop.setContent(contentView)
        pingpop.setOutsideTouchable(false)
        pingpop.show(v, 44, 0)
    }

    /**
     * Asks UgcService to delete the comment by book id and ugcId. The UI is updated only from the
     * listener callbacks.
     */
    private fun deleteComment(model: ParaCommentModel) {
        UgcService.deleteParagraphComment(
            model.cbid.toString(),
            model.ugcId,
            object : ParaDeleteListener {
                // Failure only shows a retry toast. The list and the counts stay as they were.
                override fun onFailed(affectDoc: Int, errorMsg: String) {
                    ThreadUtil.post {
                        ReaderToast.makeTextWithMessage(
                            context,
                            "出错啦，请稍后重试",
                            0
                        ).show()
                    }
                }

                override fun onSuccess() {
                    // The list change, listener calls and toast run inside ThreadUtil.post.
                    // Removal uses equality on the model object. paraDeleteListener fires first,
                    // and then commentCount decides between the cleared callback and
                    // notifyDataSetChanged.
                    ThreadUtil.post {
                        paraCommentList.remove(model)
                        paraDeleteListener?.onParaDeleted()
                        if (commentCount == 0) {
                            paraClearedListener?.onParaCleared()
                        } else {
                            notifyDataSetChanged()
                        }
                        ReaderToast.makeTextWithMessage(
                            context,
                            "删除成功",
                            0
                        ).show()
                    }

                    // This part runs directly in the callback, outside the post. When sourceType
                    // is 0 and the context is a ReaderActivity, the paragraph's local bubble count
                    // is decremented and the chapter's bubbles are reloaded.
                    if (sourceType == 0) {
                        (context as? ReaderActivity)?.apply {
                            decLocalParaEndBubble(
                                model.cbid.toString(),
                                model.ccid.toString(),
                                model.paragraphOffset
                            )
                            reLoadParaBubble(model.ccid, false)
                        }
                    }
                }
            })
    }

    /** 回复点击 **/
    private fun replyToComment(parModel: ParaCommentModel) {
        // Opens the reply panel through the fragmentManager, passing the parent's ids, offset,
        // author name and content. The outcome is forwarded to replyListener with the parent's
        // ugcId.
        UgcService.showParaReplyPanel(
            fragmentManager,
            sourceType,
            parModel.cbid.toString(),
            parModel.ccid,
            parModel.paragraphOffset,
            parModel.ugcId,
            parModel.user?.name,
            parModel.content,
            object : ParaReplyListener {
                override fun onSuccess(model: ReplyModel?) {
                    replyListener?.onReplySuccess(parModel.ugcId)
                }

                override fun onFailed(errorMsg: String) {
                    replyListener?.onReplyFailed()
                }
            })
    }


    /**
     * Emoji codes in the content are converted with the view's current text size before display.
     */
    private fun bindContent(contentLayout: RelativeLayout, sectionCommentTv: CollapseExpandTextView, paraCommentModel: ParaCommentModel) {
        //段评内容
        val content = paraCommentModel.content
        val textSize = sectionCommentTv.getContentTextSize()
        sectionCommentTv.setContentText(EmoUtils.parseEmoText(context, content, textSize, 1f, 3))
        StatisticsBinder.bindStatistical(contentLayout, AppStaticButtonStat("comments", AppStaticUtils.buildBidJson(paraCommentModel.cbid.toString())))
    }

    /** 回复 */
    private fun bindReply(replyTv: TextView, replyIconIv: ImageView, replyLayout: RelativeLayout, paraCommentModel: ParaCommentModel) {
        // 回复按钮
        replyLayout.setOnClickListener { v ->
            if (paraCommentModel.replyCount > 0) {
                // 评论有回复时进入回复页
                openReplyPage(paraCommentModel, true)
            } else {
                if (!LoginManager.isLogin()) {
                    val readerBaseActivity = context as ReaderBaseActivity
                    readerBaseActivity.startLogin()
                    readerBaseActivity.setLoginNextTask { loginSuccess: Int ->
                        onReplyLoginResult(paraCommentModel, loginSuccess)
                    }
                } else {
                    replyToComment(paraCommentModel)
                }
            }

            // 埋点
            EventTrackAgent.onClick(v)
        }

        replyTv.setTextColor(adjustColorAlpha(ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null), 0.48f))

        // Shows the reply count when it is positive, otherwise the word "回复".
        if(paraCommentModel.replyCount>0){
            replyTv.text = paraCommentModel.replyCount.toString()
        }else{
            // 0回复时变为回复两个字
            replyTv.text = "回复"
        }
        StatisticsBinder.bindStatistical(replyLayout, AppStaticButtonStat("reply_btn", AppStaticUtils.buildBidJson(paraCommentModel.cbid.toString())))
    }

    /**
     * Only a login result of 1 continues to the reply panel. Any other result drops the reply.
     */
    private fun onReplyLoginResult(model: ParaCommentModel, type: Int) {
        if (type == 1) {
            // 登录成功
            replyToComment(model)
        }
    }

    /**
     * Restores the unliked icon and the 48% alpha text. showPraisedState is its counterpart.
     */
    private fun showUnpraisedState(praiseTv: TextView, praiseIcon: ImageView) {
        val drawable = getDrawableFromRes(R.drawable.ugc_praise_icon, context)
        if (drawable != null) {
            praiseIcon.setBackground(drawable)
        }
        praiseTv.setTextColor(
            adjustColorAlpha(
                ResourcesCompat.getColor(context.resources, R.color.neutral_content_medium, null),
                0.48f
            )
        )
    }

    /**
     * 点赞、取消
     */
    private fun togglePraiseState(praiseTv: TextView, praiseIcon: ImageView, layout: RelativeLayout, paraCommentModel: ParaCommentModel) {
        // Updates the model and the views at once, before any server reply, and then notifies
        // praiseListener. Because the model is mutated, later rebinds show the new state. Example:
        // a liked comment at 1 drops to 0 and shows "点赞". An unliked one at 0 rises to 1 and shows
        // the formatted count.
        if (paraCommentModel.isSupport) {
            // "已赞"状态， 点之后再更新为赞
            paraCommentModel.isSupport = false
            paraCommentModel.supportCount = paraCommentModel.supportCount - 1
            val braise = paraCommentModel.supportCount
            if (braise == 0) {
                praiseTv.text = "点赞"
            } else {
                praiseTv.text = StringFormatUtil.formatCount(braise)
            }
            showUnpraisedState(praiseTv, praiseIcon)
            praiseListener?.onPraiseClick(paraCommentModel.ugcId, 4)
        } else {
            // 点之后再更新为已赞
            paraCommentModel.isSupport = true
            paraCommentModel.supportCount = paraCommentModel.supportCount + 1
            val praise = paraCommentModel.supportCount
            praiseTv.text = StringFormatUtil.formatCount(praise)
            showPraisedState(praiseTv, praiseIcon)
            praiseListener?.onPraiseClick(paraCommentModel.ugcId, 3)
            // The agree popup appears only when a like is added, never when it is removed.
            agreePopup = AgreePopupWindow.show(context as Activity, praiseTv, layout)
        }
    }

    private fun bindPraise(praiseTv: TextView, praiseIcon: ImageView, layout: RelativeLayout, paraCommentModel: ParaCommentModel) {
        // 点赞数
        val count = paraCommentModel.supportCount
        // Zero or negative counts show the word "点赞" instead of a number.
        if (count <= 0) {
            praiseTv.text = "点赞"
        } else {
            praiseTv.text = StringFormatUtil.formatCount(count)
        }
        if (!paraCommentModel.isSupport) {
            showUnpraisedState(praiseTv, praiseIcon)
        } else {
            showPraisedState(praiseTv, praiseIcon)
        }
        // Logged-out taps start login first. A result of 1 runs the toggle 50 ms later on the main
        // looper, and any other result drops the tap.
        layout.setOnClickListener(object : INoDoubleOnClickListener() {
            override fun onNoDoubleClick(v: View) {
                if (!LoginManager.isLogin()) {
                    val readerBaseActivity = (context as ReaderBaseActivity).apply {
                        startLogin()
                        setLoginNextTask { loginSuccess ->
                            if (loginSuccess == 1) {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    togglePraiseState(
                                        praiseTv,
                                        praiseIcon,
                                        layout,
                                        paraCommentModel
                                    )
                                }, 50)
                            }
                        }
                    }
                } else {
                    togglePraiseState(praiseTv, praiseIcon, layout, paraCommentModel)
                }
            }
        })

        StatisticsBinder.bindStatistical(layout, AppStaticButtonStat("likes_btn", AppStaticUtils.buildBidJson(paraCommentModel.cbid.toString())))
    }

    /**
     * The liked state uses the self-praise icon and the negative_content color at full opacity.
     */
    private fun showPraisedState(praiseTv: TextView, praiseIcon: ImageView) {
        val drawable = getDrawableFromRes(R.drawable.ugc_praise_self, context)
        if (drawable != null) {
            praiseIcon.setBackground(drawable)
        }
        praiseTv.setTextColor(
            ResourcesCompat.getColor(
                context.resources,
                R.color.negative_content, null
            )
        )
    }

    private fun bindPublishTime(publishTv: TextView, paraCommentModel: ParaCommentModel) {
        // 发布时间
        val createTime = paraCommentModel.createTime
        // A missing or non-positive createTime shows a fixed label and is logged as an error.
        // Otherwise the time is formatted by StringFormatUtil.
        if (createTime <= 0) {
            publishTv.setText("发表时间")
            Logger.e("ParaCommentAdapter", "setPublishTime createTime < 0", true)
            return
        }
        publishTv.text = StringFormatUtil.formatPublishTime(createTime)
    }

    /**
     * The active tab gets the highlight background and full neutral_content color, and the other
     * tab is cleared to 48% alpha. The highlight is redrawn only on the next bind, since the click
     * handlers do not call notifyDataSetChanged.
     */
    private fun bindSortTabs(hotSortLayout: LinearLayout, hotSortText: TextView, timeSortLayout: LinearLayout, timeSortText: TextView, paraCommentModel: ParaCommentModel) {
        // 排序选中状态
        if (sortType == 5) {
            // 按热度
            hotSortLayout.background = AppCompatResources.getDrawable(context, R.drawable.bg_para_comment_sort_by_time)
            hotSortText.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.neutral_content, null
                )
            )
            timeSortLayout.setBackground(null)
            timeSortText.setTextColor(
                adjustColorAlpha(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.neutral_content_medium, null
                    ), 0.48f
                )
            )
        } else {
            // 按时间
            timeSortLayout.background = AppCompatResources.getDrawable(context, R.drawable.bg_para_comment_sort_by_time)
            timeSortText.setTextColor(
                ResourcesCompat.getColor(
                    context.resources,
                    R.color.neutral_content, null
                )
            )
            hotSortLayout.setBackground(null)
            hotSortText.setTextColor(
                adjustColorAlpha(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.neutral_content_medium, null
                    ), 0.48f
                )
            )
        }
        // With no network, a tap only shows a toast and records the click, and sortType stays
        // unchanged.
        timeSortLayout.setOnClickListener(
            View.OnClickListener { v: View ->
                if (!NetWorkUtil.isNetworkAvailable(context)) {
                    // 如果无网络
                    ReaderToast.makeTextWithMessage(
                        context,
                        "出错啦，请稍后重试",
                        0
                    ).show()

                    // 埋点
                    EventTrackAgent.onClick(v)
                    return@OnClickListener
                }
                // A new sort choice is stored in sortType, saved through XXUserConfig so it is
                // remembered, and then passed to sortListener.
                sortType = 1

                XXUserConfig.setParagraphCommentSortType(1)
                sortListener?.onSortClick(sortType)

                // 埋点
                EventTrackAgent.onClick(v)
            }
        )
        hotSortLayout.setOnClickListener(
            View.OnClickListener { v: View ->
                if (!NetWorkUtil.isNetworkAvailable(context)) {
                    // 如果无网络
                    ReaderToast.makeTextWithMessage(
                        context,
                        "出错啦，请稍后重试",
                        0
                    ).show()
                    // 埋点
                    EventTrackAgent.onClick(v)
                    return@OnClickListener
                }
                sortType = 5

                XXUserConfig.setParagraphCommentSortType(5)
                sortListener?.onSortClick(sortType)

                // 埋点
                EventTrackAgent.onClick(v)
            }
        )
        // Both tabs report statistics with the current row's cbid.
        StatisticsBinder.bindStatistical(hotSortLayout, AppStaticButtonStat("hottest", AppStaticUtils.buildBidJson(paraCommentModel.cbid.toString())))
        StatisticsBinder.bindStatistical(timeSortLayout, AppStaticButtonStat("latest", AppStaticUtils.buildBidJson(paraCommentModel.cbid.toString())))
    }

    /**
     * Appends without checking for duplicates and then refreshes the whole list.
     */
    fun addComments(list: List<ParaCommentModel>) {
        paraCommentList.addAll(list)
        notifyDataSetChanged()
    }

    fun getSourceType(): Int {
        return sourceType
    }

    /**
     * Returns the live backing list, so changes a caller makes are seen by the adapter on its next
     * refresh.
     */
    fun getParaCommentList(): ArrayList<ParaCommentModel> {
        return paraCommentList
    }
    fun getQuoteText(): String {
        return quoteText
    }
    /**
     * Caches child views for one inflated row. Every field is filled once in getView when the row
     * is inflated, and stays null only if the layout lacks that id.
     */
    class ViewHolder {
        var roleTipLayout: ConstraintLayout? = null // 角色主页引导提示
        var contentLayout: ConstraintLayout? = null // 段评原文，点击进入回复页
        var headerLayout: LinearLayout? = null // 段评头部
        var contentText: TextView? = null // 段评原文
        var commentCountText: TextView? = null // 段评总数
        var hotSortLayout: LinearLayout? = null // 最热
        var hotSortText: TextView? = null // 最热
        var timeSortLayout: LinearLayout? = null //  最新
        var timeSortText: TextView? = null // 最新

        //item
        var authorAvatarLayout: FrameLayout? = null // 作者头像
        var authorAvatar: UserCircleImageView? = null //圆角头像
        var authorAvatarDress: ImageView? = null //头像框
        var authorName: TextView? = null // 作者昵称
        var tagGroup: UgcTagViewGroup? = null
        var sectionComment: CollapseExpandTextView? = null
        var publishTime: TextView? = null // 发布时间
        var essenceLayout: LinearLayout? = null // 精华标签
        var praiseBtn: TextView? = null // 点赞数
        var praiseIv: ImageView? = null // 点赞小图片
        var praiseLayout: RelativeLayout? = null //  点赞部分
        var commentContainer: RelativeLayout? = null // 段评内容父布局
        var picView: LoadStateImageView? = null
        var replyBtn: TextView? = null // 回复数 or 回复
        var replyLayout: RelativeLayout? = null //回复按钮
        var replyIv: ImageView? = null //回复小图标
        var ipAddress: TextView? = null
        var rootLayout: RelativeLayout? = null // 评论根布局
        var floorText: TextView? = null // 楼
        var guideView: View? = null
        var roleActionText: TextView? = null // 角色动作名称
    }
}
