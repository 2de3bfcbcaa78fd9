/*
 * Shows one book-club comment with its replies in a pull-to-refresh list, and lets the user post a
 * reply or like and unlike the comment. onCreate reads the intent extras, builds the views in
 * initView and asks PostReplyDetailViewModel for the first batch of replies. A LiveData observer
 * then fills the header count, the adapter and the like button. Scroll callbacks call loadMore for
 * further batches. Two modes share the state fields: normal paging by pageIndex and hasNext, and
 * located-reply mode, which pages by a replyId cursor and stops on reachedEnd.
 */
package com.xx.reader.ugc.bookclub

import android.os.Bundle
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.qq.reader.view.popup.AgreePopupWindow
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.R
import com.xx.reader.api.bean.PostReplyDetailModel
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.bookclub.adapter.PostReplyDetailAdapter
import com.xx.reader.ugc.bookclub.viewmodel.PostReplyDetailViewModel
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.getDrawableFromRes

/**
 * The activity is its own scroll listener, so onScroll and onScrollStateChanged drive both the
 * footer hint and the loading of further replies.
 */
class PostReplyDetailActivity : ReaderBaseActivity(),
    AbsListView.OnScrollListener {

    /**
     * These are the intent extra keys. onCreate casts the CBID and COMMENT_ID values with `as
     * String`, so a launch without either extra throws.
     */
    companion object {
        const val CBID = "cbid"
        const val COMMENT_ID = "commentId"
        const val Reply_ID = "replyId"
        const val PostId_ID = "postId"
    }

    /**
     * The ViewModel is created lazily, on first use in onCreate, and is scoped to this activity.
     */
    private val viewModel: PostReplyDetailViewModel by lazy {
        ViewModelProvider(this).get(PostReplyDetailViewModel::class.java)
    }

    /**
     * This flag is true when the activity is opened with a reply id, which selects located-reply
     * mode. reFreshPostDetail sets it back to false, and the mode stays normal after that.
     */
    private var hasReplyId = false
    private lateinit var loadingFailedLayout: EmptyView
    /**
     * This mirrors commentInfo.replyCount and is pushed to adapter.totalCount. Deleting a reply
     * lowers it locally until the next response overwrites it.
     */
    private var replyCount: Int = 0

    private var commentInfo: PostReplyDetailModel.CommentInfo? = null

    private var cbid: String = ""
    private var commentId: String = ""
    /**
     * The value starts as the intent extra and is later replaced by the id of the last reply
     * loaded. It serves as the cursor for the next located-mode request.
     */
    private var replyId: String? = null
    private var postId: String? = null

    /**
     * The page number starts at 1. Only a normal-mode loadMore increases it, and reFreshPostDetail
     * sets it back to 1.
     */
    private var pageIndex = 1

    private lateinit var tvPostReplyDetailCount: TextView
    private lateinit var tvPostReplyDetailPost: TextView
    private lateinit var ivPostReplyDetailClose: ImageView
    private lateinit var divider: View
    private lateinit var rlPraise: RelativeLayout
    private lateinit var praiseIv: ImageView
    private lateinit var praiseBtn: TextView

    private lateinit var postReplyDetailRefresh: SwipeRefreshLayout
    private lateinit var listView: ListView
    private lateinit var postReplyDetailAdapter: PostReplyDetailAdapter
    /**
     * This is the position of the last visible row, stored by onScroll and compared with the
     * footer position in onScrollStateChanged.
     */
    private var lastVisibleIndex: Int = 0
    private lateinit var deletedError: RelativeLayout

    //普通模式下是否还有下一页
    private var hasNext = false
    //定位回复模式下是否已加载到底
    private var reachedEnd = false

    private lateinit var loadMoreView: View //加载更多布局
    private lateinit var footerHintTextview: TextView//还有更多时的提示
    private lateinit var footerHintTextview2: TextView//没有更多时的提示



    private fun initView() {
        loadingFailedLayout = findViewById(R.id.loading_failed_layout)
        // The retry button reloads in normal mode, through the same path as pull-to-refresh.
        loadingFailedLayout.setButtonClickListener {
            reFreshPostDetail()
            EventTrackAgent.onClick(it)
        }

        deletedError = findViewById(R.id.deleted_error)

        // The footer is inflated without a parent. It starts with the "more" hint showing, and
        // onScroll later switches between the two hint texts.
        loadMoreView = layoutInflater.inflate(R.layout.para_listview_loaded, null)
        footerHintTextview = loadMoreView.findViewById(R.id.footer_hint_textview)
        footerHintTextview.visibility = View.VISIBLE
        footerHintTextview2 = loadMoreView.findViewById(R.id.footer_hint_textview2)
        footerHintTextview2.visibility = View.GONE

        ivPostReplyDetailClose = findViewById(R.id.iv_post_reply_detail_close)
        ivPostReplyDetailClose.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }
        tvPostReplyDetailCount = findViewById(R.id.tv_post_reply_detail_count)

        tvPostReplyDetailPost = findViewById(R.id.tv_post_reply_detail_post)
        // Posting needs a login. When the user is logged out, the reply panel opens after the
        // login flow only if it reports result code 1.
        tvPostReplyDetailPost.setOnClickListener {
            if (!LoginManager.isLogin()) {
                startLogin() //打开登录页
                setLoginNextTask { resultCode ->
                    if (resultCode == 1) {
                        openReplyDialog()
                    }
                }
            } else {
                openReplyDialog()
            }
            EventTrackAgent.onClick(it)
        }
        // In onCreate this runs before any response has arrived, so commentInfo is still null
        // here. postTag, the reply count and the like count therefore go into both stat payloads
        // as "" and 0.
        val commentPostId = commentInfo?.postId
        val commentReplyId = commentInfo?.replyId
        val postTag = commentInfo?.postTag ?: ""
        val commentReplyCount = commentInfo?.replyCount ?: 0
        val likeCount = commentInfo?.likeCount ?: 0
        StatisticsBinder.bindButtonStat(
            tvPostReplyDetailPost,
            AppStaticButtonStat(
                "comments_bar",
                StatisticsUtils.buildRespondStatJson(
                    cbid,
                    postId ?: "",
                    postTag,
                    commentId ?: "",
                    commentReplyCount,
                    likeCount
                )
            )
        )

        divider = findViewById(R.id.post_reply_detail_post_divider)
        divider.setBackgroundColor(
            ResourcesCompat.getColor(
                getContext().resources,
                R.color.neutral_border_transparent,
                null
            ).adjustColorAlpha(0.12f)
        )
        rlPraise = findViewById(R.id.rl_praise)
        StatisticsBinder.bindButtonStat(
            rlPraise,
            AppStaticButtonStat(
                "comment_likes",
                StatisticsUtils.buildRespondStatJson(
                    cbid,
                    postId ?: "",
                    postTag,
                    commentId ?: "",
                    commentReplyCount,
                    likeCount
                )
            )
        )
        praiseIv = findViewById(R.id.praise_iv)
        praiseBtn = findViewById(R.id.praise_btn)

        // The footer is added before the adapter is set, and no header views exist. This places
        // the footer at position adapter.count, which the paging check in onScrollStateChanged
        // depends on.
        listView = findViewById(R.id.post_reply_detail_listview)
        //加载更多布局
        listView.addFooterView(loadMoreView)
        listView.setOnScrollListener(this)
        postReplyDetailAdapter = PostReplyDetailAdapter(this, supportFragmentManager)
        postReplyDetailAdapter.setOnReplyDeleteListener(object :
            PostReplyDetailAdapter.OnReplyDeleteListener {
            // This keeps the local count and the adapter total in step when a reply is removed.
            // commentInfo.replyCount itself is not changed.
            override fun onReplyDeleted() {
                replyCount--
                postReplyDetailAdapter.totalCount = replyCount
            }
        })
        listView.adapter = postReplyDetailAdapter
        postReplyDetailRefresh = findViewById(R.id.post_reply_detail_refresh)
        // Pull-to-refresh restarts normal paging from the first page.
        postReplyDetailRefresh.setOnRefreshListener {
            reFreshPostDetail()
        }

    }

    /**
     * Reloads the first 10 replies in normal mode. Clearing hasReplyId makes the observer empty
     * the list for page 1 and makes later loads page by pageIndex instead of the replyId cursor.
     */
    fun reFreshPostDetail() {
        pageIndex = 1
        hasReplyId = false
        viewModel.getPostReplyDetail(
            cbid,
            commentId,
            null,
            0,
            0,
            false,
            pageIndex,
            10
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_reply_detail)

        cbid = intent.getStringExtra(CBID) as String
        commentId = intent.getStringExtra(COMMENT_ID) as String
        replyId = intent.getStringExtra(Reply_ID)
        postId = intent.getStringExtra(PostId_ID)
        // The mode is chosen once here, from whether the reply id extra exists.
        hasReplyId = replyId != null
        initView()

        // When NetWorkUtil.c returns false the failure view is shown, but the request below is
        // still made. If data arrives anyway, the observer hides the failure view again.
        if (!NetWorkUtil.c(getContext())) {
            loadingFailedLayout.visibility = View.VISIBLE
            postReplyDetailRefresh.visibility = View.GONE
            deletedError.visibility = View.GONE
        } else {
            loadingFailedLayout.visibility = View.GONE
            postReplyDetailRefresh.visibility = View.VISIBLE
            deletedError.visibility = View.GONE
        }

        //初始调用接口默认加载十条评论回复
        if (!hasReplyId) {
            viewModel.getPostReplyDetail(
                cbid,
                commentId,
                null,
                0,
                0,
                false,
                pageIndex,
                10
            )
        } else {
            viewModel.getPostReplyDetail(
                cbid,
                commentId,
                replyId,
                0,
                10,
                true,
                pageIndex,
                10
            )
        }
        // The observer is registered after the request. LiveData delivers its latest value when
        // the observer becomes active, so a result set earlier is still received. A null model
        // shows the deleted view instead of the list.
        viewModel.getPostReplyDetailLiveData().observe(this) { model ->
            if (model != null) {
                hasNext = model.hasNext
                loadingFailedLayout.visibility = View.GONE
                postReplyDetailRefresh.visibility = View.VISIBLE
                commentInfo = model.commentInfo
                if (commentInfo!!.replyCount > 0) {
                    // For example, replyCount 3 gives "3条回复", while 0 gives the plain "回复".
                    tvPostReplyDetailCount.text = "${commentInfo?.replyCount}条回复"
                } else {
                    tvPostReplyDetailCount.text = "回复"
                }
                postReplyDetailAdapter.setCommentInfo(commentInfo)
                replyCount = commentInfo?.replyCount ?: 0
                postReplyDetailAdapter.totalCount = replyCount
                // 处理评论详情，更新适配器
                val replyInfoList = model.replyInfoList
                val requestedReplyId = replyId
                // Only normal mode clears the list on page 1. Located mode never increases
                // pageIndex, so clearing here would wipe every batch it appends.
                if (pageIndex == 1) {
                    if (!hasReplyId) {
                        postReplyDetailAdapter.replyList.clear()
                    }
                }
                if (replyInfoList != null) {
                    // In located mode, a batch shorter than the page size of 10 marks the end. For
                    // example, a batch of 7 sets reachedEnd, so onScroll shows the "no more" hint
                    // and onScrollStateChanged stops calling loadMore.
                    if (hasReplyId && replyInfoList.size < 10) {
                        reachedEnd = true
                    }
                    postReplyDetailAdapter.showReplyButton = hasReplyId

                    postReplyDetailAdapter.addReplies(replyInfoList)
                    if (hasReplyId && replyInfoList.isNotEmpty()) {
                        // The last reply's id becomes the replyId that the next located-mode
                        // loadMore sends.
                        replyId = replyInfoList.last().replyId
                    }
                }
                //查找不到进去的回复，处理回复已删除
                val foundReply = replyInfoList?.find { it.replyId == requestedReplyId }
                // The toast fires when the requested id is missing from the batch and replyId
                // still equals the intent extra. That is the case for the first located response.
                // After the cursor moves on, requestedReplyId normally differs from the extra and
                // the check stays silent.
                if (foundReply == null && hasReplyId && requestedReplyId == intent.getStringExtra(Reply_ID)) {
                    ReaderToast.makeTextWithMessage(getContext(), "回复已删除", 0).show()
                }
                postReplyDetailAdapter.setSourceId(cbid)

                //停止刷新
                postReplyDetailRefresh.isRefreshing = false
                // The like label and click listener are rebuilt on every response. The listener
                // reads commentInfo when it is clicked, so it acts on the latest model.
                commentInfo?.apply {
                    if (likeCount <= 0) praiseBtn.text = "点赞" else praiseBtn.text =
                        StringFormatUtil.i(likeCount)
                    updatePraiseState(support, praiseBtn, praiseIv)
                    rlPraise.setOnClickListener(object : INoDoubleOnClickListener() {
                        override fun onNoDoubleClick(v: View) {
                            if (!LoginManager.isLogin()) {
                                startLogin()
                                setLoginNextTask { resultCode ->
                                    if (resultCode == 1) {
                                        doPraise(praiseBtn, praiseIv, rlPraise, commentInfo!!)
                                    }
                                }
                            } else {
                                doPraise(praiseBtn, praiseIv, rlPraise, commentInfo!!)
                            }
                        }
                    })

                }
            } else {
                deletedError.visibility = View.VISIBLE
                postReplyDetailRefresh.visibility = View.GONE
                loadingFailedLayout.visibility = View.GONE
            }
        }

        StatisticsBinder.bindActivityPage(
            this,
            AppStaticPageStat(
                "reply_detail",
                StatisticsUtils.buildRespondJson(
                    cbid,
                    postId ?: "",
                    commentId
                )
            )
        )
    }


    /**
     * Updates the model and the views before the server call: it flips support and adjusts
     * likeCount, then sends operation 4 to remove a like or 3 to add one. Both callbacks only
     * write a log line, so the local state stays as set whatever the outcome.
     */
    private fun doPraise(
        praiseBtn: TextView,
        praiseIv: ImageView,
        rlPraise: RelativeLayout,
        mCommentInfo: PostReplyDetailModel.CommentInfo
    ) {
        if (mCommentInfo.support) {
            //如果已经点过赞了，那么取消点赞
            mCommentInfo.support = false
            mCommentInfo.likeCount -= 1
            val likeNum = mCommentInfo.likeCount
            // For example, a supported comment with likeCount 1 drops to 0 and shows "点赞" instead
            // of a number.
            praiseBtn.text = if (likeNum == 0) "点赞" else StringFormatUtil.i(likeNum)
            updatePraiseState(false, praiseBtn, praiseIv)
            val listener = object : PostPraiseListener {
                override fun onSuccess() {
                    Logger.e(
                        "PostReplyDetailActivity",
                        "doPraise success, operateType = 4",
                        true
                    )
                }

                override fun onFailed(code: Int, msg: String) {
                    Logger.e(
                        "PostReplyDetailActivity",
                        "doPraise fail, operateType = 4",
                        true
                    )
                }
            }
            UgcService.commentPraise(
                cbid,
                mCommentInfo.commentId,
                4,
                listener
            )
        } else {
            //如果没有点过赞，可以点赞
            mCommentInfo.support = true
            mCommentInfo.likeCount += 1
            praiseBtn.text = StringFormatUtil.i(mCommentInfo.likeCount)
            updatePraiseState(true, praiseBtn, praiseIv)
            val listener = object : PostPraiseListener {
                override fun onSuccess() {
                    Logger.e(
                        "PostReplyDetailActivity",
                        "doPraise success, operateType = 3",
                        true
                    )
                }

                override fun onFailed(code: Int, msg: String) {
                    Logger.e(
                        "PostReplyDetailActivity",
                        "doPraise fail, operateType = 3",
                        true
                    )
                }
            }
            UgcService.commentPraise(
                cbid,
                mCommentInfo.commentId,
                3,
                listener
            )
            // The agree popup is shown only when a like is added, not when one is removed.
            AgreePopupWindow.show(this, praiseBtn, rlPraise)
        }
    }

    override fun onScroll(
        view: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // For example, firstVisibleItem 5 with 6 visible rows gives lastVisibleIndex 10.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1
        // Normal mode picks the footer hint from hasNext, and located mode picks it from
        // reachedEnd. Both hints are refreshed on every scroll callback.
        if (!hasReplyId) {
            //判断是否还有下一页来设置脚布局
            if (hasNext) {
                footerHintTextview.visibility = View.VISIBLE
                footerHintTextview2.visibility = View.GONE
            } else {
                footerHintTextview.visibility = View.GONE
                footerHintTextview2.visibility = View.VISIBLE
            }
        } else {
            if (reachedEnd) {
                footerHintTextview.visibility = View.GONE
                footerHintTextview2.visibility = View.VISIBLE
            } else {
                footerHintTextview.visibility = View.VISIBLE
                footerHintTextview2.visibility = View.GONE
            }
        }
    }


    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        //当滑动停止后，在滑动到最底下时，触发加载数据的操作
        val totalItemCount = postReplyDetailAdapter.count - 1 + 1
        // Loads are started only when scrolling comes to rest, not during every onScroll frame.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
            lastVisibleIndex == totalItemCount
        ) {
            if (hasReplyId) {
                if (!reachedEnd) {
                    loadMore()
                }
            } else {
                if (hasNext) {
                    loadMore()
                }
            }
        }
    }

    private fun loadMore() {
        // When NetWorkUtil.c returns false, only a toast is shown: no request is made and
        // pageIndex stays unchanged.
        if (!NetWorkUtil.c(getContext())) {
            ReaderToast.makeTextWithMessage(getContext(), "出错啦，请稍后重试", 0).show()
        } else {
            if (!hasReplyId) {
                // The pre-increment raises pageIndex only when a request is actually sent. For
                // example, page 1 becomes 2 here.
                viewModel.getPostReplyDetail(cbid, commentId, null, 0, 0, true, ++pageIndex, 10)
            } else {
                // Located mode sends the current replyId cursor with pageIndex unchanged, and
                // passes false where the first located request passed true.
                viewModel.getPostReplyDetail(cbid, commentId, replyId, 0, 10, false, pageIndex, 10)
            }
        }
    }

    private fun openReplyDialog() {
        // Nothing happens until the first response has set commentInfo.
        commentInfo?.let {
            UgcService.showPostReplyPanelWithNickname(
                supportFragmentManager,
                cbid,
                it.postTag,
                it.commentId,
                it.postId,
                it.userInfo?.name,
                "postReplyDetail"
            )
        }
    }

    /**
     * Sets the icon and text color for the liked or unliked state. If getDrawableFromRes returns
     * null, the previous background stays in place.
     */
    private fun updatePraiseState(
        isPraise: Boolean,
        praiseBtn: TextView,
        praiseIv: ImageView
    ) {
        if (isPraise) {
            val drawable =
                getDrawableFromRes(R.drawable.ugc_praise_self, getContext())
            if (drawable != null) {
                praiseIv.background = drawable
            }
            praiseBtn.setTextColor(
                ResourcesCompat.getColor(
                    getContext().resources,
                    R.color.negative_content,
                    null
                )
            )
        } else {
            val drawable = getDrawableFromRes(R.drawable.ugc_praise_icon, getContext())
            if (drawable != null) {
                praiseIv.background = drawable
            }
            praiseBtn.setTextColor(
                ResourcesCompat.getColor(
                    getContext().resources,
                    R.color.neutral_content_medium,
                    null
                ).adjustColorAlpha(0.48f)
            )
        }
    }

    override fun onUserInteraction() {
        // SilentCallMonitor is told about each user interaction before the default handling runs.
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * The progress dialog is delegated to ProgressDialogHelper, using the given string resource as
     * its message.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

}
