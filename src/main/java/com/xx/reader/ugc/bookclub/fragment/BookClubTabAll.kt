/*
 * Shows one tab of a book club's post list and pages in more posts as the user scrolls down to the
 * footer. The tab is chosen by tabId "0", "1" or "2", which picks the ViewModel loader and
 * LiveData it uses. Arguments fill cbid, tabId and tabName in onCreateView, and onViewCreated
 * picks the sort type and subscribes to the tab's LiveData. lazyLoadData, pull-to-refresh, the
 * retry button, sort selection and loadNextPage all call the same loader with the shared page and
 * sortType fields. Each result clears the adapter when page is 1, then appends posts, stores
 * hasNext and the post count, and switches between the list, empty and failure layouts.
 */
package com.xx.reader.ugc.bookclub.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.common.widget.SwipeRefreshLayout
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.NestedListView
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.xx.reader.api.listener.PostPraiseListener
import com.xx.reader.config.XXUserConfig
import com.xx.reader.ugc.UgcService
import com.xx.reader.ugc.bookclub.adapter.BookClubAllAdapter
import com.xx.reader.ugc.bookclub.viewmodel.BookClubCircleViewModel
import com.xx.reader.ugc.role.widget.RoleEntranceView
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toJson2
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers itself as the list's scroll listener in initView. onScroll records the last visible
 * position and updates the footer text, and onScrollStateChanged starts the next page request.
 */
class BookClubTabAll : BaseLazyLoadFragment(), AbsListView.OnScrollListener {
    private lateinit var mainLayout: ViewGroup
    private lateinit var loadMoreView: View
    private lateinit var footerHintTextview: TextView
    private lateinit var footerHintTextview2: TextView
    private lateinit var listView: NestedListView
    var bookClubRefresh: SwipeRefreshLayout? = null
    private lateinit var llEmptyContainer: LinearLayout
    private lateinit var loadingFailedLayout: EmptyView
    /**
     * Recomputed on every onScroll as first + count - 1, so it includes the footer's position;
     * onScrollStateChanged compares it with the adapter count.
     */
    private var visibleLastIndex: Int = 0   // 最后的可视项索引
    /**
     * cbid, tabId and tabName come from the fragment arguments in onCreateView and are passed to
     * every load call and to the statistics payload.
     */
    private var cbid: String = ""
    private var tabId: String = ""
    private var tabName: String = ""
    /**
     * Page number of the most recent request. Refresh and sort changes set it to 1, and
     * loadNextPage pre-increments it. Observers clear the adapter only while it is 1, so it must
     * be set before the matching result arrives.
     */
    private var page: Int = 1
    /**
     * Set just before a next-page request and reset by any emission of the tab's LiveData, so
     * scrolling to the footer again does not send a second request.
     */
    private var isLoadingMore = false
    private var isOnlyOneTab: Boolean = false

    /**
     * Only the flag that matches tabId is ever written or read; it mirrors the latest result's
     * hasNext.
     */
    private var mHasMoreCream = false
    private var mHasMoreAll = false
    private var mHasMoreComment = false
    private lateinit var bookClubAllAdapter: BookClubAllAdapter
    private var fromBookEnd: Boolean = false
    /**
     * Post count from the server, shown by the adapter; onPostDeleted lowers it locally.
     */
    private var totalCount: Int = 0
    private lateinit var tvEmptyAction: TextView
    /**
     * Sort order passed to every loader. onViewCreated sets it from XXUserConfig for the tab,
     * before super.onViewCreated is called.
     */
    private var sortType: Int = 0

    /**
     * Scoped to the activity, so every tab in the same activity shares one instance; each tab
     * observes only its own LiveData.
     */
    private val bookClubCircleViewModel by lazy {
        ViewModelProvider(requireActivity()).get(BookClubCircleViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.book_club_tab_all, group, false)
        // cbid, tabId and tabName are required arguments; if one is missing, these !! throw
        // NullPointerException.
        cbid = arguments?.getString("cbid")!!
        tabId = arguments?.getString("tabId")!!
        tabName = arguments?.getString("tabName")!!
        isOnlyOneTab = arguments?.getBoolean("onlyOneTab", false) ?: false
        if (tabId == "0") {
            // fromBookEnd is read only for tab "0", the only tab whose onViewCreated branch uses
            // it.
            fromBookEnd = arguments?.getBoolean("fromBookEnd")!!
        }
        initView(view)
        // Without a network connection, the failure layout with its retry button replaces the
        // swipe container; otherwise the swipe container is shown and the placeholders are hidden.
        val isNetOK = NetWorkUtil.isNetworkConnected(context)
        if (!isNetOK) {//没网
            bookClubRefresh?.visibility = View.GONE
            llEmptyContainer.visibility = View.GONE
            loadingFailedLayout.visibility = View.VISIBLE
        } else {
            llEmptyContainer.visibility = View.GONE
            bookClubRefresh?.visibility = View.VISIBLE
            loadingFailedLayout.visibility = View.GONE

        }
        return view
    }

