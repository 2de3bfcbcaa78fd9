/*
 * Shows search results for the keyword held in the activity-scoped SearchViewModel and handles
 * paging, sorting and picking. Each keyword change reaches reloadResult, which resets paging,
 * bumps searchVersion and then fills either the empty state or the header and list. Scrolling near
 * the end calls loadMoreResult to append the next page, and it drops any reply whose captured
 * searchVersion is out of date. Tapping a sort chip in the header reloads with that sort. An item
 * tap either opens the item's qurl or, in pick mode, returns the character to the calling
 * activity.
 */
package com.xx.reader.virtualcharacter.ui.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseFragment
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookTextView
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.xx.reader.common.ui.widget.LoadingDialog
import com.xx.reader.virtualcharacter.R
import com.xx.reader.virtualcharacter.ui.data.SearchCharacter
import com.xx.reader.virtualcharacter.ui.data.SearchResult
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import org.json.JSONObject

class SearchResultFragment: ReaderBaseFragment() {
    companion object {
        const val TAG = "SearchResultFragment"
        private val BUNDLE_KEY_SEARCH_TYPE = "vc_bundle_search_type"
        private val BUNDLE_KEY_DISABLE_IDS = "vc_bundle_disable_ids"
        /**
         * The search type and disable ids go into the arguments and are only read back in
         * onViewCreated. A null disableIds list is stored as given.
         */
        fun newInstance(searchType: Int, disableIds: ArrayList<String>?): SearchResultFragment {
            val args = Bundle()
            args.putInt(getSearchTypeKey(), searchType)
            args.putStringArrayList(getDisableIdsKey(), disableIds)
            val fragment = SearchResultFragment()
            fragment.arguments = args
            return fragment
        }
        fun getSearchTypeKey() = BUNDLE_KEY_SEARCH_TYPE
        fun getDisableIdsKey() = BUNDLE_KEY_DISABLE_IDS
    }

