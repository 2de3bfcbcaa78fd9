package com.xx.reader.ugc.para

import com.xx.reader.read.ui.ReaderActivity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.BaseDialogFragment
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.bean.ParaCommentListModel
import com.xx.reader.api.bean.medialine.MediaTextImageBean
import com.xx.reader.api.listener.ParaCommentListDismissListener
import com.xx.reader.api.listener.ParaCommentListListener
import com.xx.reader.api.listener.ParaPostListener
import com.xx.reader.api.listener.ParaPraiseListener
import com.xx.reader.chapter.BaseReaderPageBottomSheetDialog
import com.xx.reader.config.XXUserConfig
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.para.adapter.ParaCommentAdapter
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil

/**
 * A bottom-sheet dialog that lists the comments on one paragraph, pages through them as the user
 * scrolls, lets the user change the sort order, post a reply (logging in first if needed), and
 * praise or delete comments through the adapter's callbacks. All list changes run through
 * UgcService.loadParaComments and are applied on the UI thread via activity?.runOnUiThread, so a
 * result that arrives after the fragment has lost its activity is dropped.
 */
class ParaCommentPanel : BaseReaderPageBottomSheetDialog(), AbsListView.OnScrollListener, IStatistical {

    companion object {

        private const val TAG = "ParaCommentPanel"

        private var dialogHeight = 0

        /**
         * Argument keys that onCreateView reads from the fragment's arguments Bundle; callers must
         * put values under these exact keys.
         */
        const val SORT_TYPE = "sort_type"
        const val DELAY = "delay"
        const val FROM_TYPE = "fromType"
        const val CBID = "cbid"
        const val PARAGRAPHFFSET = "paragraphOffset"
        const val CCID = "ccid"
        const val QUOTE_IMAGE = "quoteImage"
    }

    private lateinit var rootView: View

    private lateinit var flParaComment: FrameLayout

    private lateinit var divider: View

    private lateinit var llErrorPage: LinearLayout

    private lateinit var tvRetry: TextView

    /**
     * 1-based page of the most recent request; loadNextPage raises it and the sort, post and retry
     * paths decide whether it is reset to 1.
     */
    private var page = 1

    /**
     * Total comment count reported by the server (model.total); the footer hints and the next-page
     * check compare against it, and deletions lower it locally.
     */
    private var totalCount = 0

    private lateinit var closeDir: ImageView

    private lateinit var loadMoreView: View

    /**
     * Internal rather than private, so other code in this module can reach the adapter.
     */
    internal lateinit var paraCommentAdapter: ParaCommentAdapter

    private lateinit var footerHintTextview: TextView

    private lateinit var footerHintTextview2: TextView

    private lateinit var paraCommentListview: ListView

    private lateinit var tvInputHint: TextView

    private lateinit var paraCommentInputContainer: RelativeLayout

    /**
     * Told the adapter's final comment count when the dialog is dismissed.
     */
    private var listener: ParaCommentListDismissListener? = null

    /**
     * 出现最后的数据是在第几个位置，用于页面下滑加载更多使用
     */
    private var visibleLastIndex = 0

    /**
     * 排序方式，没有传的话，采用全局排序方式
     */
    private var sortType = -1
        get() = if (field != -1) field else XXUserConfig.getParagraphCommentSortType()

    /**
     * Passed to the adapter and the reply panel; after a successful post, the paragraph bubble is
     * reloaded only when this is 0.
     */
    private var mFromType = 0

    private var mCbid = ""

    private var mCcid = 0L

    private var mParagraphOffset = 0

    private var mQuoteImage: MediaTextImageBean? = null

    /**
     * Value handed to the first load in onViewCreated; later loads pass their own fixed values
     * instead.
     */
    private var delay = 0L