    /**
     * Requests the current page (1 unless already advanced) with the current sortType; for a tabId
     * other than "0", "1" or "2" nothing is loaded.
     */
    override fun lazyLoadData() {
        super.lazyLoadData()
        when (tabId) {//全部
            "0" -> {
                bookClubCircleViewModel.loadBookClubTabAllList(cbid, tabId, page, sortType)
            }
            "1" -> {//精华
                bookClubCircleViewModel.loadBookClubTabCreamList(cbid, tabId, page, sortType)
            }
            "2" -> {//评论
                bookClubCircleViewModel.loadBookClubTabCommentList(cbid, tabId, page, sortType)
            }
            else -> {
            }
        }

    }

    companion object {
        private const val TAG = "BookClubTabAll"
    }

    private fun initView(view: View) {
        // 数据加载失败的界面
        loadingFailedLayout = view.findViewById(R.id.loading_failed_layout)
        // The failure layout's button runs the same path as pull-to-refresh and also records the
        // click.
        loadingFailedLayout.setButtonClickListener {
            reFreshBookClub()
            EventTrackAgent.onClick(it)
        }
        // 刷新
        bookClubRefresh = view.findViewById<SwipeRefreshLayout>(R.id.book_club_refresh)
        bookClubRefresh?.setOnRefreshListener { reFreshBookClub() }
        bookClubRefresh?.visibility = View.VISIBLE
        mainLayout = view.findViewById(R.id.tab_all_main_layout)
        llEmptyContainer = view.findViewById(R.id.ll_empty_container)
        tvEmptyAction = view.findViewById(R.id.tv_empty_action)
        // The empty-state action text uses the medium content colour at 0.48 alpha.
        tvEmptyAction.setTextColor(
            ResourcesCompat.getColor(resources, R.color.neutral_content_medium, null)
                .adjustColorAlpha(0.48f)
        )

        // The footer holds two hints. onScroll shows the first while more pages exist and the
        // second once hasNext is false.
        loadMoreView = layoutInflater.inflate(R.layout.para_listview_loaded, null)
        footerHintTextview = loadMoreView.findViewById(R.id.footer_hint_textview)
        footerHintTextview.visibility = View.VISIBLE
        footerHintTextview2 = loadMoreView.findViewById(R.id.footer_hint_textview2)
        footerHintTextview2.visibility = View.GONE

        listView = view.findViewById(R.id.tab_all_listview)
        // The footer takes the list position just after the adapter's last item, which is why
        // onScrollStateChanged adds one to the adapter's last index.
        listView.addFooterView(loadMoreView)
        listView.setOnScrollListener(this)

        bookClubAllAdapter = BookClubAllAdapter(requireActivity(), cbid, tabId)
        bookClubAllAdapter.setPostClearedListener(object :
            BookClubAllAdapter.OnPostClearedListener {
            // When the adapter reports that no posts remain, the list is replaced by the empty
            // placeholder.
            override fun onAllPostsCleared() {
                llEmptyContainer.visibility = View.VISIBLE
                listView.visibility = View.GONE
            }
        })
        bookClubAllAdapter.setPraiseClickListener(object :
            BookClubAllAdapter.OnPraiseClickListener {
            override fun onPraiseClicked(ugcId: String, isUp: Int) {
                // The praise result is only logged; nothing in this fragment changes on success or
                // failure.
                UgcService.postPraise(cbid, ugcId, isUp, object : PostPraiseListener {
                    override fun onSuccess() {
                        Logger.e(TAG, "praisePost:${isUp} success")
                    }

                    override fun onFailed(code: Int, msg: String) {
                        Logger.e(TAG, "praisePost:${msg} fail")
                    }

                })
            }
        })
        bookClubAllAdapter.setPostDeleteListener(object :
            BookClubAllAdapter.OnPostDeleteListener {
            override fun onPostDeleted() {
                // Keeps the shown count in step with local deletions, e.g. 10 becomes 9 after one
                // delete.
                totalCount -= 1
                bookClubAllAdapter.setPostCount(totalCount)
            }
        })

        bookClubAllAdapter.setSortClickListener(object : BookClubAllAdapter.OnSortClickListener {
            override fun onSortSelected(type: Int) {
                // Resets page to 1 before reloading, so the observer clears the old posts instead
                // of appending the newly sorted ones to them.
                sortType = type
                when (tabId) {//全部
                    "0" -> {
                        page = 1
                        bookClubCircleViewModel.loadBookClubTabAllList(cbid, tabId, page, type)
                    }

                    "1" -> {//精华
                        page = 1
                        bookClubCircleViewModel.loadBookClubTabCreamList(cbid, tabId, page, type)
                    }

                    "2" -> {//评论
                        page = 1
                        bookClubCircleViewModel.loadBookClubTabCommentList(cbid, tabId, page, type)
                    }

                    else -> {
                    }
                }
            }

        })

        listView.adapter = bookClubAllAdapter
        val cardBackGround = YWResUtil.getColor(context, R.color.neutral_surface)
        // With a single tab, the main layout gets a shape background that uses the 16dp corner
        // value for the first two radii and 0 for the other two; otherwise it gets a plain colour.
        if (isOnlyOneTab) {
            val corner = YWResUtil.getDimension2(context, R.dimen.common_dp_16)
            val background =
                ColorDrawableUtils.ShapeDrawableBuilder().setSolidColor(cardBackGround).setCornerRadii(
                    corner,
                    corner,
                    0F,
                    0F
                ).build()
            mainLayout.background = background
        } else {
            mainLayout.setBackgroundColor(cardBackGround)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        when (tabId) {//全部
            "0" -> {
                // Opening from the book end forces sort type 2 and also stores it as the saved
                // tab-0 sort.
                sortType = if (fromBookEnd) {
                    XXUserConfig.setBookClubAllSortType(2)
                    2
                } else {
                     XXUserConfig.getBookClubAllSortType()
                }
                // Observed with the view lifecycle as owner, so the observer goes away with this
                // tab's view.
                bookClubCircleViewModel.allTabListLiveData.observe(viewLifecycleOwner) {
                    isLoadingMore = false
                    // Converts the returned role list into RoleEntranceView.Role items for the
                    // adapter's entrance. A missing or empty list sets the model to null so no
                    // stale roles stay.
                    if (it?.roleList != null && it.roleList?.isNotEmpty() == true) {
                        val roleList =
                            arrayListOf<RoleEntranceView.Role>()
                        it.roleList?.forEach { role ->
                            roleList.add(RoleEntranceView.Role(role.crid,role.cbid,role.nickName,role.roleType,role.portrait,role.popularityValue,role.qurl))
                        }
                        val roleCount = it.roleCount
                        bookClubAllAdapter.setRoleEntranceModel(RoleEntranceView.RoleEntranceModel(roleList, roleCount,it.roleListUrl))
                    } else {
                        bookClubAllAdapter.setRoleEntranceModel(null)
                    }
                    // A result without postList only resets isLoadingMore and, on this tab, the
                    // role entrance; the count, the list and the refresh indicator are left as
                    // they were.
                    if (it?.postList != null) {
                        this.mHasMoreAll = it.hasNext
                        llEmptyContainer.visibility = View.GONE
                        listView.visibility = View.VISIBLE
                        totalCount = it.postCount
                        bookClubAllAdapter.setPostCount(totalCount)
                        val topPostList = it.topPostList
                        // Top posts are replaced only when the new list is non-empty; a null or
                        // empty list keeps the ones already set.
                        if (!topPostList.isNullOrEmpty()) {
                            bookClubAllAdapter.setTopPosts(topPostList)
                        }
                        // Page 1 replaces the list and later pages append. For example, a refresh
                        // sets page to 1 and the old items are dropped, while loadNextPage moves
                        // page from 1 to 2 and the new items are added after them.
                        if (page == 1) {
                            bookClubAllAdapter.getPosts().clear()
                        }
                        bookClubAllAdapter.addPosts(it.postList!!)
                        // An empty adapter after the merge hides the swipe container, the list and
                        // the failure layout and shows only the empty placeholder.
                        if (bookClubAllAdapter.getPosts().isEmpty()) {
                            llEmptyContainer.visibility = View.VISIBLE
                            bookClubRefresh?.visibility = View.GONE
                            listView.visibility = View.GONE
                            loadingFailedLayout.visibility = View.GONE
                        }
                        bookClubRefresh?.setRefreshing(false)
                    }
                }
            }

            "1" -> {//精华
                // Same flow as tab "0", but with no role entrance or top posts, and with its own
                // saved sort type and hasNext flag.
                sortType = XXUserConfig.getBookClubCreamSortType()
                bookClubCircleViewModel.creamTabListLiveData.observe(viewLifecycleOwner) {
                    isLoadingMore = false
                    if (it?.postList != null) {
                        this.mHasMoreCream = it.hasNext
                        llEmptyContainer.visibility = View.GONE
                        listView.visibility = View.VISIBLE
                        totalCount = it.postCount
                        bookClubAllAdapter.setPostCount(totalCount)
                        if (page == 1) {
                            bookClubAllAdapter.getPosts().clear()
                        }
                        bookClubAllAdapter.addPosts(it.postList!!)
                        if (bookClubAllAdapter.getPosts().isEmpty()) {
                            llEmptyContainer.visibility = View.VISIBLE
                            bookClubRefresh?.visibility = View.GONE
                            listView.visibility = View.GONE
                            loadingFailedLayout.visibility = View.GONE
                        }
                        bookClubRefresh?.setRefreshing(false)
                    }
                }
            }

            "2" -> {//评论
                // Same flow as the cream tab, using the comment sort type and mHasMoreComment.
                sortType = XXUserConfig.getBookCommentSortType()
                bookClubCircleViewModel.commentTabListLiveData.observe(viewLifecycleOwner) {
                    isLoadingMore = false
                    if (it?.postList != null) {
                        this.mHasMoreComment = it.hasNext
                        llEmptyContainer.visibility = View.GONE
                        listView.visibility = View.VISIBLE
                        totalCount = it.postCount
                        bookClubAllAdapter.setPostCount(totalCount)
                        if (page == 1) {
                            bookClubAllAdapter.getPosts().clear()
                        }
                        bookClubAllAdapter.addPosts(it.postList!!)
                        if (bookClubAllAdapter.getPosts().isEmpty()) {
                            llEmptyContainer.visibility = View.VISIBLE
                            bookClubRefresh?.visibility = View.GONE
                            listView.visibility = View.GONE
                            loadingFailedLayout.visibility = View.GONE
                        }
                        bookClubRefresh?.setRefreshing(false)
                    }
                }
            }

            else -> {
            }
        }

        // Attaches page statistics; x5 is a JSON string holding cbid, tabName and sortType, built
        // by buildX5JsonForRead.
        StatisticsBinder.bindPageStatistical(view) {
            it?.setData("pdid", "bookfans_community")
            it?.setData("dt", "page")
            it?.setData("x2", "0")
            it?.setData(
                "x5",
                buildX5JsonForRead(cbid, tabName, sortType.toString())
            )
        }
        // Called only after the tab's observer is registered and sortType is set.
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onScroll(
        view: AbsListView?,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int
    ) {
        // For example, first visible 5 and 6 visible items give index 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1
        // Chooses which footer hint is visible from the current tab's hasNext flag; this runs on
        // every scroll callback.
        when (tabId) {//全部
            "0" -> {
                if (mHasMoreAll) {
                    footerHintTextview.visibility = View.VISIBLE
                    footerHintTextview2.visibility = View.GONE
                } else {
                    footerHintTextview.visibility = View.GONE
                    footerHintTextview2.visibility = View.VISIBLE
                }
            }

            "1" -> {//精华
                if (mHasMoreCream) {
                    footerHintTextview.visibility = View.VISIBLE
                    footerHintTextview2.visibility = View.GONE
                } else {
                    footerHintTextview.visibility = View.GONE
                    footerHintTextview2.visibility = View.VISIBLE
                }
            }

            "2" -> {//评论
                if (mHasMoreComment) {
                    footerHintTextview.visibility = View.VISIBLE
                    footerHintTextview2.visibility = View.GONE
                } else {
                    footerHintTextview.visibility = View.GONE
                    footerHintTextview2.visibility = View.VISIBLE
                }
            }

            else -> {
            }
        }
    }

    @SuppressLint("WrongConstant")
    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Example: 20 posts give itemsLastIndex 19 and lastIndex 20, which is the footer's
        // position.
        val itemsLastIndex = bookClubAllAdapter.count - 1// 所有项的最后索引
        val lastIndex = itemsLastIndex + 1  // 加上底部的loadMoreView项
        // State 0 is AbsListView's idle state, so a request starts only after scrolling stops with
        // the footer as the last visible row and no page request pending.
        if (scrollState == 0 && visibleLastIndex == lastIndex && !isLoadingMore) {
            when (tabId) {//全部
                "0" -> {
                    if (mHasMoreAll)
                        loadNextPage()
                }

                "1" -> {//精华
                    if (mHasMoreCream)
                        loadNextPage()
                }

                "2" -> {//评论
                    if (mHasMoreComment)
                        loadNextPage()
                }

                else -> {
                }
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun loadNextPage() {
        // Offline, a toast is shown and neither page nor isLoadingMore changes, so the next idle
        // scroll at the footer tries again.
        if (!NetWorkUtil.isNetworkConnected(context)) {
            ReaderToast.makeTextWithMessage(context, "出错啦，请稍后重试", Toast.LENGTH_SHORT)
                .show()
            return
        }
        // Cleared by the tab's observer on the next emission, whatever it contains.
        isLoadingMore = true
        when (tabId) {//全部
            "0" -> {
                // The pre-increment sends the new value, e.g. page 1 becomes 2 and page 2 is
                // requested.
                bookClubCircleViewModel.loadBookClubTabAllList(cbid, tabId, ++page, sortType)
            }

            "1" -> {//精华
                bookClubCircleViewModel.loadBookClubTabCreamList(cbid, tabId, ++page, sortType)
            }

            "2" -> {//评论
                bookClubCircleViewModel.loadBookClubTabCommentList(cbid, tabId, ++page, sortType)
            }

            else -> {
            }
        }
    }

    /**
     * Builds the x5 statistics payload with keys bid, section and post_rank_type; if a put fails,
     * the warning is logged and the object built so far is returned.
     */
    private fun buildX5JsonForRead(bid: String, section: String, type: String): String {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("bid", bid)
            jsonObject.put("section", section)
            jsonObject.put("post_rank_type", type)
        } catch (e: JSONException) {
            Logger.w(TAG, "buildX5Json failed.")
        }
        return jsonObject.toString()
    }


    @SuppressLint("WrongConstant")
    private fun reFreshBookClub() {
        // Offline, only the failure layout is shown and no request is made; page and sortType stay
        // unchanged.
        val isNet = NetWorkUtil.isNetworkConnected(context)
        if (!isNet) {
            bookClubRefresh?.visibility = View.GONE
            listView.visibility = View.GONE
            llEmptyContainer.visibility = View.GONE
            loadingFailedLayout.visibility = View.VISIBLE
            return
        } else {
            llEmptyContainer.visibility = View.GONE
            bookClubRefresh?.visibility = View.VISIBLE
            listView.visibility = View.VISIBLE
            loadingFailedLayout.visibility = View.GONE
        }
        // A refresh always restarts at page 1 and reads the tab's sort type again from
        // XXUserConfig before loading.
        page = 1
        when (tabId) {//全部
            "0" -> {
                sortType = XXUserConfig.getBookClubAllSortType()
                bookClubCircleViewModel.loadBookClubTabAllList(cbid, tabId, page, sortType)
            }

            "1" -> {//精华
                sortType = XXUserConfig.getBookClubCreamSortType()
                bookClubCircleViewModel.loadBookClubTabCreamList(cbid, tabId, page, sortType)
            }

            "2" -> {//评论
                sortType = XXUserConfig.getBookCommentSortType()
                bookClubCircleViewModel.loadBookClubTabCommentList(cbid, tabId, page, sortType)
            }

            else -> {
            }
        }
    }

    /**
     * Returns a one-entry map of "bid" to cbid, serialised with toJson2.
     */
    private fun getBtnUbtData(): String {
        val map = HashMap<String, String>()
        map["bid"] = cbid
        return map.toJson2()
    }

    /**
     * Sets sort type 1 on the adapter, the field and the saved tab-0 config, then calls the
     * adapter's sort listener, so page resets and the tab reloads. It needs initView to have run,
     * because bookClubAllAdapter is lateinit.
     */
    fun selectNewPostType(){
        bookClubAllAdapter.setSortType(1)
        sortType = 1
        XXUserConfig.setBookClubAllSortType(1)
        bookClubAllAdapter.getSortClickListener()?.onSortSelected(sortType)
    }

}
