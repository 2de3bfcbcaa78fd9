/*
 * Displays one book-club post with a paged comment list, a praise button, a reply entry bar and a
 * share sheet that offers delete or report. onCreate reads the club id, post id and optional
 * anchor comment id from the intent and asks PostDetailViewModel for the first batch. A single
 * LiveData observer then renders every result: post header, comment count, appended comments and
 * praise state, or the deleted-post layout when the result is null. More pages are requested from
 * the scroll callbacks while hasNextPage is true. Pull-to-refresh, a sort change and retry reset
 * pageNum to 1 and leave anchor mode.
 */
package com.xx.reader.ugc.bookclub

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.module.sns.reply.util.ReplyUtil
import com.qq.reader.share.ShareRequestAction
import com.qq.reader.share.request.IShareClientApi
import com.qq.reader.share.request.IShareDialog
import com.qq.reader.share.request.IShareDlgAdapter
import com.qq.reader.share.request.MultiPageProvider
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.popup.AgreePopupWindow
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.api.bean.BlueLinkContexModel
import com.xx.reader.api.bean.BlueLinkModel
import com.xx.reader.api.bean.PostDetailModel
import com.xx.reader.api.listener.PostDeleteListener
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.common.report.UnifyReport
import com.xx.reader.config.XXUserConfig
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.bookclub.adapter.PostDetailAdapter
import com.xx.reader.ugc.bookclub.viewmodel.PostDetailViewModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes
import com.ixlefen.baseutil.toJson2
import com.ixlefen.component.router.YWRouter

/**
 * The activity is its own list scroll listener: onScroll records the last visible row and
 * onScrollStateChanged uses it to trigger paging.
 */
class PostDetailActivity : ReaderBaseActivity(), AbsListView.OnScrollListener {

    /**
     * Intent extra keys; callers must put CBID and POST_ID as strings, because onCreate casts both
     * to non-null String.
     */
    companion object {
        const val CBID = "cbid"
        const val POST_ID = "postId"
        const val COMMENT_ID = "commentId"
        const val ANCHOR_COMMENT_LIST = "anchorCommentList"
        /**
         * Takes three %s values in order cbid, postId, guid; filled in showShareDialog as the
         * share summary.
         */
        private val SHARE_URL_FORMAT = ServerUrl.h5BaseUrl +
                "share/postDetail?cbid=%s&postId=%s&guid=%s"
    }

    private val postDetailViewModel: PostDetailViewModel by lazy {
        ViewModelProvider(this).get(PostDetailViewModel::class.java)
    }
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var commentListView: ListView
    /**
     * Position of the bottom-most visible list row, footer included, refreshed on every onScroll
     * and compared against the adapter count when scrolling stops.
     */
    private var lastVisibleItem = 0
    /**
     * Copied from each result's hasNext; it gates loadComments and picks which footer hint is
     * shown.
     */
    private var hasNextPage = false

    private lateinit var footerHintText: TextView
    private lateinit var footerHintTextBottom: TextView
    private lateinit var postDetailAdapter: PostDetailAdapter
    /**
     * Post from the latest result; stays null until the first successful load, so post-dependent
     * actions check it or run only after a load.
     */
    private var post: PostDetailModel.Post? = null
    /**
     * Reset from the server on every result and decremented locally when a comment is deleted.
     */
    private var commentCount = 0
    /**
     * Starts as the intent's comment id; after each anchor batch it is replaced by that batch's
     * first comment id, which loadComments sends as the cursor for the next anchor request.
     */
    private var anchorCommentId: String? = null
    /**
     * True when the screen was opened with a comment id; refresh and sort clicks set it false so
     * later loads use plain page numbers.
     */
    private var anchorMode = false
    /**
     * Ensures the "anchor not found" check runs on the first anchor result only.
     */
    private var anchorChecked = false
    /**
     * One-shot flag consumed by scrollToAnchorIfNeeded.
     */
    private var needAnchorComment = false

    private lateinit var praiseLayout: RelativeLayout
    private lateinit var praiseIcon: ImageView
    private lateinit var praiseText: TextView
    private lateinit var closeButton: ImageView
    private lateinit var moreButton: ImageView
    private lateinit var loadFailedView: EmptyView
    private lateinit var deletedErrorLayout: RelativeLayout
    private lateinit var postLayout: LinearLayout

