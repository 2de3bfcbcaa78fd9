/*
 * Draws a right-aligned row of rounded, semi-transparent "comment", "like" and, outside the reader
 * screen, "share" buttons under an illustration, and acts on taps for one ImageCommentBean.
 * bindBean writes the bean's counts and like state into the lazily built buttons and rebinds the
 * click handlers, and every handler that changes the bean calls bindBean again and caches the
 * media text through contentService. Comment and like taps go through the account check
 * (isBindPhone) and login first. Auto-read is paused through the ReaderViewModel while a dialog or
 * login is open and resumed when it ends.
 */
package com.xx.reader.read.ui.view

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.qq.reader.statistics.hook.view.HookTextView
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.api.listener.ParaCommentListDismissListener
import com.xx.reader.api.listener.ParaPostListener
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.api.media.QueryMediaTextInfoListener
import com.xx.reader.api.service.IAccountService
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.bean.ImageCommentBean
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.xx.reader.read.ui.share.MarkPosterView
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask
import com.ixlefen.reader.framework.utils.ThreadUtil

class ImageCommentView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    HookLinearLayout(context, attributeSet) {
    companion object {
        private const val TAG = "ImageCommentViewTag"
    }

    /**
     * Set to true whenever a comment or like action starts; nothing in this class resets it to
     * false.
     */
    var needUpdate = false

    /**
     * Each view here is built on first access, so the init block's addView calls are what create
     * them; commentTxt and likeTxt are kept as fields so bindBean can rewrite their text.
     */
    private val commentTxt by lazy {
        createText("评论")
    }

    private val commentView by lazy {
        createCounterLayout(
            commentTxt,
            createImageIcon(R.drawable.ic_comment)
        )
    }

    private val likeTxt by lazy {
        createText("点赞")
    }

    private val likeIcon by lazy {
        createImageIcon(R.drawable.ic_thumbs_up)
    }

    private val likeView by lazy {
        createCounterLayout(
            likeTxt,
            likeIcon
        )
    }

    /**
     * Built on first access even when it is never added (inside ReaderActivity), because bindBean
     * and bindStatistics still reference it.
     */
    private val shareView by lazy {
        createCounterLayout(
            createText("分享"),
            createImageIcon(R.drawable.ic_share)
        )
    }

    /**
     * Only set when hosted by ReaderActivity; otherwise it stays null and
     * pauseAutoRead/resumeAutoRead do nothing.
     */
    private var viewModel: ReaderViewModel? = null

