/*
 * Shows a book library category page with a horizontal strip of first-level tags, a list of filter
 * groups and a paged book list, all inside one NestedScrollView. onCreate runs initView, which
 * reads the category and tag extras from the intent and wires the views, adapters and click and
 * scroll listeners; it then calls initData(true). initData builds a JSON POST task whose listener
 * parses the reply with Gson and pushes tags, filters and books into the views on the UI thread.
 * Tag clicks and filter clicks call initData() again to reload page 1, and reaching the bottom of
 * the scroll view calls initData(false, true) to append the next page. The click handlers, the
 * request builder and the statistics calls all share tagIdList, tagNames, selectedTagCount,
 * pageNum, isLoadingMore and bindMap.
 */
package com.xx.reader.booklibrary

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.api.bean.NetResult
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.booklibrary.adapter.XXNewBookLibrarySearchBookItemAdapter
import com.xx.reader.booklibrary.adapter.XXNewBookLibrarySearchTagItemAdapter
import com.xx.reader.booklibrary.model.XXNewBookLibrarySearchResp
import com.xx.reader.common.ui.widget.XXCommonTabSingleView
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderNetTask

class XXNewBookLibrarySearchActivity : ReaderBaseActivity() {
    /**
     * Holds the first-level tags; showFirstTags hides it when the reply has no tags.
     */
    private var firstTagScroll: HorizontalScrollView? = null
    private var firstTagLayout: LinearLayout? = null
    private var tagAdapter: XXNewBookLibrarySearchTagItemAdapter? = null
    private var searchEditText: TextView? = null
    private var searchBox: ConstraintLayout? = null
    private var backButton: ImageView? = null
    private var clearButton: ImageView? = null
    /**
     * Count of selected tag views in the strip, rebuilt from the views on every tag click; the
     * click handler blocks a fourth selection.
     */
    private var selectedTagCount = 0
    /**
     * subCategory when that is non-empty, otherwise searchText; shown in the search box and handed
     * to the search screen.
     */
    private var displayText: String? = null
    /**
     * Tag ids sent as tagIdList in each request; seeded with the intent's tagId and rebuilt and
     * sorted on every tag click.
     */
    private val tagIdList: MutableList<String> = mutableListOf()
    /**
     * Names of the selected tags, written into bindMap under "label" for click statistics.
     */
    private val tagNames: MutableList<String> = mutableListOf()
    /**
     * The tagId extra; its tag is preselected once, and it stays in tagIdList after every tag
     * click.
     */
    var tagIdText: String? = null
    private var bookRecyclerView: RecyclerView? = null
    private var bookAdapter: XXNewBookLibrarySearchBookItemAdapter? = null
    private var tagRecyclerView: RecyclerView? = null
    private var backToTopButton: TextView? = null
    private var contentScroll: NestedScrollView? = null
    /**
     * Read from the intent only in the allShow case; the tag with this name is left out of the
     * strip.
     */
    var subCategory: String? = null
    private var allShow = false
    /**
     * Allows the one-time preselection of the intent's tag; cleared once that tag is drawn, and
     * never set when allShow is true.
     */
    private var pendingTagSelect = false

