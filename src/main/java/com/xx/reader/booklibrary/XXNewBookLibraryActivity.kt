/*
 * Shows a two-pane book library: a left list of categories, a right list of label sections for the
 * picked category, and a horizontal row of top labels above the right list. The view model's
 * LiveData drives the screen: left categories build the left list and start the first right-label
 * load, while right labels and top labels redraw their own lists. A tap on a left category reloads
 * the right side, and a tap on a top label either opens a link or scrolls the right list to the
 * matching section. Scrolling the right list by hand moves the top-label selection the other way,
 * and the fields ignoreScroll, needScrollTop and selectedTopPosition carry this state between the
 * listeners and the LiveData callbacks.
 */
package com.xx.reader.booklibrary

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.common.utils.NetWorkUtil
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.titler.CustomTypeFaceTextView
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.tencent.rmonitor.common.logger.Logger
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.booklibrary.adapter.XXRightCategoryAdapter
import com.xx.reader.booklibrary.model.XXBookLibRightTagResp
import com.xx.reader.booklibrary.model.XXLeftBookLibCategoryResp
import com.xx.reader.mvvm.BaseMVVMActivity
import com.xx.reader.mvvm.LoadState
import com.xx.reader.net.NetReq
import com.xx.reader.widget.ScrollToPositionRecyclerView
import kotlinx.coroutines.launch

/**
 * The activity is passed to the right adapter as its OnItemRefreshListener, so onItemRefresh
 * serves that adapter's row-refresh requests.
 */