    init {
        if (context is ReaderActivity) {
            viewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
        orientation = HORIZONTAL
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        addView(commentView)
        addView(likeView)
        // The share button is added only outside the reader activity, so in the reader the row
        // holds just comment and like.
        if (context !is ReaderActivity) {
            addView(shareView)
        }
    }

    /**
     * Wraps a label and a 16x16 icon in one padded, rounded pill; the pill is 28 high inside
     * ReaderActivity and 31 elsewhere, both converted with toDimensionInt.
     */
    private fun createCounterLayout(text: View, icon: View): LinearLayout {
        val layout = HookLinearLayout(context)
        layout.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            (if (layout.context is ReaderActivity) 28 else 31).toDimensionInt()
        )
        (layout.layoutParams as? MarginLayoutParams)?.marginStart = 8.toDimensionInt()
        layout.orientation = HORIZONTAL
        layout.gravity = Gravity.CENTER_VERTICAL
        layout.background = createBackground(Color.parseColor("#5C000000"))
        layout.setPadding(
            10.toDimensionInt(),
            6.toDimensionInt(),
            8.toDimensionInt(),
            6.toDimensionInt()
        )
        layout.addView(text, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The icon's left margin is set after addView, through the same params object, so the cast
        // must succeed for the 4 gap to apply.
        layout.addView(icon, LayoutParams(16.toDimensionInt(), 16.toDimensionInt()))
        (icon.layoutParams as? MarginLayoutParams)?.leftMargin = 4.toDimensionInt()
        return layout
    }

    private fun createText(txt: String): TextView {
        return HookTextView(context).apply {
            text = txt
            isSingleLine = true
            includeFontPadding = false
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(R.color.white.getColorFromRes(context))
            textSize = 12f
        }
    }

    private fun createImageIcon(icon: Int): ImageView {
        return HookImageView(context).apply {
            this.setImageResource(icon)
            this.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    private fun createBackground(color: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = 8.toDimensionInt().toFloat()
            setColor(color)
        }
    }

    /**
     * A null bean leaves the view unchanged; otherwise texts, icon and all four click handlers are
     * replaced, so later taps always act on the latest bean.
     */
    fun bindBean(bean: ImageCommentBean?) {
        bean ?: return
        val commentCount = bean.mediaTextImageBean.commentCount
        // Zero or negative counts fall back to the plain label; e.g. commentCount 0 shows "评论",
        // while a positive count is shown through formatCount.
        commentTxt.text = if (commentCount > 0) StringFormatUtil.formatCount(commentCount) else "评论"
        val likeCount = bean.mediaTextImageBean.likeCount
        likeTxt.text = if (likeCount > 0) StringFormatUtil.formatCount(likeCount) else "点赞"
        // The thumbs-down icon is used only when the bean is marked self-liked and the account
        // check passes; every other case keeps the thumbs-up icon.
        if (bean.mediaTextImageBean.selfLike){
            if (ReaderModule.accountService?.isBindPhone() == true) {
                likeIcon.setImageResource(R.drawable.ic_thumbs_down_white)
            } else {
                likeIcon.setImageResource(R.drawable.ic_thumbs_up)
            }
        } else {
            likeIcon.setImageResource(R.drawable.ic_thumbs_up)
        }

        commentView.setOnClickListener {
            doCommentClick(bean)
            EventTrackAgent.onClick(it)
        }
        likeView.setOnClickListener {
            doLikeClick(bean)
            EventTrackAgent.onClick(it)
        }
        // The icon gets its own listener as well, because setting a click listener makes it
        // clickable and so it takes the taps that land on it.
        likeIcon.setOnClickListener {
            doLikeClick(bean)
            EventTrackAgent.onClick(it)
        }
        shareView.setOnClickListener {
            doShareClick(bean)
            EventTrackAgent.onClick(it)
        }
    }

    private fun doCommentClick(bean: ImageCommentBean) {
        var activity = context
        if (activity !is FragmentActivity) return
        val fragmentManager = activity.supportFragmentManager ?: return
        // With existing comments the list opens straight away without any login check; the dialog
        // reports the current count on dismiss, which is written back, rebound and cached.
        if (bean.mediaTextImageBean.commentCount > 0) {
            // 有评论，直接展示评论列表
            needUpdate = true
            pauseAutoRead()
            ReaderModule.ugcService?.openImageCommentList(fragmentManager,
                bean.mediaTextImageBean,
                bean.cbid,
                bean.ccid,
                bean.mediaTextImageBean.id.toInt(),
                object : ParaCommentListDismissListener {
                    override fun onDismiss(commentCount: Int) {
                        Logger.d(TAG, "doCommentClick - openParagraphCommentList onDismiss, count is $commentCount");
                        resumeAutoRead()
                        bean.mediaTextImageBean.commentCount = commentCount
                        bindBean(bean)
                        ReaderModule.contentService?.cacheMediaText(bean.cbid, bean.ccid, bean.mediaTextImageBean)
                    }
                })
            return
        }
        // 没有评论，检查是否登录
        val accountService = ReaderModule.accountService ?: return
        val context = context as? Activity ?: return
        pauseAutoRead()
        if (accountService.isBindPhone()) {
            // 已经登录
            openParaComment(fragmentManager, bean)
        } else {
            // 未登录，拉起登录框允许用户登录，如果用户登录后允许用户继续写评论
            accountService.login(context, object : IAccountService.LoginCallback {
                override fun onFailed() {
                    Logger.d(TAG, "doCommentClick - login onFailed")
                    resumeAutoRead()
                }

                // Auto-read is not resumed here; it resumes when the post dialog opened by
                // openParaComment is dismissed.
                override fun onSuccess() {
                    Logger.d(TAG, "doCommentClick - login onSuccess")
                    openParaComment(fragmentManager, bean)
                }
            })
        }
    }

    /**
     * Opens the post editor for this image. It is reached only when commentCount was 0, so a
     * successful post sets the count to exactly 1, e.g. 0 becomes 1 and the label switches from
     * "评论" to the formatted count.
     */
    private fun openParaComment(fragmentManager: FragmentManager, bean: ImageCommentBean) {
        needUpdate = true
        ReaderModule.ugcService?.showParaPost(
            fragmentManager,
            1,
            bean.cbid,
            bean.ccid,
            bean.mediaTextImageBean.id.toInt(),
            "[图片]",
            object : ParaPostListener {
                override fun onSuccess() {
                    Logger.d(TAG, "doCommentClick - openParaComment onSuccess")
                    bean.mediaTextImageBean.commentCount = 1
                    bindBean(bean)
                    ReaderModule.contentService?.cacheMediaText(bean.cbid, bean.ccid, bean.mediaTextImageBean)
                }

                override fun onFailed(errorCode: Int, errorMsg: String) {
                    Logger.d(TAG, "doCommentClick - openParaComment onFailed, code is $errorCode, msg is $errorMsg");
                }
            }, dismissListener = {
                Logger.d(TAG, "doCommentClick - openParaComment onDismiss")
                resumeAutoRead()
            }
        )
    }

    /**
     * Without login, the like is not applied directly. After a successful login the media info is
     * queried again: if the server copy of this image is already self-liked, only the local flag
     * is set and rebound, otherwise doLikeClick runs again, now past the account check, and
     * toggles the like.
     */
    private fun doLikeClick(bean: ImageCommentBean) {
        val accountService = ReaderModule.accountService ?: return
        val context = context as? Activity ?: return
        if (!accountService.isBindPhone()) {
            pauseAutoRead()
            accountService.login(context, object : IAccountService.LoginCallback {
                override fun onFailed() {
                    Logger.d(TAG, "doLikeClick - login onFailed")
                    resumeAutoRead()
                }

                override fun onSuccess() {
                    Logger.d(TAG, "doLikeClick - login onSuccess")
                    resumeAutoRead()
                    ReaderModule.contentService?.queryMediaTextInfo(bean.cbid, bean.ccid, object : QueryMediaTextInfoListener{
                        override fun onSuccess(medias: List<MediaTextBaseBean>) {
                            val likeState = medias.firstOrNull { mediaTextBaseBean -> mediaTextBaseBean.id == bean.mediaTextImageBean.id }
                            // Both outcomes are posted through ThreadUtil instead of running
                            // inside the query callback; an image id missing from the result
                            // counts as not liked.
                            if (likeState is MediaTextImageBean && likeState.selfLike) ThreadUtil.post {
                                bean.mediaTextImageBean.selfLike = true
                                bindBean(bean)
                            } else ThreadUtil.post {
                                // 没有点赞，继续执行
                                doLikeClick(bean)
                            }
                        }

                        // A failed query only logs, so the tap that led to the login is dropped.
                        override fun onFailure(msg: String) {
                            Logger.d(TAG, "doLikeClick - queryMediaTextInfo onFailure, msg is $msg")
                        }

                    })
                }
            })
        } else {
            // Optimistic toggle. From likeCount 5 and not liked, the count becomes 6, selfLike
            // becomes true and status stays 3; a second tap gives 5, false and status 4.
            needUpdate = true
            var status = 3
            if (bean.mediaTextImageBean.selfLike) {
                // 取消
                bean.mediaTextImageBean.likeCount--
                status = 4
            } else {
                // 点赞
                bean.mediaTextImageBean.likeCount++
            }
            bean.mediaTextImageBean.selfLike = !bean.mediaTextImageBean.selfLike
            // 更新数据
            bindBean(bean)
            // 保存更新
            ReaderTaskHandler.getInstance().addTask(ReaderDBTask {
                ReaderModule.contentService?.cacheMediaText(bean.cbid, bean.ccid, bean.mediaTextImageBean)
            })
            ReaderModule.ugcService?.praisePost(
                bean.cbid, bean.mediaTextImageBean.id.toString(),
                1, status, 209, object : PostPraiseListener{
                    // Both praise callbacks only log, so the local count and flag stay as toggled
                    // whatever the server answers.
                    override fun onSuccess() {
                        Logger.d(TAG, "doLikeClick - goldenSentencePraise onSuccess")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        Logger.d(TAG, "doLikeClick - goldenSentencePraise onFailed, code is $code, msg is $msg")
                    }

                })
        }
    }

    /**
     * Share does not pause auto-read. After a login it waits 500 ms before building the poster.
     */
    private fun doShareClick(bean: ImageCommentBean) {
        // 先检查是否绑定手机
        val accountService = ReaderModule.accountService ?: return
        val context = context as? Activity ?: return
        if (accountService.isBindPhone()) {
            // 已绑定，直接分享
            sharePoster(bean)
        } else {
            // 未绑定，拉起登录，登录完成后继续
            accountService.login(context, object : IAccountService.LoginCallback {
                override fun onFailed() {
                    Logger.d(TAG, "doShareClick - login onFailed")
                }

                override fun onSuccess() {
                    Logger.d(TAG, "doShareClick - login onSuccess")
                    ThreadUtil.postDelayed({
                        sharePoster(bean)
                    }, 500L)
                }

            })
        }
    }

    /**
     * Silently returns if the host is not a FragmentActivity or if book info or user info is
     * missing.
     */
    private fun sharePoster(bean: ImageCommentBean) {
        val activity = context as? FragmentActivity ?: return
        val bookInfo = bean.bookInfo ?: return
        val userInfo = ReaderModule.accountService?.getUserInfo() ?: return
        val imgUrl = bean.mediaTextImageBean.thumbNailUrl
        // The aspect ratio is height over width; e.g. 400 high by 600 wide gives about 0.667, and
        // a zero or negative dimension gives 0f.
        val scale = if (bean.mediaTextImageBean.width > 0 && bean.mediaTextImageBean.height > 0) {
            bean.mediaTextImageBean.height * 1f / bean.mediaTextImageBean.width
        } else {
            0f
        }
        val markPosterView = MarkPosterView(activity)
        markPosterView.updatePosterBase(bookInfo, bean.chapterName, userInfo)
        markPosterView.updateImageContent(imgUrl, scale)
        // The poster view is passed as the content of the banner-ad window, under the
        // "illustration_share_window" key.
        ReaderModule.miscService?.showBannerAd(activity, markPosterView, bookInfo, "illustration_share_window", null)
    }

    private fun resumeAutoRead() {
        viewModel?.autoReadAction?.postValue(AutoReadAction.RESUME)
    }

    private fun pauseAutoRead() {
        viewModel?.autoReadAction?.postValue(AutoReadAction.PAUSE)
    }

    /**
     * The page tag depends on the host, "new_read_page_illustration" in the reader and
     * "illustration_view_pic" elsewhere, and each button is tagged with a JSON built from the
     * book's cbid; a null bean binds nothing.
     */
    fun bindStatistics(bean: ImageCommentBean?) {
        bean?: return
        if (context is ReaderActivity) {
            StatisticsBinder.bindPageStatistical(this, AppStaticPageStat("new_read_page_illustration"))
        }else {
            StatisticsBinder.bindPageStatistical(this, AppStaticPageStat("illustration_view_pic"))
        }

        StatisticsBinder.bindStatistical(commentView, AppStaticButtonStat("review", StatisticsUtils.buildBidJson(bean.cbid)))
        StatisticsBinder.bindStatistical(likeView, AppStaticButtonStat("like", StatisticsUtils.buildBidJson(bean.cbid)))
        StatisticsBinder.bindStatistical(shareView, AppStaticButtonStat("share", StatisticsUtils.buildBidJson(bean.cbid)))
    }
}