    /**
     * Rebuilds the strip from scratch on each filter refresh. It walks the list with an iterator
     * so that the tag named subCategory can be removed from the list itself. That keeps list index
     * i matched to child view i, which the click handler depends on.
     */
    private fun showFirstTags(list: MutableList<XXNewBookLibrarySearchResp.TagInfo>) {
        if (firstTagLayout != null && !list.isEmpty() && list.size != 0) {
            firstTagScroll?.setVisibility(View.VISIBLE)
            firstTagLayout?.removeAllViews()
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val tagInfo = iterator.next()
                if (allShow && tagInfo.name == subCategory) {
                    iterator.remove()
                    continue
                }

                val xxNewBookLibrarySearchTagView =
                    context?.let { XXCommonTabSingleView(it) }
                xxNewBookLibrarySearchTagView?.setData(tagInfo.name)
                // Both flags are cleared here, so later refreshes do not select the intent's tag
                // again. selectedTagCount is not raised here; the next click recounts it from the
                // views.
                if (addFirstTag && tagInfo.tagId.toString() == tagIdText && pendingTagSelect) {
                    xxNewBookLibrarySearchTagView?.setIsSelected(true)
                    xxNewBookLibrarySearchTagView?.isSelected = true
                    addFirstTag = false
                    pendingTagSelect = false
                    tagNames.add(tagInfo.name)
                }
                if (xxNewBookLibrarySearchTagView != null) {
                    xxNewBookLibrarySearchTagView.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // At most three tags may be selected at once
                            if (!xxNewBookLibrarySearchTagView.isSelected && selectedTagCount >= 3) {
                                ReaderToast.makeTextWithMessage(
                                    this@XXNewBookLibrarySearchActivity,
                                    "最多可选择3个标签",
                                    0
                                ).show()
                                EventTrackAgent.onClick(v)
                                return
                            }
                            // The lists and the count are rebuilt from the view states rather than
                            // edited, so they always match the strip. For example, with views 0
                            // and 2 selected the count is 2 and the ids are those of list[0] and
                            // list[2].
                            tagIdList.removeAll(tagIdList)
                            tagNames.removeAll(tagNames)
                            selectedTagCount = 0
                            xxNewBookLibrarySearchTagView.isSelected = !xxNewBookLibrarySearchTagView.isSelected
                            xxNewBookLibrarySearchTagView.setIsSelected(xxNewBookLibrarySearchTagView.isSelected)
                            for (i in 0 until list.size) {
                                val view: XXCommonTabSingleView =
                                    firstTagLayout?.getChildAt(i) as XXCommonTabSingleView
                                if (view.isSelected) {
                                    selectedTagCount++
                                    tagIdList.add(list[i].tagId.toString())
                                    tagNames.add(list[i].name)
                                }
                            }
                            // The intent's tag id stays in the request even after its view is
                            // deselected, and it is added only once.
                            tagIdText?.takeUnless(TextUtils::isEmpty)?.run {
                                if (!tagIdList.contains(this)) {
                                    tagIdList.add(this)
                                }
                            }
                            // Sorting gives the same id order for the same set of tags, whatever
                            // order they were clicked in.
                            tagIdList.sort()
                            bindMap?.put("label", tagNames.toString())
                            bindMap?.put("key", searchText)
                            StatisticsBinder.bindStatistical(xxNewBookLibrarySearchTagView, AppStaticButtonStat("choose", bindMap.toJson()))
                            // No flags, so page 1 is reloaded and the strip and filter groups stay
                            // as they are.
                            initData()
                            EventTrackAgent.onClick(v)
                        }
                    })
                }
                val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // Only tags that have a successor get the end margin, so the last tag has none.
                if (iterator.hasNext()) {
                    layoutParams.marginEnd = YWResUtil.getDimension2(context, R.dimen.common_dp_8).toInt()
                }
                firstTagLayout?.addView(xxNewBookLibrarySearchTagView, layoutParams)
            }
            return
        }
        firstTagScroll?.setVisibility(View.GONE)
    }

    /**
     * Makes a fresh vertical layout manager and adapter. initView passes only nulls, and the
     * content arrives later through the adapter's update calls in initData.
     */
    private fun setupBookList(
        list: List<XXNewBookLibrarySearchResp.BookX>?,
        recommendBookList: List<XXNewBookLibrarySearchResp.RecommendBookX>?,
        soursType:String?,
        allShowLabel: String?
    ) {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        bookRecyclerView?.layoutManager = layoutManager
        bookAdapter =
            XXNewBookLibrarySearchBookItemAdapter(list as MutableList<XXNewBookLibrarySearchResp.BookX>?, recommendBookList as MutableList<XXNewBookLibrarySearchResp.RecommendBookX>?, soursType, allShowLabel)
        bookRecyclerView?.adapter = bookAdapter
        // Records the first visible position as it stands when setup finishes.
        previousFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
    }

    /**
     * The adapter starts with no filter groups; initData fills them in through setFilterGroups
     * when refreshFilters is true.
     */
    private fun setupTagList() {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        tagRecyclerView?.layoutManager = layoutManager
        tagAdapter = XXNewBookLibrarySearchTagItemAdapter(
            null,
            object : XXNewBookLibrarySearchTagItemAdapter.OnItemClickListener {
                // The request reads tagAdapter.selectedTypes directly, so calling initData before
                // bindMap is replaced does not change what is sent.
                override fun onItemClick(map: Map<String, String>?) {
                    initData()
                    bindMap = map as MutableMap<String, String>?
                    bindMap?.put("label", tagNames.toString())
                    bindMap?.put("key", searchText)
                    StatisticsBinder.bindStatistical(tagRecyclerView, AppStaticButtonStat("choose", bindMap.toJson()))
                }
            })
        // bindMap starts out as the adapter's selectedNames map; a filter click replaces it with
        // the map that click passes in.
        bindMap = tagAdapter?.selectedNames
        tagRecyclerView?.adapter = tagAdapter
    }

    /**
     * refreshFilters also redraws the tag strip and the filter groups; addData asks for the next
     * page and appends it, while otherwise page 1 is loaded. The loading animation starts first,
     * and a single task is queued on ReaderTaskHandler.
     */
    fun initData(refreshFilters: Boolean = false, addData: Boolean = false) {
        loadingAnim?.apply {
            setVisibility(View.VISIBLE)
            playAnimation()
        }

        val listener: ReaderJSONNetTaskListener =
            object : ReaderJSONNetTaskListener {
                override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                    Logger.e(
                        TAG,
                        "initData onConnectionError. ${e?.message}",
                        true
                    )
                    // The callbacks may come off the main thread, so view changes go through
                    // runOnUiThread; clearing isLoadingMore lets a later scroll to the bottom try
                    // again.
                    runOnUiThread {
                        if (addData) isLoadingMore = false
                        loadErrorPage()
                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onConnectionRecieveData(task: ReaderProtocolTask?, result: String?, time: Long) {
                    // The loading state is cleared even when result is null or fails to parse; a
                    // parse failure then shows the error page.
                    runOnUiThread {
                        if (addData) isLoadingMore = false
                        loadingAnim?.setVisibility(View.GONE)
                        contentScroll?.setVisibility(View.VISIBLE)
                        loadFailedLayout?.setVisibility(View.GONE)
                    }
                    // With a null result the loading state is already cleared but no content is
                    // updated.
                    if (result == null) return
                    val type =
                        object : TypeToken<NetResult<XXNewBookLibrarySearchResp.XXNewBookLibrarySearchData?>?>() {}.type
                    var netResult: NetResult<XXNewBookLibrarySearchResp.XXNewBookLibrarySearchData?>? =
                        null
                    // A parse failure shows the error page and stops here.
                    try {
                        netResult =
                            Gson().fromJson<NetResult<XXNewBookLibrarySearchResp.XXNewBookLibrarySearchData?>>(
                                result,
                                type
                            )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Logger.e(
                            TAG,
                            "NetResult<ChatListResponse> from json failed. " + e.message,
                            true
                        )
                        runOnUiThread {
                            loadErrorPage()
                        }
                        return
                    }
                    // The filter groups follow an initial empty group
                    val fitterList = mutableListOf<List<XXNewBookLibrarySearchResp.Filter>>(mutableListOf())
                    // Groups are added in the order finish, pay, word count, sort, and null groups
                    // are skipped. If only payFilter is null, for example, the list holds four
                    // groups: the empty one, then finish, word count and sort.
                    if (refreshFilters) {
                        netResult?.data?.finishFilter?.let { fitterList.add(it) }
                        netResult?.data?.payFilter?.let { fitterList.add(it) }
                        netResult?.data?.wordCountFilter?.let { fitterList.add(it) }
                        netResult?.data?.sortFilter?.let { fitterList.add(it) }
                    }

                    val list = fitterList
                    runOnUiThread {
                        if (refreshFilters) {
                            // The strip is redrawn only on a filter refresh, so page loads and tag
                            // clicks keep the current tag selection.
                            netResult?.data?.tagInfoList?.let { showFirstTags(it as MutableList<XXNewBookLibrarySearchResp.TagInfo>) }
                            tagAdapter?.setFilterGroups(list as MutableList<MutableList<XXNewBookLibrarySearchResp.Filter>>)
                        }
                        // addData is passed on so the adapter knows whether this reply is a
                        // further page or a fresh first page.
                        bookAdapter?.updateBooks(netResult?.data?.book?.bookList as MutableList<XXNewBookLibrarySearchResp.BookX>?, addData)
                        bookAdapter?.setEmptyText(netResult?.data?.book?.desc)
                        bookAdapter?.updateRecommendBooks(
                            netResult?.data?.recommendBook?.bookList as MutableList<XXNewBookLibrarySearchResp.RecommendBookX>?,
                            addData
                        )
                        bookAdapter?.setRecommendTitle(netResult?.data?.recommendBook?.name)
                        // The keyword is taken from the search box's current text.
                        bookAdapter?.setSearchKeyword(searchEditText?.text.toString())
                    }
                }
            }
        val readerNetTask: ReaderNetTask =
            object : ReaderProtocolJSONTask(
                listener
            ) {
                // pageNum changes when the task builds its body, not when initData is called.
                // After page 1, a scroll to the bottom asks for page 2, and any reload goes back
                // to 1.
                override fun getRequestContent(): String {
                    if (addData) {
                        pageNum += 1
                    } else {
                        pageNum = 1
                    }
                    val requestMap = hashMapOf<String, Any>()
                    // tagIdList is left out when it is empty or when its first entry is the text
                    // "null".
                    if (tagIdList.size > 0 && tagIdList[0] != "null") {
                        requestMap.put("tagIdList", tagIdList)
                    }
                    requestMap["pageNum"] = pageNum
                    // 20 matches the size check in the scroll listener, which treats a full page
                    // as a sign that more pages may exist.
                    requestMap["pageSize"] = 20
                    requestMap["category"] = searchText
                    // The adapter's filter entries go in last, so they overwrite any earlier key
                    // of the same name.
                    tagAdapter?.selectedTypes?.let { requestMap.putAll(it) }
                    val json = requestMap.toJson()
                    Logger.i(TAG, "requestContent = $json")
                    return json
                }
                override fun getContentType(): String {
                    return "application/json"
                }

                override fun getRequestMethod(): String {
                    return "POST"
                }
            }

        readerNetTask.setUrl(ServerUrl.NewBookLibrary.categoryDetailUrl)
        ReaderTaskHandler.getInstance().addTask(readerNetTask)
    }

    /**
     * One-based index of the last page requested.
     */
    private var pageNum = 1
    /**
     * Stops the scroll listener from queuing a second next-page request; both callbacks clear it
     * when addData is set.
     */
    private var isLoadingMore = false

    val screenHeight = YWDeviceUtil.getScreenHeight()
    /**
     * Statistics parameters: the current filter selection map plus "label" and "key" entries.
     */
    var bindMap: MutableMap<String, String>? = mutableMapOf<String, String>()

    var previousFirstVisiblePosition:Int ? = null
    private var loadingAnim: LottieAnimationView? = null
    /**
     * Hides the content, the back-to-top button and the loading animation, then shows the failure
     * layout. Its retry button calls initData(true), which reloads page 1 and rebuilds the tags
     * and filters.
     */
    fun loadErrorPage() {
        contentScroll?.setVisibility(View.GONE)
        loadFailedLayout?.setVisibility(View.VISIBLE)
        backToTopButton?.setVisibility(View.GONE)
        loadingAnim?.visibility = View.GONE
        val errorPageBtn =
            loadFailedLayout?.findViewById<TextView>(R.id.common_empty_view_button)
        errorPageBtn?.setOnClickListener {
            initData(true)
            EventTrackAgent.onClick(it)
        }
    }

    private var loadFailedLayout: LinearLayout? = null

    /**
     * initView must run before initData so that the views and adapters exist when the reply
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xxnew_book_library_search)
        initView()

        initData(true)
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("cate_page"))
    }
     /**
      * One-time preselection flag, used with pendingTagSelect in showFirstTags.
      */
     var addFirstTag = true
    private fun initView() {
        firstTagScroll = findViewById(R.id.xx_new_library_search_list_first_tag_scroll)
        loadingAnim = findViewById(R.id.xx_new_book_library_search_loading_anim_view)
        LottieUtil.applyLoadingAnimation(context, loadingAnim)
        loadFailedLayout =
            findViewById(R.id.xx_new_book_library_search_load_failed_layout)
        // toString() on a missing extra yields the text "null", so searchText is never null;
        // subCategory works the same way.
        searchText = intent.getStringExtra("category").toString()
        tagIdText = intent.getStringExtra("tagId")
        tagIdText?.run {
            tagIdList.add(this)
        }
        // The intent's tag is preselected unless the category contains the marker text checked
        // next, which sets allShow.
        pendingTagSelect = true
        if (intent.getStringExtra("category").toString().contains("全部")) {
            subCategory = intent.getStringExtra("subCategory").toString()
            pendingTagSelect = false
            allShow = true
        }

        searchBox = findViewById(R.id.xx_new_library_search_txt_btn)
        searchEditText = findViewById(R.id.iv_xx_search_edit_text)
        displayText = if (TextUtils.isEmpty(subCategory)) searchText else subCategory
        searchEditText?.text = displayText
        // Tapping the search box opens the search screen with the shown text and closes this page.
        searchBox?.setOnClickListener {
            MainBridge.jumpToSearch(this@XXNewBookLibrarySearchActivity, displayText?:"", "")
            finish()
            EventTrackAgent.onClick(it)
        }
        clearButton = findViewById(R.id.xx_new_library_search_list_empty_search)
        // The clear button shows whenever searchText is non-empty; tapping it opens an empty
        // search and closes this page.
        if (!TextUtils.isEmpty(searchText)) {
            clearButton?.setVisibility(View.VISIBLE)
        } else {
            clearButton?.setVisibility(View.GONE)
        }
        clearButton?.setOnClickListener {
            MainBridge.jumpToSearch(this@XXNewBookLibrarySearchActivity, "", "")
            finish()
            EventTrackAgent.onClick(it)
        }
        firstTagLayout = findViewById(R.id.xx_new_library_search_list_first_tag)
        setupTagList()
        backButton = findViewById(R.id.xx_new_library_search_back_btn)
        backButton?.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }
        bookRecyclerView = findViewById(R.id.xx_new_library_search_list_content)
        setupBookList(null, null, null, null)
        tagRecyclerView = findViewById(R.id.xx_new_library_search_list_content_tag)
        // Called again now that tagRecyclerView is found; the adapter from this call is the one
        // attached and used by initData.
        setupTagList()
        backToTopButton = findViewById(R.id.xx_new_library_search_back_to_top)
        contentScroll = findViewById(R.id.xx_new_library_search_list_scroll)
        backToTopButton?.setOnClickListener {
            contentScroll?.smoothScrollTo(0, 0)
            EventTrackAgent.onClick(it)
        }
        // View.setOnScrollChangeListener needs API 23, so older devices get neither the
        // back-to-top button nor paging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentScroll?.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val currentScrollY = contentScroll?.scrollY
                if (currentScrollY != null) {
                    // scrollThreshold is 0, so any scroll away from the top shows the button.
                    if (currentScrollY > scrollThreshold) {
                        backToTopButton?.setVisibility(View.VISIBLE)
                    } else {
                        backToTopButton?.setVisibility(View.GONE)
                    }
                }

                // The bottom offset is the child's height minus the viewport height. For example,
                // a 3000 px child in an 1800 px view gives 1200, and the load check runs only when
                // scrollY is exactly 1200.
                val contentViewBottom = (contentScroll?.getChildAt(0)?.measuredHeight
                    ?.minus((contentScroll?.measuredHeight?:0)))
                    ?: 0
                if (scrollY == contentViewBottom) {
                    val adapter = (bookRecyclerView?.adapter as XXNewBookLibrarySearchBookItemAdapter)
                    val hasRecommendBooks =
                        (adapter.recommendBooks != null) && ((adapter.recommendBooks?.size ?: 0) > 0)
                    // Load the next page only when there are no recommendations and the page is full
                    if (!hasRecommendBooks &&
                        (adapter.books != null && (adapter.books?.size ?: 0) >= 20)
                    ) {
                        (bookRecyclerView?.layoutManager as LinearLayoutManager).apply {
                            // Loads more only when the last book row is visible and no load is in
                            // flight.
                            if (findLastVisibleItemPosition() == itemCount - 1 && !isLoadingMore) {
                                isLoadingMore = true
                                initData(false, true)
                            }
                        }
                    } else {
                        // Any bottom hit that does not meet the paging condition shows the
                        // all-loaded toast, including when recommendations are present.
                        ReaderToast.makeTextWithMessage(
                            context,
                            "已加载全部",
                            0
                        ).show()
                    }
                }
            })
        }
        // Binds a "choose" click statistic with no parameters to the filter list; the click
        // handlers later rebind it with bindMap.
        StatisticsBinder.bindStatistical(tagRecyclerView, AppStaticButtonStat("choose"))
    }
    private var scrollThreshold = 0
    /**
     * The interaction is reported to SilentCallMonitor before the base class handles it.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * Progress is shown through ProgressDialogHelper on this activity.
     */
    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }
    /**
     * Assigned in initView before initData first runs; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var searchText: String
    companion object {
        /**
         * Log tag used by every Logger call in this class.
         */
        const val TAG: String = "XXNewBookLibrarySearchActivity"
    }
}
