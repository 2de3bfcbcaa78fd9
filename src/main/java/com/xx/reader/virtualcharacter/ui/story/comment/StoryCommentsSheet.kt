/*
 * Shows a story's comments in a bottom sheet, with hot/latest sort tabs, paged loading, removal of
 * deleted comments and a comment editor that requires login. Arguments are read in onViewCreated,
 * then initView wires the views and adapter and runs the first refreshCommentList.
 * refreshCommentList resets to page 1 and replaces the adapter contents; the scroll listener calls
 * loadMoreCommentList, which appends the next page. Both share currentPage, sortType and
 * PAGE_SIZE, and loadingMore stops overlapping page loads. The draft text starts from the
 * arguments, follows the editor's draftCallback and is handed back to the caller through
 * draftCallback when the sheet is dismissed.
 */
package com.xx.reader.virtualcharacter.ui.story.comment

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.IEnsurePhoneBoundCallback
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.NetResult
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.CommentListRequestParams
import com.xx.reader.virtualcharacter.ui.data.StoryCommentList
import com.xx.reader.virtualcharacter.ui.story.StoryDetailViewModel
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.router.YWRouter

class StoryCommentsSheet : AbstractBottomSheet() {

    private var storyId: String? = null
    private var ugcId: String? = null
    /**
     * Shown in tvCommentCount. It is reset from the server total on each refresh and lowered by
     * one for each comment removed locally.
     */
    private var commentCount: Int = 0 // 评论数量
    private var sortType = CommentListRequestParams.SORT_HOTTEST // 默认按热度排序

    private var contentLayout: FrameLayout? = null
    private var tvCommentCount: TextView? = null
    private var tvSortHottest: TextView? = null
    private var tvSortLatest: TextView? = null
    private var tvCommentInput: TextView? = null
    private var vRecyclerView: RecyclerView? = null
    private var emptyView: CommonEmptyView? = null

    private val PAGE_SIZE = 20
    /**
     * 1-based. A refresh resets it to 1; loadMoreCommentList raises it before the request and
     * lowers it again if the request fails, so a retry asks for the same page.
     */
    private var currentPage = 1
    /**
     * Set while a page request is in flight, so repeated onScrolled calls near the end start only
     * one request.
     */
    private var loadingMore = false
    private var openEditor = false // 是否打开评论编辑器
    private var commentEditorDialog: CommentEditorDialog? = null
    /**
     * Holds any unsent text between editor openings; openCommentEditor passes it to each new
     * editor as the starting text.
     */
    private var draftText: String? = null // 草稿文本
    var draftCallback: ((String?) -> Unit)? = null // 草稿回调

    private var storyCommentsAdapter: StoryCommentsAdapter? = null
    /**
     * Lazy, because requireContext needs the fragment to be attached; the first use is the refresh
     * started in initView.
     */
    private val loadingDialog by lazy { LoadingDialog(requireContext()) }
    /**
     * Scoped to the host activity, so this sheet and the activity's other users share one
     * StoryDetailViewModel. This is how deletedCommentId from elsewhere reaches this sheet. The
     * cast fails if the host is not a FragmentActivity.
     */
    private val storyDetailViewModel by lazy {
        ViewModelProvider(activity as FragmentActivity).get(StoryDetailViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        headIconVisible(true)
        headGroupVisible(true)
        headBodyVisible(false)
        headDividerVisible(false)
        headGravity(Gravity.CENTER)
        headTitle?.text = "全部评论"
        headIcon?.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }
        // The arguments must be read before initView, because the adapter and every request built
        // by buildRequestParams use storyId.
        storyId = arguments?.getString(BUNDLE_KEY_STORY_ID)
        ugcId = arguments?.getString(BUNDLE_KEY_UGC_ID)
        openEditor = arguments?.getBoolean(BUNDLE_KEY_OPEN_EDITOR) ?: false
        draftText = arguments?.getString(BUNDLE_KEY_DRAFT_TEXT)
        initView(view)
    }

    override fun createView(parentView: FrameLayout): View? {
        return View.inflate(context, R.layout.vc_fragment_story_comments, null)
    }

    override fun collect(dataSet: DataSet?) {
        super.collect(dataSet)
        dataSet?.put("pdid", "theater_all_review_layer")
        dataSet?.put("x2", "0")
    }