class XXNewBookLibraryActivity : BaseMVVMActivity(), XXRightCategoryAdapter.OnItemRefreshListener {
    private lateinit var ivTitleBack: ImageView
    private var ivTitleRight: ImageView? = null
    private lateinit var tvTitle: CustomTypeFaceTextView
    private lateinit var rvLeftCategory: RecyclerView
    private lateinit var rvRightCategory: ScrollToPositionRecyclerView
    private lateinit var rvTopRightCategory: RecyclerView
    private lateinit var viewModel: XXNewBookLibraryVM
    /**
     * Category whose labels the right side shows. It is set to the first category on the first
     * load and to each tapped category, even when offline, and it supplies the jump links and the
     * refresh request's label name.
     */
    private var selectedCategory: XXLeftBookLibCategoryResp.Category? = null
    private var leftAdapter: XXLeftCategoryAdapter? = null
    private var rightAdapter: XXRightCategoryAdapter? = null
    private var topRightAdapter: XXRightTopCategoryAdapter? = null
    /**
     * Position last passed to viewModel.selectTopLabel. The scroll listener compares against it so
     * it reports only changes, and it is reset to 0 when there are no top labels.
     */
    private var selectedTopPosition = 0
    /**
     * Set while a top-label tap scrolls the right list, so the scroll listener doesn't echo that
     * programmatic scroll back as a new selection. It is cleared only when the user touches the
     * right list.
     */
    private var ignoreScroll = false
    /**
     * Set by a left-category tap and consumed by the next update of the existing top-label row,
     * which then scrolls that row back to its start.
     */
    private var needScrollTop = false
    private val logTag = "XXNewBookLibrary"

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (ignoreScroll) return
            val layoutManager = rvRightCategory.layoutManager as LinearLayoutManager?
            layoutManager?.let {
                // The first visible section is the one reported. For example, scrolling until
                // section 2 reaches the top calls selectTopLabel(2, false) once, and further
                // scrolling inside section 2 calls nothing.
                val lastVisibleItem = it.findFirstVisibleItemPosition()
                if (lastVisibleItem != RecyclerView.NO_POSITION) {
                    Log.e(logTag, "onScrolled lastVisibleItem  = $lastVisibleItem")
                    if (selectedTopPosition != lastVisibleItem) {
                        selectedTopPosition = lastVisibleItem
                        viewModel.selectTopLabel(selectedTopPosition,false)
                    }
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun launch(context: Context?) {
            context?.let {
                it.startActivity(Intent(it, XXNewBookLibraryActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xxnew_book_library)
        // Observers are registered before the views are assigned. This works because LiveData
        // delivers values only once the activity is started, which is after onCreate has assigned
        // the views.
        initViewModel()
        initViews()
        initTitleBar()
        initListeners()
        StatisticsBinder.bindActivityPage(this, AppStaticPageStat("library_page"))
        // The first load starts last, after the observers and the retry listener exist.
        viewModel.loadLeftCategories(lifecycleScope)
    }

    private fun initViews() {
        ivTitleBack = findViewById(com.qq.reader.ad.R.id.profile_header_left_back)
        tvTitle = findViewById(R.id.profile_header_title)
        ivTitleRight = findViewById(R.id.profile_header_right_audio)
        ivTitleRight?.visibility = View.VISIBLE
        rvLeftCategory = findViewById(R.id.xx_rv_left_category)
        rvRightCategory = findViewById(R.id.xx_rv_right_category)
        rvTopRightCategory = findViewById(R.id.xx_rv_right_top_category)
        loadingView = findViewById(R.id.xx_loading_layout)
        loadingView?.let {
            LottieUtil.applyLoadingAnimation(context, it.findViewById<LottieAnimationView>(R.id.default_progress))
        }
        // When the failure view is an EmptyView, it gets the skin background.
        loadFailedView = findViewById(R.id.xx_loading_failed_layout)
        (loadFailedView as? EmptyView)?.setRootViewBackground(R.drawable.skin_background0)
    }

    private fun initListeners() {
        ivTitleBack.setOnClickListener {
            finish()
            EventTrackAgent.onClick(it)
        }

        rvRightCategory.addOnScrollListener(scrollListener)
        // A touch on the right list re-enables the scroll listener that a top-label tap muted.
        rvRightCategory.onUserActionDownListener = {
            ignoreScroll = false
            //再用户触摸RecyclerView的时候，添加监听，这里一定不能做耗时操作
            Log.i(logTag, "再用户触摸RecyclerView的时候，添加监听，这里一定不能做耗时操作")
        }

        // A tap on the failure view retries the whole load, starting from the left categories.
        loadFailedView?.setOnClickListener {
            viewModel.loadLeftCategories(lifecycleScope)
            EventTrackAgent.onClick(it)
        }
    }

    private fun initViewModel() {
        viewModel = ViewModelProvider(this).get(XXNewBookLibraryVM::class.java)
        // loadState goes straight to changeLoadStatus. loadState2 goes through handleLoadState
        // with toasts, so its failures show a toast instead of the failure view.
        viewModel.loadState.observe(this) { loadState ->
            changeLoadStatus(loadState)
        }
        viewModel.loadState2.observe(this) { loadState ->
            handleLoadState(loadState, true)
        }
        viewModel.leftCategories.observe(this) { categories ->
            updateLeftCategories(categories)
        }
        viewModel.rightLabels.observe(this) { labels ->
            updateRightCategories(labels)
        }
        viewModel.topLabels.observe(this) { tabs ->
            updateTopRightCategories(tabs)
        }
    }

    private fun updateTopRightCategories(tabs: List<XXBookLibRightTagResp.TopLabelClass>?) {
        // Null or empty tabs hide the row but still fall through, so the adapter is still built or
        // refreshed with that list.
        if (tabs.isNullOrEmpty()) {
            selectedTopPosition = 0
            rvTopRightCategory.visibility = View.GONE
        } else {
            rvTopRightCategory.visibility = View.VISIBLE
        }
        // The first call builds the adapter and its click handler once, and later calls only swap
        // the data and the category.
        if (rvTopRightCategory.adapter == null) {
            rvTopRightCategory.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            topRightAdapter = XXRightTopCategoryAdapter(tabs)
            topRightAdapter?.category = selectedCategory
            topRightAdapter?.onItemClick = { position, hotTag ->
                Logger.i(logTag, "position = $position")
                if (hotTag.enabled) {
                    // The link is chosen in this order: the category's qurl when it is non-empty,
                    // then a native category-list link built from the category's id and name, then
                    // an empty string when there is no category or no id.
                    val jumpUrl = if (!TextUtils.isEmpty(selectedCategory?.qurl)) {
                        selectedCategory?.qurl
                    } else if (selectedCategory != null) {
                        if (selectedCategory?.id != null)
                            "unitexxreader://nativepage/category/list?actionId=${selectedCategory?.id}&title=${selectedCategory?.name}&actionTag=,-1,-1,-1,-1,6"
                        else
                            ""
                    } else {
                        ""
                    }
                    URLCenter.excuteURL(this, jumpUrl)
                } else {
                    // A label that is not enabled stands for a right-list section, so the right
                    // list scrolls to that section while the scroll listener is muted.
                    ignoreScroll = true
                    selectTopLabel(hotTag)
                }
            }
            rvTopRightCategory.adapter = topRightAdapter
        } else {
            topRightAdapter?.category = selectedCategory
            topRightAdapter?.topLabelList = tabs
            topRightAdapter?.notifyDataSetChanged()
            // Only a left-category tap sets this flag, so other top-label updates keep the row's
            // current scroll.
            if (needScrollTop) {
                needScrollTop = false
                rvTopRightCategory.scrollToPosition(0)
            }
        }
    }

    /**
     * Maps a tapped top label to its right-list section. When the first top label is enabled, it
     * is a link entry with no section, so every section sits one place earlier. For example, a
     * label at index 3 sends 3 to the view model and to selectedTopPosition but scrolls the right
     * list to 2.
     */
    private fun selectTopLabel(tlc: XXBookLibRightTagResp.TopLabelClass) {
        val topLabel = viewModel.topLabels.value
        if (topLabel == null || topLabel.isEmpty()) return
        val indexOf = topLabel.indexOf(tlc)
        val index = if (topLabel[0].enabled) {
            indexOf - 1
        } else {
            indexOf
        }
        // A label that is missing from the list gives indexOf -1, so index becomes -1 or -2 and
        // this check drops the tap.
        if (index in 0 until topLabel.size) {
            viewModel.selectTopLabel(indexOf,true)
            selectedTopPosition = indexOf
            scrollRightDelayed(index)
        }
    }

    private fun updateLeftCategories(categories: List<XXLeftBookLibCategoryResp.Category>?) {
        if (rvLeftCategory.adapter == null) {
            rvLeftCategory.layoutManager = LinearLayoutManager(this)
            leftAdapter = XXLeftCategoryAdapter(categories)
            rvLeftCategory.adapter = leftAdapter
            // The first category becomes the selection and its labels load at once, so the right
            // side fills without a tap.
            selectedCategory = categories?.get(0)
            // The tapped category becomes selectedCategory and needScrollTop is set even when
            // offline. Offline, only the view-model calls are skipped, and a toast is shown
            // instead.
            leftAdapter?.onCategoryClickListener = { categoryData ->
                selectedCategory = categoryData
                if (!NetWorkUtil.isNetworkAvailable(this)) {
                    ReaderToast.makeTextWithMessage(
                        ReaderApplication.getApplicationImp(),
                        "出错啦，请稍后重试", 0
                    ).show()
                } else {
                    viewModel.selectLeftCategory(categoryData)
                    //点击左侧标签，加载右侧标签
                    viewModel.loadRightLabels(lifecycleScope, categoryData)
                }
                needScrollTop = true
            }
            categories?.get(0)?.let { category ->
                viewModel.loadRightLabels(
                    lifecycleScope,
                    category
                )
            }
        } else {
            // Later lists only swap the data, and the click handler and selectedCategory are kept.
            leftAdapter?.setCategories(categories)
            leftAdapter?.notifyDataSetChanged()
        }
    }

    private fun updateRightCategories(categories: List<XXBookLibRightTagResp.LabelClass>?) {
        if (rvRightCategory.adapter == null) {
            rvRightCategory.layoutManager = LinearLayoutManager(this)
            rightAdapter = XXRightCategoryAdapter(this, lifecycleScope, categories, this)
            rvRightCategory.adapter = rightAdapter
        } else {
            // Only updates after the first one scroll the right list, so the first load keeps its
            // initial position.
            rightAdapter?.setLabelClasses(categories)
            rightAdapter?.notifyDataSetChanged()
            scrollRightDelayed(0)//右侧滚到最顶端
        }
    }

    /**
     * The scroll is posted with a delay, 100 ms by default, so it runs after the current callbacks
     * and gives the RecyclerView time to lay out the new data before scrollToTarget.
     */
    private fun scrollRightDelayed(position: Int, delay: Long = 100) {
        rvRightCategory.postDelayed({
            rvRightCategory.scrollToTarget(position)
        }, delay)
    }


    /**
     * The effect depends on useToast. When it is true, Loading does nothing, Success goes to
     * changeLoadStatus, and Fail hides the loading view and shows a toast. When it is false,
     * Loading also goes to changeLoadStatus, and Fail shows the failure view instead of a toast.
     */
    private fun handleLoadState(loadState: LoadState, useToast: Boolean) {
        if (loadState is LoadState.Loading) {
            if (!useToast) {
                changeLoadStatus(loadState)
            }
        } else if (loadState is LoadState.Success) {
            changeLoadStatus(loadState)
        } else if (loadState is LoadState.Fail) {
            hideLoading()
            if (useToast) {
                ReaderToast.makeTextWithMessage(
                    ReaderApplication.getApplicationImp(),
                    "出错啦，请稍后重试", 0
                ).show()
            } else {
                showFailedView()
            }
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun initTitleBar() {
        tvTitle.text = getString(R.string.xx_new_book_library_all_type)
        ivTitleRight?.setImageResource(R.drawable.ic_common_titlebar_search_20dp)
        // The search button opens search through MainBridge with empty arguments.
        ivTitleRight?.setOnClickListener {
            MainBridge.jumpToSearch(this, "", "")
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * Each user interaction is reported to SilentCallMonitor before the default handling runs.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction()
        super.onUserInteraction()
    }

    /**
     * Progress is shown as a dialog with the given string resource.
     */
    override fun showProgress(@StringRes resourceId: Int) {
        ProgressDialogHelper.show(this, resourceId)
    }


    override fun onItemRefresh(position: Int, name: String?) {
        lifecycleScope.launch {
            // The row object is captured before the request, so it can be found again by identity
            // once the request returns.
            val labelClass = rightAdapter?.getLabelClasses()?.get(position)
            val tagIdList = labelClass?.tagInfoList
            // The request asks for 6 tags for the selected category's name and sends the row's
            // current tag ids joined by commas. For example, tag ids 11 and 12 give
            // tagIdList=11,12.
            val url =
                "${ServerUrl.BookStore.labelsChangeUrl}?size=6&labelName=${selectedCategory?.name}&tagIdList=${tagIdList?.joinToString(
                    ","
                ) { it.tagId.toString() }}"
            val netReq = NetReq(XXBookLibRightTagResp.LabelClass::class.java).setUrl(url)
            // The request suspends here, and the rest of the block resumes on the lifecycle scope.
            val netResponse = netReq.loadSuspend()
            // The row's tags are replaced by the response's, which are null if the response has
            // none, and only that row is redrawn. A row no longer in the list (another left
            // category was picked meanwhile) is left alone.
            val currentPosition = rightAdapter?.getLabelClasses()?.indexOfFirst { it === labelClass } ?: -1
            if (currentPosition < 0) return@launch
            labelClass?.let {
                it.tagInfoList = (netResponse.data as XXBookLibRightTagResp.LabelClass?)?.tagInfoList
            }
            rightAdapter?.notifyItemChanged(currentPosition)
        }
    }
}