    /**
     * Adds the page id and a JSON built from mCbid to the statistics DataSet; a null set is
     * ignored.
     */
    override fun collect(set: DataSet?) {
        set?.put("pdid", "paragraph_comment_list")
        set?.put("x5", AppStaticUtils.buildBidJson(mCbid))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A missing arguments Bundle leaves every field at its default: 0, an empty string, null,
        // or -1 for the sort type.
        mFromType = arguments?.getInt(FROM_TYPE) ?: 0
        mQuoteImage = arguments?.getSerializable(QUOTE_IMAGE) as? MediaTextImageBean
        mCbid = arguments?.getString(CBID) ?: ""
        mCcid = arguments?.getLong(CCID) ?: 0L
        mParagraphOffset = arguments?.getInt(PARAGRAPHFFSET) ?: 0
        // The default of -1 here means "not passed", so the sortType getter falls back to the
        // global config on each read.
        sortType = arguments?.getInt(SORT_TYPE, -1) ?: -1
        delay = arguments?.getLong(DELAY) ?: 0L
        rootView = inflater.inflate(R.layout.para_comment_list, container, false)
        initView(rootView)
        return rootView
    }

    private fun initView(rootView: View) {
        flParaComment = rootView.findViewById(R.id.fl_para_comment)
        divider = rootView.findViewById(R.id.divider)
        // Alpha runs from 0 to 255, so 12 leaves the divider's background almost transparent.
        divider.background.alpha = 12

        llErrorPage = rootView.findViewById(R.id.ll_error_page)
        tvRetry = rootView.findViewById(R.id.tv_retry)
        tvRetry.setOnClickListener {
            // Reloads with the current page value and appends to whatever the adapter holds
            // without clearing it; the success and failure branches mirror the first load in
            // onViewCreated.
            UgcService
                .loadParaComments(mCbid, mCcid, mParagraphOffset, page, sortType, 0L, object : ParaCommentListListener {
                    override fun onSuccess(model: ParaCommentListModel?) {
                        if (model == null) {
                            return
                        }

                        val list = model.commentList

                        // 该段落没有任何段评数据，使用错误页面提示
                        if (list != null && list.isEmpty()) {
                            activity?.runOnUiThread {
                                llErrorPage.visibility = View.VISIBLE
                                flParaComment.visibility = View.GONE
                                divider.visibility = View.GONE
                                paraCommentInputContainer.visibility = View.GONE
                            }
                        } else {
                            totalCount = model.total

                            activity?.runOnUiThread {
                                if (list != null) {
                                    paraCommentAdapter.setCommentCount(totalCount)
                                    paraCommentAdapter.addComments(list)
                                }

                                llErrorPage.visibility = View.GONE
                                flParaComment.visibility = View.VISIBLE
                                divider.visibility = View.VISIBLE
                                paraCommentInputContainer.visibility = View.VISIBLE
                            }
                        }
                    }

                    override fun onFailed(msg: String) {
                        activity?.runOnUiThread {
                            llErrorPage.visibility = View.VISIBLE
                            flParaComment.visibility = View.GONE
                            divider.visibility = View.GONE
                            paraCommentInputContainer.visibility = View.GONE
                        }
                        Logger.e(TAG, "openParagraphCommentListError:$msg")
                    }
                })
            EventTrackAgent.onClick(it)
        }
        closeDir = rootView.findViewById(R.id.close_dir)
        closeDir.setOnClickListener {
            dismiss()
            EventTrackAgent.onClick(it)
        }

        // Reads paraCommentAdapter on dismiss, so it depends on initView having created the
        // adapter first.
        setOnDialogDismissListener(object : BaseDialogFragment.OnDismissListener {
            override fun onDismiss() {
                listener?.onDismiss(paraCommentAdapter.getCommentCount())
            }
        })

        // The footer is added before setAdapter, so the ListView places it after every adapter
        // row; onScroll and onScrollStateChanged rely on that one extra row.
        loadMoreView = layoutInflater.inflate(R.layout.para_listview_loaded, null)
        footerHintTextview = loadMoreView.findViewById(R.id.footer_hint_textview)
        footerHintTextview.visibility = View.VISIBLE
        footerHintTextview2 = loadMoreView.findViewById(R.id.footer_hint_textview2)
        footerHintTextview2.visibility = View.GONE

        paraCommentListview = rootView.findViewById(R.id.para_comment_listview)
        paraCommentListview.addFooterView(loadMoreView)
        paraCommentListview.setOnScrollListener(this)

        val context = requireActivity()

        // The adapter gets the resolved sortType (the argument or the global config), not the raw
        // -1.
        paraCommentAdapter = ParaCommentAdapter(context, childFragmentManager, sortType, mFromType, mQuoteImage)
        paraCommentAdapter.setOnSortClickListener(object : ParaCommentAdapter.OnSortClickListener {
            // This sortType parameter shadows the field. The request uses the value the adapter
            // passes in, and the field is set to it so later pages use the same order.
            override fun onSortClick(sortType: Int) {
                this@ParaCommentPanel.sortType = sortType
                // A new order starts again from the first page; the success callback clears the
                // adapter's list before adding, so rows from the old order don't stay. totalCount
                // is left unchanged here.
                page = 1
                UgcService
                    .loadParaComments(mCbid, mCcid, mParagraphOffset, page, sortType, 0L, object : ParaCommentListListener {
                        override fun onSuccess(model: ParaCommentListModel?) {
                            if (model == null) {
                                return
                            }

                            val list = model.commentList

                            activity?.runOnUiThread {
                                paraCommentAdapter.getParaCommentList().clear()
                                if (list != null) {
                                    paraCommentAdapter.addComments(list)
                                }
                            }
                        }

                        override fun onFailed(msg: String) {
                            Logger.e(TAG, "openParagraphCommentListError:$msg")
                        }
                    })
            }
        })

        paraCommentAdapter.setOnReplyListener(object : ParaCommentAdapter.OnReplyListener {
            override fun onReplySuccess(ugcId: String) {
                for (paraCommentModel in paraCommentAdapter.getParaCommentList()) {
                    if (paraCommentModel.ugcId == ugcId) { //找到要操作的评论
                        // Sets replyCount to 1 on the first comment whose ugcId matches, then
                        // refreshes the list on the UI thread.
                        paraCommentModel.replyCount = 1
                        break
                    }
                }
                activity?.runOnUiThread {
                    paraCommentAdapter.notifyDataSetChanged()
                }
            }

            override fun onReplyFailed() {

            }
        })

        paraCommentAdapter.setOnPraiseClickListener(object : ParaCommentAdapter.OnPraiseClickListener {
            override fun onPraiseClick(ugcId: String, praiseType: Int) {
                // Praise only sends the request and logs the result; the adapter is not refreshed
                // here.
                UgcService.paraCommentPraise(mCbid, ugcId, praiseType, object : ParaPraiseListener {
                    override fun onSuccess() {
                        Logger.e(TAG, "paraCommentPraise:$praiseType success")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        Logger.e(TAG, "paraCommentPraise:$msg fail")
                    }
                })

            }
        })

        paraCommentAdapter.setOnParaClearedListener(object : ParaCommentAdapter.OnParaClearedListener {
            override fun onParaCleared() {
                // When the adapter reports the paragraph has no comments left, the whole panel
                // closes.
                dismiss()
            }
        })

        paraCommentAdapter.setOnParaDeleteListener(object : ParaCommentAdapter.OnParaDeleteListener {
            override fun onParaDeleted() {
                // Keeps totalCount in step with deletions, so the footer hints and the "more
                // pages" check in onScrollStateChanged don't count a removed comment.
                totalCount -= 1
                paraCommentAdapter.setCommentCount(totalCount)
            }
        })

        paraCommentListview.setAdapter(paraCommentAdapter)

        tvInputHint = rootView.findViewById(R.id.tv_input_hint)
        tvInputHint.text = "就等你的神回复了"
        paraCommentInputContainer = rootView.findViewById(R.id.rl_input_comment)
        // 弹出回复浮层，未登录时先登录
        paraCommentInputContainer.setOnClickListener {
            // When not logged in, login is started and the reply panel opens only if the login
            // task reports result 1; any other result leaves the panel closed.
            if (!LoginManager.isLogin()) {
                // Casting to ReaderBaseActivity throws if the host activity is some other type.
                val readerActivity = requireActivity() as ReaderBaseActivity
                readerActivity.startLogin()
                readerActivity.setLoginNextTask { result ->
                    if (result == 1) {
                        openReplyPanel()
                    }
                }
            } else {
                openReplyPanel()
            }
            EventTrackAgent.onClick(it)
        }


        val x5 = AppStaticUtils.buildBidJson(mCbid)
        StatisticsBinder.bindStatistical(
            paraCommentInputContainer,
            AppStaticButtonStat("input_box", x5)
        )
    }