    private fun initView(view: View) {
        tvCommentCount = view.findViewById(R.id.vc_story_comments_count)
        tvSortHottest = view.findViewById(R.id.vc_story_comments_sort_hotest)
        tvSortLatest = view.findViewById(R.id.vc_story_comments_sort_latest)
        tvCommentInput = view.findViewById(R.id.vc_story_comments_input_view)
        vRecyclerView = view.findViewById(R.id.vc_story_comments_list_view)
        emptyView = view.findViewById(R.id.vc_story_comments_empty_layout)
        contentLayout = view.findViewById(R.id.vc_story_comments_content_layout)

        tvCommentInput?.setOnClickListener {
            openCommentEditor()
            EventTrackAgent.onClick(it)
        }
        tvSortHottest?.setOnClickListener {
            sortType = CommentListRequestParams.SORT_HOTTEST
            refreshCommentList(sortType)
            switchSortType(sortType)
            EventTrackAgent.onClick(it)
        }
        tvSortLatest?.setOnClickListener {
            sortType = CommentListRequestParams.SORT_LATEST
            refreshCommentList(sortType)
            switchSortType(sortType)
            EventTrackAgent.onClick(it)
        }

        // The adapter gets the shared view model and storyId, so its rows act on the same data the
        // sheet observes.
        storyCommentsAdapter =
            StoryCommentsAdapter(storyDetailViewModel, storyId)
        vRecyclerView?.adapter = storyCommentsAdapter
        vRecyclerView?.layoutManager = LinearLayoutManager(context)

        // Loads the first page with the default hot sort and highlights the matching tab.
        refreshCommentList(sortType)
        switchSortType(sortType)

        handlePreloadCommentList()
        observeCommentDeleted()

        // The flag is cleared once the editor has opened, so it opens only once per sheet.
        if (openEditor) {
            openCommentEditor()
            openEditor = false
        }

        fixWindowHeight()
    }