    private lateinit var postTextView: TextView
    private lateinit var postDivider: View
    /**
     * 1-based page index; only the non-anchor branch of loadComments advances it.
     */
    private var pageNum = 1
    private var clubId = ""
    private var postId = ""
    /**
     * Footer row inflated in initView and attached to the list on the first result that carries a
     * comment list.
     */
    private lateinit var loadMoreView: View


    /**
     * initView must run before any request or observer, because the observer and bindStatistics
     * touch the lateinit views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)
        // Throws if the extra is missing, since the cast is to non-null String.
        clubId = intent.getStringExtra(CBID) as String
        postId = intent.getStringExtra(POST_ID) as String
        anchorCommentId = intent.getStringExtra(COMMENT_ID)
        needAnchorComment = intent.getBooleanExtra(ANCHOR_COMMENT_LIST, false)
        anchorMode = anchorCommentId != null
        initView()
        // Offline: shows the retry view and hides the list and post bar; no request is made, but
        // the observer below is still registered, so a later retry renders normally.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            refreshLayout.setVisibility(View.GONE)
            loadFailedView.setVisibility(View.VISIBLE)
            postLayout.setVisibility(View.GONE)
        } else {
            loadFailedView.setVisibility(View.GONE)
            // Plain load: no cursor, both counts 0, and the inclusion flag false. Anchor loads
            // pass the two counts as 0,10 when the sort type is 1 and as 10,0 otherwise, with
            // inclusion true on this first request.
            if (!anchorMode) {
                getViewModel().getPostDetail(clubId, postId,
                        XXUserConfig.getPostDetailCommentSortType(), null, 0, 0,
                        false, pageNum, 10)
            } else {
                if (XXUserConfig.getPostDetailCommentSortType() == 1) {
                    getViewModel().getPostDetail(clubId, postId,
                            XXUserConfig.getPostDetailCommentSortType(),
                            anchorCommentId, 0, 10,
                            true, pageNum, 10)
                } else {
                    getViewModel().getPostDetail(clubId, postId,
                            XXUserConfig.getPostDetailCommentSortType(),
                            anchorCommentId, 10, 0,
                            true, pageNum, 10)
                }
            }
        }

        // Every ViewModel result arrives here, including later pages, refreshes and sort changes.
        getViewModel().getPostDetailLiveData().observe(this) { postDetailModel ->
            if (postDetailModel != null) {
                hasNextPage = postDetailModel.hasNext
                loadFailedView.setVisibility(View.GONE)
                refreshLayout.setVisibility(View.VISIBLE)
                postLayout.setVisibility(View.VISIBLE)
                post = postDetailModel.postInfo
                postDetailAdapter.setHeader(post)
                commentCount = post?.commentCount ?: 0
                postDetailAdapter.setCommentCount(commentCount)
                val list: List<PostDetailModel.CommentInfo>? =
                        postDetailModel.commentDetailList
                // Only a non-anchor first page replaces the list; anchor batches and later pages
                // append. Refresh and sort set pageNum to 1 and anchorMode to false before
                // requesting, so their results replace the list.
                if (pageNum == 1 && !anchorMode) {
                    postDetailAdapter.commentInfoList.clear()
                }
                // Captured before anchorCommentId is overwritten below, so the missing-anchor
                // check compares against the id that was actually requested.
                val requestedAnchorId = anchorCommentId
                if (list != null) {
                    postDetailAdapter.addComments(list)
                    postDetailAdapter.setHighlightEnabled(anchorMode)
                    postDetailAdapter.setHighlightCommentId(anchorCommentId)
                    if (anchorMode && list.isNotEmpty()) {
                        // Becomes the next cursor. Example: a batch starting with comment c7 makes
                        // the next loadComments send c7.
                        anchorCommentId = list.first().commentInfo?.commentId
                    }
                    // The footer is added once; an empty batch removes it. The first result can
                    // therefore add and remove it in the same pass.
                    if (commentListView.getFooterViewsCount() == 0) {
                        commentListView.addFooterView(loadMoreView)
                    }
                    if (list.isEmpty()) {
                        commentListView.removeFooterView(loadMoreView)
                    }
                }
                postDetailAdapter.setBookId(clubId)
                postDetailAdapter.setSourceTag(postId)
                refreshLayout.setRefreshing(false)
                // A count of zero or less shows the fixed placeholder label; otherwise the
                // formatted count is shown.
                if (post != null) {
                    if (post!!.likeCount <= 0) {
                        praiseText.setText("\u70b9\u8d5e")
                    } else {
                        praiseText.setText(StringFormatUtil.formatCount(post!!.likeCount))
                    }
                    updatePraiseStyle(post!!.support, praiseText, praiseIcon)
                    // A new listener replaces the old one on each result. It reads the post field
                    // at click time, so it always toggles the newest post object.
                    val praiseClickListener = object : INoDoubleOnClickListener() {
                        override fun onNoDoubleClick(v: View) {
                            if (!LoginManager.isLogin()) {
                                startLogin()
                                // After login, the toggle runs only when the callback type is 1;
                                // any other type drops the click.
                                setLoginNextTask { type ->
                                    if (type == 1) {
                                        togglePraise(praiseText, praiseIcon, praiseLayout, post!!)
                                    }
                                }
                            } else {
                                togglePraise(praiseText, praiseIcon, praiseLayout, post!!)
                            }
                        }
                    }
                    praiseLayout.setOnClickListener(praiseClickListener)
                }
                // Only the first anchor batch is asked to include the anchor itself.
                if (anchorMode && !anchorChecked) {
                    anchorChecked = true
                    // The search covers only this first anchor batch.
                    var candFind = false
                    if (list != null) {
                        for (item in list) {
                            if (item.commentInfo?.commentId == requestedAnchorId) {
                                candFind = true
                                break
                            }
                        }
                    }
                    // Shows a short toast when the requested comment is absent from the batch.
                    if (!candFind) {
                        ReaderToast.makeTextWithMessage(context,
                                "\u8bc4\u8bba\u5df2\u5220\u9664", Toast.LENGTH_SHORT).show()
                    }
                }
                // Runs after the adapter has the new comments, because the scroll target depends
                // on the list contents.
                scrollToAnchorIfNeeded()
            } else {
                // A null result shows the deleted-post layout and hides the list, retry view and
                // post bar.
                deletedErrorLayout.setVisibility(View.VISIBLE)
                refreshLayout.setVisibility(View.GONE)
                loadFailedView.setVisibility(View.GONE)
                postLayout.setVisibility(View.GONE)
            }
        }
        // Called after initView so that every bound view exists.
        bindStatistics()
    }

    /**
     * Offline, this shows a toast and returns before pageNum changes.
     */
    private fun loadComments() {
        if (!NetWorkUtil.isNetworkConnected(context)) {
            ReaderToast.makeTextWithMessage(context,
                    "\u51fa\u9519\u5566\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                    Toast.LENGTH_SHORT).show()
            return
        }
        if (!anchorMode) {
            // The pre-increment requests the next page. Example: with pageNum 1 this asks for page
            // 2 and leaves pageNum at 2.
            getViewModel().getPostDetail(clubId, postId,
                    XXUserConfig.getPostDetailCommentSortType(), null,
                    0, 0, false, ++pageNum, 10)
        } else {
            // Anchor paging keeps pageNum fixed and moves by the anchorCommentId cursor. The
            // inclusion flag is false, so the cursor comment is not fetched again.
            if (XXUserConfig.getPostDetailCommentSortType() == 1) {
                getViewModel().getPostDetail(clubId, postId,
                        XXUserConfig.getPostDetailCommentSortType(),
                        anchorCommentId, 0, 10,
                        false, pageNum, 10)
            } else {
                getViewModel().getPostDetail(clubId, postId,
                        XXUserConfig.getPostDetailCommentSortType(),
                        anchorCommentId, 10, 0,
                        false, pageNum, 10)
            }
        }
    }

    /**
     * Does nothing until a post has loaded; otherwise it opens the reply panel for this post,
     * passing postId in both id slots.
     */
    private fun openPostRelatedPage() {
        if (post == null) {
            return
        }
        UgcService
                .showPostReplyPanel(
                        supportFragmentManager,
                        clubId,
                        post!!.postTag,
                        post!!.postId,
                        post!!.postId,
                        "postDetail")
    }

    /**
     * If a drawable fails to resolve, the old icon stays in place but the text color still
     * changes.
     */
    private fun updatePraiseStyle(isLike: Boolean, btn: TextView, iv: ImageView) {
        if (isLike) {
            val drawable: Drawable? = getDrawableFromRes(R.drawable.ugc_praise_self, this)
            if (drawable != null) {
                iv.setBackground(drawable)
            }
            btn.setTextColor(YWResUtil.getColor(this, R.color.negative_content))
        } else {
            val drawable: Drawable? = getDrawableFromRes(R.drawable.ugc_praise_icon, this)
            if (drawable != null) {
                iv.setBackground(drawable)
            }
            btn.setTextColor(YWResUtil.getColor(this, R.color.neutral_content_medium_p48))
        }
    }

    /**
     * Looks up all views and wires their listeners; every lateinit view field is assigned here.
     */
    private fun initView() {
        deletedErrorLayout = findViewById(R.id.deleted_error)

        loadFailedView = findViewById(R.id.loading_failed_layout)
        // Offline, the retry button only records the click; otherwise it reloads page 1.
        loadFailedView.setButtonClickListener { view ->
            if (!NetWorkUtil.isNetworkConnected(context)) {
                EventTrackAgent.onClick(view)
                return@setButtonClickListener
            }
            reFreshPostDetail()
            EventTrackAgent.onClick(view)
        }
        // Inflated without a parent so it can be attached later as a list footer.
        loadMoreView = layoutInflater.inflate(R.layout.para_listview_loaded, null)
        footerHintText = loadMoreView.findViewById(R.id.footer_hint_textview)
        footerHintText.setVisibility(View.VISIBLE)
        footerHintTextBottom = loadMoreView.findViewById(R.id.footer_hint_textview2)
        footerHintTextBottom.setVisibility(View.GONE)
        postTextView = findViewById(R.id.tv_post_detail_post)
        // Login-gated like the praise button: after login, the panel opens only when the callback
        // type is 1.
        postTextView.setOnClickListener { view ->
            if (!LoginManager.isLogin()) {
                startLogin()
                setLoginNextTask { type ->
                    if (type == 1) {
                        openPostRelatedPage()
                    }
                }
            } else {
                openPostRelatedPage()
            }
            EventTrackAgent.onClick(view)
        }
        postLayout = findViewById(R.id.ll_post_detail_post)
        postDivider = findViewById(R.id.post_detail_post_divider)
        val dividerColor = ResourcesCompat.getColor(resources,
                R.color.neutral_border_transparent, null)
        // The divider uses the border color at 12% alpha.
        postDivider.setBackgroundColor(adjustColorAlpha(dividerColor, 0.12f))
        praiseLayout = findViewById(R.id.rl_praise)
        praiseIcon = findViewById(R.id.praise_iv)
        praiseText = findViewById(R.id.praise_btn)
        closeButton = findViewById(R.id.iv_post_detail_close)
        closeButton.setOnClickListener { view ->
            finish()
            EventTrackAgent.onClick(view)
        }
        moreButton = findViewById(R.id.iv_post_detail_more)
        moreButton.setOnClickListener { view ->
            showShareDialog()
            EventTrackAgent.onClick(view)
        }
        commentListView = findViewById(R.id.post_detail_listview)
        commentListView.setOnScrollListener(this)
        postDetailAdapter = PostDetailAdapter(this, supportFragmentManager)
        // A sort click passes the chosen type straight to the request instead of reading the
        // stored sort type, then reloads from page 1 outside anchor mode.
        postDetailAdapter.setSortClickListener(object : PostDetailAdapter.OnSortClickListener {
            override fun onSortClick(type: Int) {
                pageNum = 1
                anchorMode = false
                getViewModel().getPostDetail(clubId, postId, type, null,
                        0, 0, false, pageNum, 10)
            }
        })

        postDetailAdapter.setCommentDeleteListener(object : PostDetailAdapter.OnCommentDeleteListener {
            override fun onCommentDeleted() {
                // Local decrement only; the next result overwrites it with the server count.
                commentCount = commentCount - 1
                postDetailAdapter.setCommentCount(commentCount)
            }
        })

        commentListView.setAdapter(postDetailAdapter)
        refreshLayout = findViewById(R.id.post_detail_refresh)
        // Pull-to-refresh shares the reload path used by retry.
        refreshLayout.setOnRefreshListener { reFreshPostDetail() }
    }

    /**
     * Only the positive button deletes; both buttons record the click.
     */
    private fun showDeleteConfirmDialog() {
        val dialog = AlertDialog.Builder(this)
                .setTitle("\u786e\u8ba4\u5220\u9664\u5e16\u5b50")
                .setMessage("\u5220\u9664\u540e\u5e16\u5b50\u5c06\u4e0d\u518d\u5c55\u793a\uff0c\u65e0\u6cd5\u627e\u56de")
                .setPositiveButton("\u786e\u8ba4",
                        DialogInterface.OnClickListener { dialog, which ->
                            deletePost()
                            EventTrackAgent.trackDialogButtonClick(
                                    dialog, which)
                        })
                .setNegativeButton(R.string.alert_dialog_cancel,
                        DialogInterface.OnClickListener { dialog, which ->
                            EventTrackAgent.trackDialogButtonClick(
                                    dialog, which)
                        })
                .create()
        // The dialog height is fixed to a dimension resource.
        dialog.setDialogHeight(resources
                .getDimensionPixelOffset(R.dimen.main_back_dialog_height))
        dialog.show()
    }

    private fun deletePost() {
        // Sends operation type 1 for this club and post.
        UgcService.deletePost(clubId, postId, 1,
                object : PostDeleteListener {
                    override fun onSuccess() {
                        // The listener may be called off the main thread, so the toast and finish
                        // are posted to the UI thread. A failure shows a toast and keeps the screen open.
                        runOnUiThread {
                            ReaderToast.makeTextWithMessage(context,
                                    "\u5220\u9664\u6210\u529f", Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }

                    override fun onFailed(i: Int, msg: String) {
                        runOnUiThread {
                            ReaderToast.makeTextWithMessage(context,
                                    "\u51fa\u9519\u5566\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
                                    Toast.LENGTH_SHORT).show()
                        }
                    }
                })
    }

    private fun showShareDialog() {
        // Without login, this starts the login flow and returns; unlike praise, the share sheet
        // does not reopen afterwards.
        if (!LoginManager.isLogin()) {
            startLogin()
            return
        }
        // loadData returns true and never uses the listener; all share fields are set directly
        // below.
        val action = object : ShareRequestAction(context) {
            override fun loadData(activity: Activity, dataListener: ShareRequestAction.DataLoadListener): Boolean {
                return true
            }
        }
        action.setTitle(clubId)
        val guid: String? = post?.user?.guid
        // guid is null before the post loads, and String.format then writes the text "null" into
        // the URL.
        action.setSummary(String.format(SHARE_URL_FORMAT, clubId, postId, guid))
        // When the title is empty or the post is null, a fixed default name is used.
        action.setSourceName(if (TextUtils.isEmpty(post?.postTitle))
            "\u53d1\u73b0\u4e86\u4e00\u4e2a\u6709\u8da3\u7684\u5e16\u5b50" else post?.postTitle)
        val sb = StringBuilder()
        // For content type 1, postContent is a JSON array of BlueLinkModel items. Type 1 items add
        // their text directly, and the other items hold nested BlueLinkContexModel JSON whose
        // linkName is used. Each piece is followed by a space, so [text "Hi", link "Book"] gives
        // "Hi Book ".
        if (post != null && post!!.spContentType == 1) {
            val gson = Gson()
            val type = object : TypeToken<List<BlueLinkModel>>() {
            }.type
            val blueLinkList: List<BlueLinkModel> = gson.fromJson(post?.postContent(), type)
            for (model in blueLinkList) {
                when (model.type) {
                    1 -> {
                        sb.append(model.context)
                        sb.append(" ")
                    }
                    else -> {
                        val linkModel = gson.fromJson(model.context,
                                BlueLinkContexModel::class.java)
                        sb.append(linkModel.linkName)
                        sb.append(" ")
                    }
                }
            }
        } else {
            // With a null post, StringBuilder appends the text "null".
            sb.append(post?.postContent())
        }
        action.setText(sb.toString())
        // Throws NumberFormatException if clubId is not numeric.
        action.setShareUrl(UniteCover.getCoverUrl(clubId.toLong()))
        action.setRequestCode(2)
        action.setContent(buildStatParams() ?: "")
        // The adapter asks for share UI type 1 with a custom layout whose report_area view is
        // reconfigured below.
        val dialog: IShareDialog = YWRouter.getProvider(IShareClientApi::class.java)
                .createShareDialogWithOptions(this, action, null,
                        object : IShareDlgAdapter {
                            override fun getShareUIType(): Int {
                                return 1
                            }

                            override fun getOnClickView(): Int {
                                return R.id.report_area
                            }

                            override fun getDialogLayoutId(): Int? {
                                return R.layout.share_report_dialog
                            }

                            // Adds the page id, x2 and the bid/post_id JSON to each collected
                            // event when a data set is given.
                            override fun collect(dataSet: DataSet?) {
                                if (dataSet != null) {
                                    dataSet.put("pdid",
                                            "post_detail_more_window")
                                }
                                if (dataSet != null) {
                                    dataSet.put("x2", "1")
                                }
                                if (dataSet != null) {
                                    dataSet.put("x5",
                                            buildStatParams() ?: "")
                                }
                            }

                            override fun getMultiProvider(): MultiPageProvider? {
                                return null
                            }
                        }, null)

        // The same area becomes Delete for the viewer's own post and Report for anyone else's,
        // each with its own stat tag.
        val customView = dialog.clickableArea
        val customIcon = customView.findViewById<ImageView>(R.id.img)
        val customText = customView.findViewById<TextView>(R.id.txt)
        if (ReplyUtil.isSelf(guid)) {
            val pd = YWCommonUtil.dpToPx(15f)
            customIcon.setPadding(pd, pd, pd, pd)
            customIcon.setBackgroundResource(R.drawable.ic_ugc_share_delete)
            customText.setText("\u5220\u9664")
            customView.setOnClickListener { v ->
                dialog.dismiss()
                showDeleteConfirmDialog()
                EventTrackAgent.onClick(v)
            }
            val postDeleteStat = AppStaticButtonStat("post_delete",
                    buildStatParams() ?: "")
            StatisticsBinder.bindStatistical(customView, postDeleteStat)
        } else {
            customIcon.setPadding(0, 0, 0, 0)
            customIcon.setBackgroundResource(R.drawable.ic_ugc_share_report)
            customText.setText("\u4e3e\u62a5")
            customView.setOnClickListener { v ->
                dialog.dismiss()
                // Reports this post under category 190 for the club.
                UnifyReport(this@PostDetailActivity, postId)
                        .reportNamedPost(clubId, 190)
                EventTrackAgent.onClick(v)
            }
            val postReportStat = AppStaticButtonStat("post_report",
                    buildStatParams() ?: "")
            StatisticsBinder.bindStatistical(customView, postReportStat)
        }
        dialog.show()
    }

    /**
     * Runs once per screen. With no comments, a logged-in user gets the reply panel. Otherwise the
     * list scrolls, after 100 ms, so that position 1 sits 60dp below the top.
     */
    private fun scrollToAnchorIfNeeded() {
        if (!needAnchorComment) {
            return
        }
        needAnchorComment = false
        if (postDetailAdapter.commentInfoList.isEmpty()) {
            if (LoginManager.isLogin()) {
                openPostRelatedPage()
            }
        } else {
            commentListView.postDelayed({
                commentListView.smoothScrollToPositionFromTop(1,
                        YWResUtil.getDimension2(context, R.dimen.common_dp_60).toInt())
            }, 100L)
        }
    }

    /**
     * Same as buildStatParams plus the current sort type; used only for the page stat.
     */
    private fun buildCommentStatParams(): String? {
        val params = HashMap<String, String>()
        params.put("bid", clubId)
        params.put("post_id", postId)
        params.put("comment_rank_type",
                XXUserConfig.getPostDetailCommentSortType().toString())
        return toJson2(params)
    }

    /**
     * Builds JSON with bid and post_id; callers replace a null result with an empty string.
     */
    private fun buildStatParams(): String? {
        val params = HashMap<String, String>()
        params.put("bid", clubId)
        params.put("post_id", postId)
        return toJson2(params)
    }

    private fun getViewModel(): PostDetailViewModel {
        return postDetailViewModel
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int,
                          visibleItemCount: Int, totalItemCount: Int) {
        // Example: first visible 5 with 4 rows visible gives 8.
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1
        if (hasNextPage) {
            // The footer hint is reapplied on every scroll event, so it follows the latest
            // hasNextPage.
            footerHintText.setVisibility(View.VISIBLE)
            footerHintTextBottom.setVisibility(View.GONE)
        } else {
            footerHintText.setVisibility(View.GONE)
            footerHintTextBottom.setVisibility(View.VISIBLE)
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        val itemsLastIndex = postDetailAdapter.getCount() - 1 //数据集最后一项的索引
        val lastIndex = itemsLastIndex + 1 //加上底部的loadMoreView项所以要+1
        // Example: an adapter count of 20 gives lastIndex 20, the footer's position; paging fires
        // only when scrolling stops with that row visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                lastVisibleItem == lastIndex) {
            if (hasNextPage) {
                loadComments()
            }
        }
    }

    /**
     * Public reload to page 1 with the stored sort type; it also leaves anchor mode, so the result
     * replaces the list.
     */
    fun reFreshPostDetail() {
        pageNum = 1
        anchorMode = false
        getViewModel().getPostDetail(clubId, postId,
                XXUserConfig.getPostDetailCommentSortType(), null,
                0, 0, false,
                pageNum, 10)
    }

    /**
     * Binds the page stat and button stats to views that initView must already have assigned.
     */
    private fun bindStatistics() {
        val pageStat = AppStaticPageStat("post_detail",
                buildCommentStatParams())
        StatisticsBinder.bindActivityPage(this, pageStat)
        val postableMoreStat = AppStaticButtonStat("more", buildStatParams() ?: "")
        StatisticsBinder.bindStatistical(moreButton, postableMoreStat)
        val closeStat = AppStaticButtonStat("return", buildStatParams() ?: "")
        StatisticsBinder.bindStatistical(closeButton, closeStat)
        val commentEntryStat = AppStaticButtonStat("comments_bar",
                buildStatParams() ?: "")
        StatisticsBinder.bindStatistical(postTextView, commentEntryStat)
        val praiseStat = AppStaticButtonStat("post_likes", buildStatParams() ?: "")
        StatisticsBinder.bindStatistical(praiseLayout, praiseStat)
    }

    /**
     * Left empty; page binding happens in bindStatistics.
     */
    override fun bindStatPageId() {
    }

    override fun onUserInteraction() {
        // Forwards to the monitor before the base handling.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * Shows the progress dialog through the helper for the given string resource.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    /**
     * Updates optimistically: support, count, label and icon change before the request is sent.
     * Failures are only logged and the local state is not rolled back. Removing a praise sends
     * type 4 and adding sends type 3. Example: support true with count 1 becomes count 0 and the
     * placeholder label.
     */
    private fun togglePraise(btn: TextView, iv: ImageView, layout: RelativeLayout,
                             post: PostDetailModel.Post) {
        if (post.support) {
            post.support = false
            post.likeCount = post.likeCount - 1
            btn.setText(if (post.likeCount == 0) "\u70b9\u8d5e" else
                StringFormatUtil.formatCount(post.likeCount))
            updatePraiseStyle(false, btn, iv)
            UgcService.postPraise(clubId, post.postId, 4,
                    object : PostPraiseListener {
                        override fun onSuccess() {
                            Logger.e("PostDetailActivity", "doPraise success, " +
                                    "operateType = 4", true)
                        }

                        override fun onFailed(i: Int, msg: String) {
                            Logger.e("PostDetailActivity", "doPraise fail, " +
                                    "operateType = 4", true)
                        }
                    })
        } else {
            post.support = true
            post.likeCount = post.likeCount + 1
            btn.setText(StringFormatUtil.formatCount(post.likeCount))
            updatePraiseStyle(true, btn, iv)
            UgcService.postPraise(clubId, post.postId, 3,
                    object : PostPraiseListener {
                        override fun onSuccess() {
                            Logger.e("PostDetailActivity", "doPraise success, operateType = 3", true)
                        }

                        override fun onFailed(i: Int, msg: String) {
                            Logger.e("PostDetailActivity", "doPraise fail, operateType = 3", true)
                        }
                    })
            // The popup appears only when a praise is added.
            AgreePopupWindow.show(this, btn, layout)
        }
    }
}