    /**
     * 加载下一页
     */
    private fun loadNextPage() {
        // Checks the network before raising page, so an offline attempt leaves page unchanged and
        // only shows a toast.
        if (!NetWorkUtil.isNetworkConnected(this@ParaCommentPanel.context)) {
            ReaderToast.makeTextWithMessage(this@ParaCommentPanel.context, "出错啦，请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }

        page += 1

        UgcService
            .loadParaComments(mCbid, mCcid, mParagraphOffset, page, sortType, 0L, object : ParaCommentListListener {
                override fun onSuccess(model: ParaCommentListModel?) {
                    if (model == null) {
                        return
                    }

                    val list = model.commentList

                    // Next pages are appended; the count and the list's position are left as they
                    // are.
                    activity?.runOnUiThread {
                        if (list != null) {
                            paraCommentAdapter.addComments(list)
                        }
                    }
                }

                override fun onFailed(msg: String) {
                    // Undoing the increment makes the next scroll to the bottom ask for the same
                    // page again, e.g. page 3 fails and page goes back to 2, so the next try
                    // requests 3 again.
                    page -= 1
                    Logger.e(TAG, "openParagraphCommentListError:$msg")
                }
            })
    }

    private fun openReplyPanel() {
        UgcService.showParaPost(childFragmentManager,
            mFromType,
            mCbid, mCcid, mParagraphOffset,
            paraCommentAdapter.getQuoteText(),
            object : ParaPostListener {
                override fun onSuccess() {
                    // After a successful post the list restarts from page 1 and
                    // requestParagraphCommentList replaces the adapter's contents.
                    page = 1
                    requestParagraphCommentList()
                    // A safe cast, so a host that is not a ReaderActivity just skips the bubble
                    // reload.
                    val activity = requireActivity() as? ReaderActivity
                    if(mFromType == 0 && activity != null) {
                        activity.reLoadParaBubble(mCcid, true)
                    }
                }

                override fun onFailed(code: Int, msg: String) {
                }

            }
            , null)
    }

    /**
     * 加载评论列表正常情况插入数据
     */
    private fun requestParagraphCommentList() {
        UgcService
            .loadParaComments(mCbid, mCcid, mParagraphOffset, page, sortType, 500, object : ParaCommentListListener {
                override fun onSuccess(model: ParaCommentListModel?) {
                    if (model == null) {
                        return
                    }
                    val list = model.commentList
                    totalCount = model.total
                    //先对接口数据进行校验，若评论不超过十条且未全部返回，需要重新拉取数据
                    if (totalCount <= 10 && (list == null || list.size != totalCount)) {
                        Logger.i(TAG, "retryParagraphCommentList")
                        // The retry runs once and shows whatever it receives, with no further size
                        // check.
                        retryParagraphCommentList()
                    } else {
                        activity?.runOnUiThread {
                            if (list != null) {
                                paraCommentAdapter.setCommentCount(totalCount)

                                paraCommentAdapter.getParaCommentList().clear()
                                paraCommentAdapter.addComments(list)
                                //排序方式为1时让列表回到开头
                                if (sortType == 1) {
                                    paraCommentListview.setSelection(0)
                                }
                            }
                        }
                    }
                }

                // Failures are ignored here, so the list keeps its previous contents.
                override fun onFailed(msg: String) {
                }
            })
    }

    private fun retryParagraphCommentList() {
        UgcService
            .loadParaComments(mCbid, mCcid, mParagraphOffset, page, sortType, 1000, object : ParaCommentListListener {
                override fun onSuccess(model: ParaCommentListModel?) {
                    if (model == null) {
                        return
                    }
                    val list = model.commentList
                    totalCount = model.total
                    activity?.runOnUiThread {
                        if (list != null) {
                            paraCommentAdapter.setCommentCount(totalCount)

                            paraCommentAdapter.getParaCommentList().clear()
                            paraCommentAdapter.addComments(list)
                            //排序方式为1时让列表回到开头
                            if (sortType == 1) {
                                paraCommentListview.setSelection(0)
                            }
                        }
                    }
                }

                override fun onFailed(msg: String) {
                }
            })
    }

    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // 最后一个可见条目的索引，从0开始
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1

        //用接口返回的评论数和列表条目数相比较，根据评论数进行不同提示
        if (totalCount <= 10) {
            footerHintTextview.visibility = View.GONE
            footerHintTextview2.visibility = View.VISIBLE
        } else {
            // The footer adds one row, so every comment is listed when the row count is totalCount
            // + 1; e.g. totalCount 25 is fully loaded at 26 rows and the second hint is shown,
            // while fewer rows keep the first hint.
            if (totalItemCount == totalCount + 1) {
                footerHintTextview.visibility = View.GONE
                footerHintTextview2.visibility = View.VISIBLE
            } else {
                footerHintTextview.visibility = View.VISIBLE
                footerHintTextview2.visibility = View.GONE
            }
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

        // getCount excludes the footer, so the footer's index equals adapterCount; e.g. 20
        // comments put the footer at index 20.
        val adapterCount = paraCommentAdapter.getCount()

        // 判断滚动到底部
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapterCount) {
            // 请求下一页数据
            if (paraCommentAdapter.getCount() < totalCount) {
                loadNextPage()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mContentView = rootView
        // The cast assumes the root view's parent is a FrameLayout; rootView must already be
        // attached by the dialog or the layout params are null and the cast fails.
        val layoutParams = mContentView.layoutParams as FrameLayout.LayoutParams
        // The sheet is as tall as the screen minus 48dp.
        layoutParams.height = YWDeviceUtil.getScreenHeight() - YWCommonUtil.dpToPx(48f)
        mContentView.layoutParams = layoutParams

        StatisticsBinder.bindStatistical(
            closeDir,
            AppStaticButtonStat("put_away", AppStaticUtils.buildBidJson(mCbid))
        )

        // Looks up the bottom-sheet container inside the dialog and gives it this panel's
        // background; if the id is not found, the default background stays.
        val bottomSheetInternal =
            dialog?.findViewById<View>(R.id.design_bottom_sheet)

        val shape = YWResUtil.getDrawable2(context, R.drawable.para_list_bg)
        bottomSheetInternal?.background = shape

        UgcService
            .loadParaComments(mCbid, mCcid, mParagraphOffset, page, sortType, delay, object : ParaCommentListListener {
                override fun onSuccess(model: ParaCommentListModel?) {
                    if (model == null) {
                        return
                    }

                    val list = model.commentList

                    // 该段落没有任何段评数据，使用错误页面提示
                    if (list != null && list.isEmpty()) {
                        activity?.runOnUiThread {
                            llErrorPage.visibility = View.VISIBLE
                            flParaComment.visibility = View.GONE
                            divider.visibility = View.GONE
                            paraCommentInputContainer.visibility = View.GONE
                        }
                    } else {
                        totalCount = model.total

                        activity?.runOnUiThread {
                            if (list != null) {
                                paraCommentAdapter.setCommentCount(totalCount)
                                paraCommentAdapter.addComments(list)
                            }

                            llErrorPage.visibility = View.GONE
                            flParaComment.visibility = View.VISIBLE
                            divider.visibility = View.VISIBLE
                            paraCommentInputContainer.visibility = View.VISIBLE
                        }
                    }
                }

                // Any failure, network included, hides the list and input box and shows the error
                // page with its retry button.
                override fun onFailed(msg: String) {
                    activity?.runOnUiThread {
                        llErrorPage.visibility = View.VISIBLE
                        flParaComment.visibility = View.GONE
                        divider.visibility = View.GONE
                        paraCommentInputContainer.visibility = View.GONE
                    }
                    Logger.e(TAG, "openParagraphCommentListError:$msg")
                }
            })
    }

    /**
     * Passing null stops the dismiss notification; the listener set last is the one called.
     */
    fun setParaCommentListDismissListener(listener: ParaCommentListDismissListener?) {
        this.listener = listener
    }
}