    private fun fixWindowHeight() {
        // The sheet sized to the window opens whole, its comment box on screen.
        (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        contentLayout?.post {
            val windowHeight =
                activity?.findViewById<View>(android.R.id.content)?.height ?: 0

            // The height left for content is the content view's height minus 144dp plus 72dp. For
            // example, a 2000px window at density 3 gives 2000 − 648 = 1352px.
            val dealHeight = YWCommonUtil.dpToPx(144f) + YWCommonUtil.dpToPx(72f)
            val windowHeightWithoutDealHeight = windowHeight - dealHeight

            // If the activity is gone, windowHeight falls back to 0 and the difference is
            // negative, so the layout height is left unchanged.
            if (windowHeightWithoutDealHeight > 0) {
                contentLayout?.apply {
                    val params = layoutParams
                    params?.height = windowHeightWithoutDealHeight
                    layoutParams = params
                }
            }
        }
    }

    private fun handlePreloadCommentList() {
        vRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The cast assumes the LinearLayoutManager set in initView.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount

                // 距离列表末尾 5 项时预加载下一页
                if (lastVisiblePosition >= totalItemCount - 5) {
                    // For example, with 20 items, reaching item 15 is enough. This fires on every
                    // scroll step from then on, so loadMoreCommentList relies on its guards.
                    loadMoreCommentList()
                }
            }
        })
    }

    private fun loadMoreCommentList() {
        if (loadingMore) {
            Logger.e(TAG, "[loadMoreCommentList] invoked. is loading more.", true)
            return
        }
        // Only while the adapter expects more pages; after the last page, scrolling asks for none.
        if (storyCommentsAdapter?.isLoading != true) return
        loadingMore = true
        // The page is raised before the request, so buildRequestParams asks for the next page.
        currentPage++
        Logger.i(TAG, "[loadMoreCommentList] invoked. currentPage = $currentPage", true)

        // The loading footer is set in a post, outside the current scroll callback.
        vRecyclerView?.post {
            storyCommentsAdapter?.setFooter(StoryCommentsAdapter.getLoadingFooter())
        }
        storyDetailViewModel.fetchStoryCommentList(buildRequestParams(currentPage, sortType))
            .observe(this) { result ->
                Logger.i(TAG, "[loadMoreCommentList] finish. " + result.msg, true)
                // Cleared before the result code is checked, so both success and failure allow
                // another load.
                loadingMore = false
                if (result.code == 0) {
                    val commentList = result.data?.commentList
                    // If a page has fewer than PAGE_SIZE items, it is the last one. For example,
                    // 20 items keeps hasMore true, while 13 ends paging.
                    val hasNoMore = (commentList?.size ?: 0) < PAGE_SIZE
                    storyCommentsAdapter?.appendComments(
                        newComments = commentList,
                        hasMore = !hasNoMore
                    )
                } else {
                    // On failure, the footer becomes a retry item that calls loadMoreCommentList
                    // again.
                    storyCommentsAdapter?.setFooter(StoryCommentsAdapter.Footer("加载失败，点击重试") {
                        loadMoreCommentList()
                    })
                    currentPage--
                }
            }
    }

    private fun observeCommentDeleted() {
        // Lowers the count only when the adapter actually removed the id, so an id not in the list
        // leaves the count as it is.
        storyDetailViewModel.deletedCommentId.observe(this) {
            val result = storyCommentsAdapter?.removeComment(it) ?: false
            if (result) {
                tvCommentCount?.apply {
                    text = "${--commentCount}"
                }

                // When the last comment is removed, a full refresh reloads from the server, which
                // shows the empty view and takes the count from the server total.
                if (commentCount <= 0) {
                    refreshCommentList(sortType)
                }
            }
        }
    }

    private fun openCommentEditor() {
        val isLogin = LoginManager.isLogin()
        // When the user is not logged in, a task is registered to run after login and the login
        // screen is started; nothing opens now.
        if (!isLogin) {
            Logger.e(TAG, "[openCommentEditor] not login.", true)
            (activity as? ReaderBaseActivity)?.setLoginNextTask {
                // The task resumes only when the login result is 1. It reloads the list and then
                // tries to open the editor again.
                if (it == 1) {
                    refreshCommentList(sortType)
                    openCommentEditor()
                }
            }
            (activity as? ReaderBaseActivity)?.startLogin()
            return
        }
        // The editor starts from the saved draft. Its draftCallback writes back into draftText, so
        // the text survives if the editor is closed without publishing.
        commentEditorDialog = CommentEditorDialog.newInstance(defaultText = draftText)
        commentEditorDialog?.setPublishCallback { ensureBindPhone(it) }
        commentEditorDialog?.draftCallback = {
            draftText = it
        }
        commentEditorDialog?.show(parentFragmentManager, "CommentEditorDialog")
    }

    private fun ensureBindPhone(content: String) {
        // If no login client provider is registered, the method returns and nothing is posted.
        val provider = YWRouter.getProvider(ILoginClientApi::class.java) ?: return
        provider.ensurePhoneBound(activity, object : IEnsurePhoneBoundCallback {
            override fun onSuccess() {
                ReaderToast.makeTextWithMessage(context, "发布内容需绑定手机号～", 0).show()
            }

            override fun onError(code: Int, message: String?) {
                if (!TextUtils.isEmpty(message)) {
                    ReaderToast.makeTextWithMessage(context, message, 0).show()
                }
            }

            // createComment is reached only through onCancel. onSuccess and onError only show
            // toasts.
            override fun onCancel() {
                createComment(content)
            }
        })
    }

    private fun createComment(content: String) {
        storyDetailViewModel.createComment(storyId, ugcId, content)
            .observe(this) { result ->
                Logger.i(TAG, "[createComment] result: msg = ${result.msg}", true)

                if (result.code == 0) {
                    commentEditorDialog?.dismiss()
                    // The draft is cleared only after a successful post, and after the editor has
                    // been dismissed, so a failed post keeps the user's text.
                    vRecyclerView?.postDelayed({
                        draftText = null
                    }, 50)
                    // After a successful post, the list reloads with the current sort, starting
                    // from page 1.
                    vRecyclerView?.postDelayed({
                        refreshCommentList(sortType)
                    }, 200)
                } else {
                    ReaderToast.makeTextWithMessage(context, result.msg ?: "", 0).show()
                }
            }
    }

    private fun refreshCommentList(sortType: Int) {
        Logger.i(TAG, "[refreshCommentList] invoked. sortType = $sortType", true)
        loadingDialog.show()
        // Every refresh starts from page 1, whatever loadMoreCommentList has reached.
        currentPage = 1
        storyDetailViewModel.fetchStoryCommentList(buildRequestParams(currentPage, sortType))
            .observe(this) {
                loadingDialog.dismiss()
                vRecyclerView?.scrollToPosition(0)

                // A failed result is handled in the same way. A null list replaces the adapter
                // contents with nothing and sets hasMore false, and the count falls back to 0.
                val commentList = it.data?.commentList
                showEmptyView(result = it)
                val hasNoMore = (commentList?.size ?: 0) < PAGE_SIZE
                storyCommentsAdapter?.replaceComments(
                    newComments = commentList,
                    hasMore = !hasNoMore
                )

                commentCount = it.data?.total ?: 0
                tvCommentCount?.text = commentCount.toString()
            }
    }

    private fun buildRequestParams(page: Int, sort: Int): CommentListRequestParams {
        val requestParams = CommentListRequestParams()
        requestParams.resourceId = storyId
        requestParams.sortType = sort
        requestParams.ugcType = CommentListRequestParams.UGC_TYPE_STORY
        // The same PAGE_SIZE is used for the request and for the end-of-list check, so the two
        // stay consistent.
        requestParams.pageParam =
            CommentListRequestParams.PageParam(page, PAGE_SIZE)
        return requestParams
    }

    private fun showEmptyView(result: NetResult<StoryCommentList>) {
        val commentList = result.data?.commentList
        // Whether the empty view shows depends only on the list. The result code then decides
        // between the no-comments message and the failure message with a retry button.
        if (commentList.isNullOrEmpty()) {
            emptyView?.visibility = View.VISIBLE
            vRecyclerView?.visibility = View.GONE

            if (result.code == 0) {
                emptyView?.setTitle("暂无评论")
                emptyView?.setDesc("快来抢沙发吧")
                emptyView?.setButtonVisible(false)
            } else {
                emptyView?.setTitle("加载失败")
                emptyView?.setDesc("请检查网络后重试")
                emptyView?.setButtonVisible(true)
                // The retry reads the sortType field, so it reloads whichever tab is selected.
                emptyView?.setButton("重新加载") {
                    refreshCommentList(sortType)
                }
            }
        } else {
            emptyView?.visibility = View.GONE
            vRecyclerView?.visibility = View.VISIBLE
        }
    }

    private fun switchSortType(sortType: Int) {
        val textColorSelect = YWResUtil.getColor(context, R.color.neutral_content)
        val textColorNormal = YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
        val backgroundSelect = YWResUtil.getDrawable2(
            context,
            R.drawable.shape_round_solid_r6_neutral_surface
        )

        // Any value other than SORT_HOTTEST highlights the latest tab.
        if (sortType == CommentListRequestParams.SORT_HOTTEST) {
            tvSortHottest?.setTextColor(textColorSelect)
            tvSortLatest?.setTextColor(textColorNormal)
            tvSortHottest?.background = backgroundSelect
            tvSortLatest?.background = null
        } else {
            tvSortHottest?.setTextColor(textColorNormal)
            tvSortLatest?.setTextColor(textColorSelect)
            tvSortHottest?.background = null
            tvSortLatest?.background = backgroundSelect
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The draft is handed to the caller before the dialog closes, so the caller can restore it
        // on the next newInstance.
        draftCallback?.invoke(draftText)
        super.onDismiss(dialog)
    }

    companion object {

        val tag: String
            get() = TAG

        const val BUNDLE_KEY_STORY_ID = "bundle_key_story_id"
        const val BUNDLE_KEY_UGC_ID = "bundle_key_ugc_id"
        const val BUNDLE_KEY_OPEN_EDITOR = "bundle_key_open_editor"
        const val BUNDLE_KEY_DRAFT_TEXT = "bundle_key_draft_text"
        const val TAG = "StoryCommentsSheet"

        /**
         * Puts all four values into the arguments under the keys that onViewCreated reads back.
         * Passing them through arguments rather than fields keeps them when the fragment is
         * recreated.
         */
        fun newInstance(
            storyId: String, ugcId: String,
            openEditor: Boolean,
            draftText: String?
        ): StoryCommentsSheet {
            val args = Bundle().apply {
                putString(BUNDLE_KEY_STORY_ID, storyId)
                putString(BUNDLE_KEY_UGC_ID, ugcId)
                putBoolean(BUNDLE_KEY_OPEN_EDITOR, openEditor)
                putString(BUNDLE_KEY_DRAFT_TEXT, draftText)
            }
            return StoryCommentsSheet().apply {
                arguments = args
            }
        }
    }
}
