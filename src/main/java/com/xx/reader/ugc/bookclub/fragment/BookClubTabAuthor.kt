/*
 * Shows one book club's author tab as a paged list, fetched through a view model scoped to the
 * host activity and rendered by BookClubAuthorAdapter. lazyLoadData, reFreshBookClub, the sort
 * callback and loadNextPage all request a page through loadBookClubTabAuthorList. The observer set
 * up in onViewCreated receives every result: it updates the adapter and clears the list only when
 * page is 1, so later pages append. Scroll callbacks ask for the next page once the list stops at
 * its footer, guarded by mHasMore and isLoadingMore. Praise and follow taps from the adapter go
 * straight to UgcService.
 */
package com.xx.reader.ugc.bookclub.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider

import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.IStatistical
import com.qq.reader.view.EmptyView
import com.qq.reader.view.NestedListView
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.listener.AuthorFollowListener
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.config.XXUserConfig
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.bookclub.adapter.BookClubAuthorAdapter
import com.xx.reader.ugc.bookclub.viewmodel.BookClubCircleViewModel
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toJson2

class BookClubTabAuthor : BaseLazyLoadFragment(), AbsListView.OnScrollListener {

    private lateinit var listView: NestedListView

    private var cbid: String = ""

    /**
     * Adapter position of the last visible row, written by onScroll and compared in
     * onScrollStateChanged against the footer position.
     */
    private var visibleLastIndex = 0
    /**
     * Copied from the last response's hasMore; it decides whether another page may load and which
     * footer hint shows.
     */
    private var mHasMore = false

    /**
     * Scoped to requireActivity(), so the instance and its LiveData outlive this fragment's view
     * and are shared with others fetching it from the same activity.
     */
    private val bookClubCircleViewModel by lazy {
        ViewModelProvider(requireActivity())[BookClubCircleViewModel::class.java]
    }

    var bookClubRefresh: SwipeRefreshLayout? = null

    private lateinit var footerHintTextview: TextView

    private lateinit var footerHintTextview2: TextView

    private lateinit var loadMoreView: View

    private lateinit var bookClubAuthorAdapter: BookClubAuthorAdapter

    private lateinit var loadingFailedLayout: EmptyView

    private lateinit var llEmptyContainer: LinearLayout

    private lateinit var tvEmptyAction: TextView

    private var totalCount = 0

    /**
     * One-based page of the last request; loadNextPage bumps it before requesting, and the other
     * request paths set it back to 1.
     */
    private var page = 1

    /**
     * Set true by loadNextPage and cleared by each observer emission, a refresh or a sort change,
     * so only one next-page request runs at a time.
     */
    private var isLoadingMore = false

    /**
     * Starts from the saved user config; a sort tap overrides it, but reFreshBookClub reads the
     * config again.
     */
    private var sortType = XXUserConfig.getBookClubAuthorSortType()

    companion object {
        private const val TAG = "BookClubTabAuthor"
    }

    /**
     * Single-key JSON map of bid to cbid, passed as x5 in the page statistics.
     */
    private fun getBtnUbtData(): String {
        val json = HashMap<String, String>()
        json["bid"] = cbid
        return json.toJson2()
    }