    // 搜索结果
    private val resultListView: RecyclerView?
        // Resolved from the current view on each access, so it is null until onCreateView has
        // returned a view.
        get() = view?.findViewById(R.id.vc_search_result_list)
    private val emptyView: CommonEmptyView?
        get() = view?.findViewById(R.id.vc_search_result_empty_view)
    private val headerGroup: ViewGroup?
        get() = view?.findViewById(R.id.vc_search_result_header_container)
    private val headerFilterGroup: LinearLayout?
        get() = view?.findViewById(R.id.vc_search_result_filter_container)
    /**
     * Scoped to the activity, so this fragment shares currentKeyword with any other code that gets
     * SearchViewModel from the same activity. Because it is lazy, the first access needs an
     * attached activity.
     */
    private val viewModel : SearchViewModel by lazy {
        ViewModelProvider(requireActivity()).get(SearchViewModel::class.java)
    }
    /**
     * The sort used when the keyword changes and the chip highlighted when the header is rebuilt.
     */
    private var sortType = 0
    /**
     * One-based number of the last page requested. It is raised before a load-more request and
     * lowered again if that request fails.
     */
    private var pageNum = 1
    private var isLoadingMore = false
    /**
     * Raised on every reload. loadMoreResult compares its snapshot with this value to discard
     * pages that belong to an earlier search.
     */
    private var searchVersion = 0
    private var searchType = 0 // 限制返回页面类型
    private var disableIds : ArrayList<String>? = null
    private val searchResultAdapter by lazy { SearchResultAdapter() }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vc_fragment_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments give 0, which is not pick mode, so items open their links.
        searchType = arguments?.getInt(BUNDLE_KEY_SEARCH_TYPE, 0) ?: 0
        disableIds = arguments?.getStringArrayList(BUNDLE_KEY_DISABLE_IDS)
        Logger.i(TAG, "[onViewCreated] searchType: $searchType disableIds = $disableIds", true)
        setupRecyclerView()
        // LiveData hands an already-set value to a new observer, so a keyword set before this view
        // existed triggers a reload right away.
        viewModel.currentKeyword.observe(viewLifecycleOwner) {
            Logger.i(TAG, "[onViewCreated] keyword: $it", true)
            reloadResult(sortType)
        }
        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("ai_search_result_page"))
    }

    private fun setupRecyclerView() {
        // 设置RecyclerView
        resultListView?.layoutManager = LinearLayoutManager(context)
        resultListView?.adapter = searchResultAdapter
        // The keyword wrapper is given to the adapter only here, so this fragment does not forward
        // later keyword changes to it.
        searchResultAdapter.setKeywordWrapper(viewModel.currentKeyword.value)
        searchResultAdapter.setCharacterIds(disableIds)
        searchResultAdapter.setItemClickListener(object: IOnItemClickListener<SearchCharacter> {
            override fun onItemClick(data: SearchCharacter?) {
                data ?: return
                // 非选择模式，或该角色不可选时，直接打开对应链接
                if(searchType != 1 || disableIds?.contains(data.characterId) != false) {
                    Logger.i(TAG, "[onItemClick] data click. ${data.qurl}", true)
                    URLCenter.excuteURL(requireActivity(), data.qurl)
                } else { // 选取后返回
                    Logger.i(TAG, "[onItemClick] data picked. ${data.characterId}", true)
                    val intent = Intent()
                    // The caller reads the chosen character back under "extra_select_character".
                    intent.putExtra("extra_select_character", data)
                    activity?.setResult(Activity.RESULT_OK, intent)
                    activity?.finish()
                }
            }
        })

        // 添加滚动监听，实现分页加载
        resultListView?.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // The cast relies on the LinearLayoutManager set at the top of setupRecyclerView.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val totalItemCount = layoutManager.itemCount
                // Fires on a downward scroll once the last visible position reaches itemCount - 5.
                // With 20 items, that is position 15 or later. isLoadingMore blocks repeat requests
                // while one is pending.
                if (dy > 0 && lastVisibleItem >= totalItemCount - 5) {
                    loadMoreResult()
                }
            }
        })
    }

    /**
     * The adapter's keyword slot is reused to show the total count, and the sort chips are then
     * rebuilt.
     */
    private fun setupHeaderView(characterType: SearchResult) {
        headerGroup?.visibility = View.VISIBLE
        headerFilterGroup?.visibility = View.VISIBLE
        searchResultAdapter.setKeyword("全部${characterType.count}条结果")
        buildFilterGroup(characterType)
    }

    private fun buildFilterGroup(characterType: SearchResult) {
        // Old chips are cleared first so that repeated reloads do not stack duplicate options.
        headerFilterGroup?.removeAllViews()
        characterType.sort?.forEach { type ->
            val name = type.name ?: ""
            // The highlight is read from sortType when the result arrives. reloadResult gets the
            // sort as an argument, so setting sortType after that call does not change the
            // request.
            val view = createFilterOption(name, type.type, sortType == type.type)
            view.setOnClickListener {
                reloadResult(type.type)
                sortType = type.type
                EventTrackAgent.onClick(it)
            }
            headerFilterGroup?.addView(
                view,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    marginEnd = YWCommonUtil.dpToPx(8f)
                }
            )
        }
    }

    /**
     * The sortType parameter shadows the field. It is only used as the sortid in the click
     * statistics.
     */
    private fun createFilterOption(txt: String, sortType: Int, isFocused: Boolean): TextView {
        val view = HookTextView(context)
        view.text = txt
        view.textSize = 12f
        setFocusState(view, isFocused)
        view.setPadding(YWCommonUtil.dpToPx(8f), YWCommonUtil.dpToPx(4f), YWCommonUtil.dpToPx(8f), YWCommonUtil.dpToPx(4f))
        val sortObj = JSONObject()
        sortObj.put("sortid", sortType)
        StatisticsBinder.bindStatistical(view, AppStaticButtonStat("sort", sortObj.toString()))
        return view
    }

    /**
     * Styling is applied once, at creation. A change in selection shows only when buildFilterGroup
     * rebuilds the chips.
     */
    private fun setFocusState(txtView: TextView, isFocused: Boolean) {
        if(isFocused) {
            txtView.setTextColor(
                YWResUtil.getColor(context, R.color.primary_content_on_emphasis)
            )
            txtView.setBackgroundResource(R.drawable.shape_round_solid_r12_primary_surface_emphasis)
        } else {
            txtView.setTextColor(
                YWResUtil.getColor(context, R.color.neutral_content_medium_p48)
            )
            txtView.setBackgroundResource(R.drawable.shape_round_solid_r12_neutral_surface_medium)
        }
    }

    private fun showRecyclerView() {
        emptyView?.visibility = View.GONE
        resultListView?.visibility = View.VISIBLE
        // Each new result set starts scrolled to the first item.
        resultListView?.scrollToPosition(0)
    }

    private fun showEmptyView() {
        emptyView?.visibility = View.VISIBLE
        resultListView?.visibility = View.GONE
        // The header is hidden as well, and only setupHeaderView shows it again.
        headerGroup?.visibility = View.GONE
    }

    /**
     * 加载更多搜索结果
     */
    private fun loadMoreResult() {
        // A load already in flight blocks the call, so scroll events that fire in a burst send one
        // request.
        if (isLoadingMore) {
            Logger.e(TAG, "[loadMoreResult] failed.", true)
            return
        }

        isLoadingMore = true
        pageNum++
        Logger.i(TAG, "[loadMoreResult] pageNum: $pageNum", true)
        // Posting moves the footer change out of the onScrolled callback, where RecyclerView warns
        // against adapter updates.
        resultListView?.post {
            searchResultAdapter.setFooter(SearchResultAdapter.getLoadingFooter())
        }
        // The version is captured before the request, so a reload in between makes the reply
        // stale.
        val version = searchVersion
        viewModel.loadPage(pageNum).observe(this) { result ->
            if (version != searchVersion) return@observe
            isLoadingMore = false
            if (result.code == 0 ) {
                val resultList = result.data?.list
                searchResultAdapter.appendData(resultList?.toList())
                // A short page marks the end. If pageSize were 20 and 7 items came back, the
                // no-more footer would be shown.
                if (resultList.isNullOrEmpty() || resultList.size < SearchViewModel.pageSize) {
                    searchResultAdapter.setFooter(SearchResultAdapter.getNoMoreFooter())
                }
            } else {
                // Rolling back means the retry footer asks for the same page number again.
                pageNum--
                searchResultAdapter.setFooter(SearchResultAdapter.Footer(
                    "加载失败，点击重试") {
                    loadMoreResult()
                })
            }
        }
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    /**
     * 重新加载搜索结果
     */
    internal fun reloadResult(sort: Int) {
        // Without a keyword or an attached activity, the call logs and returns, and paging state
        // stays as it was.
        val keywordWrapper = viewModel.currentKeyword.value
        if (keywordWrapper == null || activity == null) {
            Logger.e(TAG, "[reloadResult]: $keywordWrapper activity=$activity", true)
            return
        }
        // A new dialog is created for each reload. It closes when the result arrives or when the
        // view lifecycle reaches ON_DESTROY, so a reply that never comes does not leave it on
        // screen.
        val loading = LoadingDialog(requireActivity())
        loading.show()
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) loading.dismiss()
        })
        // 重置分页状态
        pageNum = 1
        isLoadingMore = false
        searchVersion++
        // 按排序参数重新搜索
        viewModel.search(keywordWrapper, sort).observe(viewLifecycleOwner) { searchResult ->
            Logger.i(TAG, "reloadResult: ${searchResult.msg} $this", true)
            loading.dismiss()
            if (searchResult.code == 0) {
                val resultList = searchResult.data?.list
                if (resultList.isNullOrEmpty()) {
                    emptyView?.setButtonVisible(false)
                    emptyView?.setTitle("没有找到相关结果")
                    emptyView?.setDesc("换个词搜搜看吧")
                    showEmptyView()
                } else {
                    // data is non-null here because resultList was read from it and is non-empty.
                    setupHeaderView(searchResult.data!!)
                    showRecyclerView()
                    // toList hands the adapter a new list rather than the list held in the result.
                    searchResultAdapter.setData(resultList.toList())
                }
            } else {
                // 网络加载失败
                emptyView?.setButtonVisible(true)
                emptyView?.setTitle("网络加载异常")
                emptyView?.setDesc("请稍后再试")
                // Retry repeats the search with the same sort that failed.
                emptyView?.setButton {
                    reloadResult(sort)
                }
                showEmptyView()
            }
        }
    }
}