    private fun initView(view: View) {
        loadingFailedLayout = view.findViewById(R.id.loading_failed_layout)
        // Retry from the failure view runs the same path as pull-to-refresh.
        loadingFailedLayout.setButtonClickListener {
            reFreshBookClub()
            EventTrackAgent.onClick(it)
        }
        llEmptyContainer = view.findViewById(R.id.ll_empty_container)
        tvEmptyAction = view.findViewById(R.id.tv_empty_action)
        tvEmptyAction.setTextColor(
            ResourcesCompat.getColor(
                resources,
                R.color.neutral_content_medium,
                null
            ).adjustColorAlpha(0.48f)
        )
        // Footer row built with no parent and added once below the list; its two hint texts are
        // switched by onScroll according to mHasMore.
        loadMoreView =
            layoutInflater.inflate(R.layout.para_listview_loaded, null)
        footerHintTextview = loadMoreView.findViewById(R.id.footer_hint_textview)
        footerHintTextview.visibility = View.VISIBLE
        footerHintTextview2 = loadMoreView.findViewById(R.id.footer_hint_textview2)
        footerHintTextview2.visibility = View.GONE
        listView = view.findViewById(R.id.tab_author_listview)
        listView.addFooterView(loadMoreView)
        listView.setOnScrollListener(this)
        bookClubAuthorAdapter = BookClubAuthorAdapter(requireActivity(), cbid)
        // type 1 praises a post, 2 a comment and 3 a reply; other values do nothing, and results
        // are only logged, not reflected in the adapter.
        bookClubAuthorAdapter.setPraiseClickListener(object : BookClubAuthorAdapter.OnPraiseClickListener {
            override fun onPraiseClick(ugcId: String, type: Int, position: Int) {
                when (type) {
                    1 -> {
                        UgcService.postPraise(cbid, ugcId, position, object : PostPraiseListener {
                            override fun onFailed(errorCode: Int, msg: String) {
                                Logger.e(TAG, "praisePost:$msg fail")
                            }

                            override fun onSuccess() {
                                Logger.e(TAG, "praisePost:$position success")
                            }
                        })
                    }

                    2 -> {
                        UgcService.commentPraise(cbid, ugcId, position, object : PostPraiseListener {
                            override fun onFailed(errorCode: Int, msg: String) {
                                Logger.e(TAG, "praiseComment:$msg fail")
                            }

                            override fun onSuccess() {
                                Logger.e(TAG, "praiseComment:$position success")
                            }
                        })
                    }

                    3 -> {
                        UgcService.replyPraise(cbid, ugcId, position, object : PostPraiseListener {
                            override fun onFailed(errorCode: Int, msg: String) {
                                Logger.e(TAG, "praiseReply:$msg fail")
                            }

                            override fun onSuccess() {
                                Logger.e(TAG, "praiseReply:$position success")
                            }
                        })
                    }
                }
            }

        })
        bookClubAuthorAdapter.setSortClickListener(object : BookClubAuthorAdapter.OnSortClickListener {
            override fun onSortClick(type: Int) {
                // Going back to page 1 makes the observer clear the old list before the re-sorted
                // one arrives.
                page = 1
                sortType = type
                isLoadingMore = false
                bookClubCircleViewModel.loadBookClubTabAuthorList(cbid, page, type)
            }
        })
        bookClubAuthorAdapter.setFollowAuthorListener(object : BookClubAuthorAdapter.OnFollowAuthorListener {
            override fun onFollowAuthor(uguid: String, actionType: String) {
                UgcService.followAuthor(uguid, actionType, object : AuthorFollowListener {
                    override fun onSuccess() {
                        // Toasts are posted with runOnUiThread; once the fragment has no activity,
                        // nothing is shown.
                        activity?.runOnUiThread {
                            showFollowSuccessToast(this@BookClubTabAuthor)
                        }
                    }

                    override fun onFailed(errorCode: Int, msg: String) {
                        activity?.runOnUiThread {
                            showFollowFailedToast(this@BookClubTabAuthor)
                        }
                    }

                    private fun showFollowSuccessToast(author: BookClubTabAuthor) {
                        ReaderToast.makeTextWithMessage(author.context, "关注成功", 0).show()
                    }

                    private fun showFollowFailedToast(author: BookClubTabAuthor) {
                        ReaderToast.makeTextWithMessage(author.context, "关注失败", 0).show()
                    }
                })
            }
        })
        listView.adapter = bookClubAuthorAdapter
        bookClubRefresh = view.findViewById(R.id.book_club_refresh)
        bookClubRefresh?.apply {
            setOnRefreshListener {
                reFreshBookClub()
            }
        }
        bookClubRefresh?.visibility = View.VISIBLE
    }

    private fun loadNextPage() {
        // Offline, page and isLoadingMore are left untouched, so the next stop at the bottom tries
        // the same page again.
        if (!NetWorkUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(context, "出错啦，请稍后重试", 0).show()
            return
        }
        isLoadingMore = true
        // Pre-increment: after page 1 this requests 2 and leaves page at 2 while the reply is
        // pending.
        bookClubCircleViewModel.loadBookClubTabAuthorList(cbid, ++page, sortType)
    }

    /**
     * Offline, only the failure layout stays visible; online, the list is restored and page,
     * loading flag and sort are reset before requesting page 1.
     */
    private fun reFreshBookClub() {
        val netAble = NetWorkUtil.isNetworkAvailable(context)
        if (!netAble) {
            bookClubRefresh?.visibility = View.GONE
            listView.visibility = View.GONE
            llEmptyContainer.visibility = View.GONE
            loadingFailedLayout.visibility = View.VISIBLE
            return
        }
        llEmptyContainer.visibility = View.GONE
        bookClubRefresh?.visibility = View.VISIBLE
        listView.visibility = View.VISIBLE
        loadingFailedLayout.visibility = View.GONE
        page = 1
        isLoadingMore = false
        sortType = XXUserConfig.getBookClubAuthorSortType()
        bookClubCircleViewModel.loadBookClubTabAuthorList(cbid, page, sortType)
    }

    /**
     * Asks for the current page and sort, which is page 1 unless another request path has already
     * run.
     */
    override fun lazyLoadData() {
        super.lazyLoadData()
        bookClubCircleViewModel.loadBookClubTabAuthorList(cbid, page, sortType)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val contentView = LayoutInflater.from(context).inflate(
            R.layout.book_club_tab_author,
            container,
            false
        )
        // The cbid argument is required; a missing value fails this non-null cast before initView
        // runs.
        cbid = arguments?.getString("cbid") as String
        initView(contentView)
        // Page statistics are evaluated through the callback, and x5 carries the cbid JSON.
        StatisticsBinder.bindPageStatistical(contentView, IStatistical {
            it?.put("pdid", "bookfans_community")
            it?.put("dt", "page")
            it?.put("x2", "0")
            it?.put("x5", getBtnUbtData())
        })
        return contentView
    }

    override fun onScroll(
        view: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // Example: firstVisibleItem 5 with 6 rows visible gives 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1
        if (mHasMore) {
            footerHintTextview.visibility = View.VISIBLE
            footerHintTextview2.visibility = View.GONE
        } else {
            footerHintTextview.visibility = View.GONE
            footerHintTextview2.visibility = View.VISIBLE
        }
    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // With no header and the one footer, the footer sits at adapter count; with 10 items it is
        // position 10, matching the onScroll example.
        val lastIndex = bookClubAuthorAdapter.count + 1 - 1
        // 关键：判断是否滚动到底部并自动加载数据
        // 判断：所滚动列表的状态，当停止时加载下一页数据。
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
            // Reaching the bottom during a pending load or after the last page triggers nothing.
            if (mHasMore && !isLoadingMore) {
                loadNextPage()
            }
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The observer is bound to this fragment's view lifecycle.
        bookClubCircleViewModel.authorTabListLiveData.observe(viewLifecycleOwner) { model ->
            isLoadingMore = false
            // A null model changes nothing beyond clearing isLoadingMore.
            model?.let {
                bookClubAuthorAdapter.setCurrentAuthor(it.authorInfo)
                bookClubAuthorAdapter.setPageUrl(it.authorHomeUrl)
                mHasMore = it.hasMore
                totalCount = it.count
                bookClubAuthorAdapter.setPostCount(totalCount)
                // Only the first page replaces the list; later pages are appended to what is
                // already there.
                if (page == 1) {
                    bookClubAuthorAdapter.getPostList().clear()
                }
                // When dynamicList is null, nothing is appended, the empty check is skipped and
                // the refresh spinner keeps its state.
                it.dynamicList?.let { list ->
                    bookClubAuthorAdapter.appendPosts(list)
                    // The empty state is judged after appending, so it shows only when the
                    // combined list has no posts.
                    if (bookClubAuthorAdapter.getPostList().isEmpty()) {
                        llEmptyContainer.visibility = View.VISIBLE
                        bookClubRefresh?.visibility = View.GONE
                        listView.visibility = View.GONE
                        loadingFailedLayout.visibility = View.GONE
                    }
                    bookClubRefresh?.isRefreshing = false
                }
            }
        }
    }
}
